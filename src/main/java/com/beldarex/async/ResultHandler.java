/*
 * Runs task callbacks on the Handler's thread, chosen by message code. Code 1 passes the first
 * carried value to onPostExecute and then marks the task FINISHED. Codes 2 and 3 call empty static
 * hooks.
 */
package com.beldarex.async;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler
{

	public final void handleMessage(Message message)
    {
        TaskMessage taskmessage = (TaskMessage)message.obj;
        switch(message.what)
        {
        case 1:
        	// Status is still RUNNING while onPostExecute runs, because FINISHED is set only after
        	// it returns.
        	taskmessage.task.onPostExecute(taskmessage.data[0]);
            taskmessage.task.status = Status.FINISHED;
            break;

        case 2:
            BackgroundTask.onProgressUpdate();
            break;

        case 3:
            BackgroundTask.onCancelled();
            break;
        }
    }    
}
