/*
 * List-screen counterpart of the base activity, built on ListActivity. While resumed it holds a
 * MediaListReceiver for SD card mounted, eject and bad-removal broadcasts on the file scheme. On
 * removal it resets the root path to the system root and returns to GSiFunctionSelector.
 */
package com.beldarex.gsisafe;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

/**
 * 类似于GSiBaseActivity，用于响应SD卡的插拔事件
 * 
 *
 */
public class GSiBaseListActivity extends ListActivity {

    /**
     * This static field is separate from the one in GSiBaseActivity. A null value means no
     * receiver is registered, and onResume creates one only in that case.
     */
    private static BroadcastReceiver receiver = null;
    protected void onSDCardRemoved() {
        Log.i("GSiSafe", "BaseActivity onSDCardRemoved");
        ((GSiSafe)getApplication()).rootPath=((GSiSafe)getApplication()).getSystemRoot();
        // The intent clears activities above an existing GSiFunctionSelector. This activity
        // finishes itself before the start call.
        Intent intent = new Intent(); 
        intent.setClass(this,  GSiFunctionSelector.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent); 
    }
    
    /**
     * No-op hook for subclasses, apart from logging.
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
            receiver = new MediaListReceiver(GSiBaseListActivity.this);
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
