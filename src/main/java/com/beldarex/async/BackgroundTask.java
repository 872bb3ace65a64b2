package com.beldarex.async;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs doInBackground on a shared thread pool and reports the result through ResultHandler. Each
 * instance can be executed only once.
 */
public abstract class BackgroundTask {
    private final ParamsCallable worker;
    private final FutureTask future;
    static final ResultHandler resultHandler;
    private static final ThreadFactory threadFactory;
    private static final ThreadPoolExecutor executor;
    private static final LinkedBlockingQueue workQueue;
    
    /**
     * This is the status of the BackgroundTask
     */
    volatile Status status;
    
    static 
    {
        threadFactory = new TaskThreadFactory();
        // With an unbounded work queue the pool never grows past its 5 core threads, and extra
        // tasks wait in the queue. The 10-second keep-alive applies only to threads above core.
        executor = new ThreadPoolExecutor(5, 10, 10L, TimeUnit.SECONDS, workQueue = new LinkedBlockingQueue(), threadFactory);
        // A Handler made with no looper binds to the thread that runs this static initializer, so
        // results are handled on the thread that first loads the class.
        resultHandler = new ResultHandler();
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified Object parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     *
     * @param params The parameters of the task.
     *
     * @see #onPostExecute
     */
    protected abstract Object doInBackground(Object... params);

    public final Status getStatus() 
    {
        return status;
    }

    public BackgroundTask()
    {
        super();
        // Every new task starts PENDING.
        status = Status.PENDING;
        worker = new WorkerCallable(this);
        future = new TaskFuture(this, worker);
    }

    protected static void onProgressUpdate()
    {
        
    }
    
    protected void onPostExecute(Object obj)
    {
        
    }
    
    protected static void onCancelled()
    {
        
    }
    

    public final BackgroundTask execute(Object... params)
    {
        // PENDING reaches default and continues. RUNNING and FINISHED throw, so a second
        // execute always fails.
        switch(status)
        {
            default:
                break;
            case RUNNING:
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
        }
        status = Status.RUNNING;
        worker.params = params;
        executor.execute(future);
        return this;
    }

    public final boolean cancel()
    {
        workQueue.remove(future);
        // false means a running doInBackground is not interrupted. TaskFuture.done still posts the
        // cancel message.
        return future.cancel(false);
    }    
}
