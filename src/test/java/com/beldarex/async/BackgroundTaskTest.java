/*
 * Checks that BackgroundTask runs doInBackground on a pool thread, hands the result to
 * onPostExecute on the main looper, and accepts execute exactly once. The test thread polls for
 * the worker's thread name, then idles the paused main looper so that the posted result is
 * delivered.
 */
package com.beldarex.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    static class Task extends BackgroundTask {
        /**
         * Volatile because the pool thread writes it while the test thread polls it.
         */
        volatile String thread;
        Object result;

        @Override
        protected Object doInBackground(Object... params) {
            thread = Thread.currentThread().getName();
            return params[0] + "!";
        }

        @Override
        protected void onPostExecute(Object obj) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            result = obj;
        }
    }

    @Test
    public void runsOnPoolDeliversResultOnceOnly() throws Exception {
        Task task = new Task();
        task.execute("done");
        // A second execute is refused even before the first run has finished.
        refusesExecute(task);
        for (int i = 0; i < 100 && task.thread == null; i++)
            Thread.sleep(20);
        assertTrue(task.thread, task.thread.startsWith("BackgroundTask #"));
        for (int i = 0; i < 100 && task.result == null; i++) {
            Thread.sleep(20);
            // Under Robolectric, the result posted to the main looper runs only when the looper is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("done!", task.result);
        assertEquals(Status.FINISHED, task.getStatus());
        refusesExecute(task);
    }

    private static void refusesExecute(BackgroundTask task) {
        try {
            task.execute("again");
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
