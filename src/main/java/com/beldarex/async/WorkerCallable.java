package com.beldarex.async;

import android.os.Process;

final class WorkerCallable extends ParamsCallable 
{
    final BackgroundTask owner;
    
     WorkerCallable(BackgroundTask task)
    {
        owner = task;
    }

     public final Object call()
    {
        // Sets the pool thread to the Android background priority before each run.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return owner.doInBackground(params);
    }
}
