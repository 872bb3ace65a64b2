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
    private static int[] statusOrdinals;
    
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
        resultHandler = new ResultHandler((byte)0);
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified Object parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     *
     * @param objectArr The parameters of the task.
     *
     * @see #onPostExecute
     */
    protected abstract Object doInBackground(Object... objectArr);

    public final Status getStatus() 
    {
        return status;
    }

    /**
     * Built lazily and cached. It maps PENDING to 1, RUNNING to 2 and FINISHED to 3 for the switch
     * in execute. A constant that can't be resolved keeps slot 0.
     */
    private static int[] getStatusOrdinals() 
    {
        int[] _statusOrdinals;
        
        _statusOrdinals = statusOrdinals;
        if(_statusOrdinals == null)
        {
            _statusOrdinals = new int[Status.values().length];
            try
            {
                _statusOrdinals[Status.FINISHED.ordinal()] = 3;
            } catch(NoSuchFieldError nosuchfielderror) { }
            try
            {
                _statusOrdinals[Status.PENDING.ordinal()] = 1;
            } catch(NoSuchFieldError nosuchfielderror1) { }
            try
            {
                _statusOrdinals[Status.RUNNING.ordinal()] = 2;
            } catch(NoSuchFieldError nosuchfielderror2) { }
            statusOrdinals = _statusOrdinals;
        }
        
        return _statusOrdinals;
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
        // PENDING (1) reaches default and continues. RUNNING and FINISHED throw, so a second
        // execute always fails.
        switch(getStatusOrdinals()[status.ordinal()])
        {
            default:
                break;
            case 2: // '\002'
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            case 3: // '\003'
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
