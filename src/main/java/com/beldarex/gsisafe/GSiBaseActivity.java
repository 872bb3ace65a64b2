/*
 * Base activity that listens for SD card mounted, eject and bad-removal broadcasts while it is
 * resumed. onResume registers a MediaReceiver and onPause unregisters it. onSDCardRemoved resets
 * the application's root path to the system root and returns to GSiFunctionSelector.
 */
package com.beldarex.gsisafe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

/**
 * 基类，用于响应SD卡的插拔事件
 * 
 *
 */

public class GSiBaseActivity extends Activity {

    /**
     * Static, so one receiver is shared by every instance of this class and its subclasses. Null
     * means none is registered, which makes onResume and onPause skip their work.
     */
    private static BroadcastReceiver receiver = null;
    protected void onSDCardRemoved() {
        Log.i("GSiSafe", "BaseActivity onSDCardRemoved");
        ((GSiSafe)getApplication()).rootPath=((GSiSafe)getApplication()).getSystemRoot();
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing GSiFunctionSelector.
        // Finishing first also removes this activity.
        Intent intent = new Intent(); 
        intent.setClass(this,  GSiFunctionSelector.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent); 
    }
    
    /**
     * Empty hook that subclasses may override. Here it only logs.
     */
    protected void onSDCardInserted() {
        Log.i("GSiSafe", "BaseActivity onSDCardInserted");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
                Log.d("GSiSafe", "unregister receiver");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (receiver == null) {
            receiver = new MediaReceiver(GSiBaseActivity.this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addDataScheme("file");
            registerReceiver(receiver, filter);
            Log.d("GSiSafe", "register receiver");
        }
        super.onResume();
    }

}
