/*
 * Wraps a task's worker so that its outcome is posted to the shared ResultHandler when it
 * completes. done() reads the outcome with get(). A normal return is sent as message 1 and a
 * cancellation as message 3. An exception thrown by doInBackground is rethrown wrapped in a
 * RuntimeException, so no message is sent for it.
 */
package com.beldarex.async;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 对 {@link java.util.concurrent.FutureTask} 类的进一步包装。
 * 
 *
 */
final class TaskFuture extends FutureTask
{
	final BackgroundTask owner;
	
	TaskFuture(BackgroundTask task, Callable callable) 
	{
        super(callable);
        owner = task;
	}
	
	
    protected final void done()
    {
        Object result = null;
        try
        {
            result = get();
        } catch(InterruptedException e)
        {
            // After an interrupted get() the result stays null and the method continues, so
            // message 1 still goes out with a null result.
            Log.w("AsyncTaskEx", e);
        } catch(ExecutionException e)
        {
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        } catch(CancellationException e)
        {
            BackgroundTask.resultHandler.obtainMessage(3, new TaskMessage(owner, null)).sendToTarget();
            return;
        } catch(Throwable t)
        {
            throw new RuntimeException("An error occured while executing doInBackground()", t);
        }
        BackgroundTask.resultHandler.obtainMessage(1, new TaskMessage(owner, result)).sendToTarget();
    }

}
