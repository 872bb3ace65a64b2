/*
 * Receives messages on the handler's looper thread and, for what == 1 (as posted by
 * LoadingTimerTask), asks the loading screen to open its next screen.
 */
package com.beldarex.gsisafe;

import android.os.Handler;
import android.os.Message;

final class LoadingHandler extends Handler {
    final GSiSafeLoading loading;

    LoadingHandler(GSiSafeLoading loading) {
        this.loading = loading;
    }

    public final void handleMessage(Message message) {
        switch(message.what) {
            case 1:
                this.loading.openNextScreen();
            default:
                // Message codes other than 1 go only to the base Handler.
                super.handleMessage(message);
        }
    }
}
