package com.beldarex.async;

import android.os.Process;

final class WorkerCallable extends ParamsCallable 
{
    final BackgroundTask owner;
    
     WorkerCallable(BackgroundTask task)
    {
        super((byte)0);
        owner = task;
    }

     public final Object call()
    {
        // Sets the pool thread to priority 10, the Android background level, before each run.
        Process.setThreadPriority(10);
        Object obj = owner.doInBackground(params);
        return obj;       
    }
}
