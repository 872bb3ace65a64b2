/*
 * Timer task that, when it runs on the timer's thread, posts a what == 1 message to the loading
 * screen's handler, so openNextScreen runs on that handler's thread.
 */
package com.beldarex.gsisafe;

import android.os.Message;

import java.util.TimerTask;

final class LoadingTimerTask extends TimerTask {
    final GSiSafeLoading loading;

    LoadingTimerTask(GSiSafeLoading loading) {
        this.loading = loading;
    }

    public final void run() {
        // A fresh Message is built on every run.
        Message message = new Message();
        message.what = 1;
        this.loading.loadingHandler.sendMessage(message);
    }
}
