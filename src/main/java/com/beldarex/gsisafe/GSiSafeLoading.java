/*
 * Acts as a splash activity that starts the function selector and forwards any files shared with
 * or opened in the app. The application's busy flag ties the steps together. The first resume
 * schedules loadingTask one second later and sets busy, a resume while busy calls openNextScreen,
 * and the selector's result clears busy and finishes this activity.
 */
package com.beldarex.gsisafe;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GSiSafeLoading extends Activity {
	Handler loadingHandler = new LoadingHandler(this);
	TimerTask loadingTask = new LoadingTimerTask(this);
	Timer loadingTimer = null;
	public static int REQUEST_CODE = 100;

	/**
	 * Collects URIs by action. SEND takes the "android.intent.extra.STREAM" extra or else the data
	 * URI, SEND_MULTIPLE takes the stream list, and VIEW takes the stream or the data and also
	 * connects the service. Only a non-empty list is passed on, under "KEY_URIS", with CLEAR_TOP
	 * and SINGLE_TOP so that an existing selector instance is brought to the top and reused.
	 */
	final void openNextScreen() {
		// Skipped while the activity is finishing, so a closing splash starts nothing.
		if (!isFinishing()) { 
			Intent intent = new Intent();
			intent.setClass(this, GSiFunctionSelector.class );
			Bundle bundle = new Bundle();
			ArrayList scannedUri = null;
			Intent receivedIntent = getIntent();
			Bundle receivedBundle = receivedIntent.getExtras();
			if ("android.intent.action.SEND".equals(receivedIntent.getAction())) {
				if (receivedBundle != null || receivedIntent.getData() != null) {
					scannedUri = new ArrayList<Uri>();
					if (receivedBundle != null && receivedBundle.getParcelable("android.intent.extra.STREAM") != null)
						scannedUri.add((Uri) receivedBundle.getParcelable("android.intent.extra.STREAM"));
					else if (receivedIntent.getData() != null)
						scannedUri.add(receivedIntent.getData());
				}
			} else if ("android.intent.action.SEND_MULTIPLE".equals(receivedIntent.getAction())) {
				if (receivedBundle != null)
					scannedUri = receivedBundle.getParcelableArrayList("android.intent.extra.STREAM");
			} else if ("android.intent.action.VIEW".equals(receivedIntent.getAction())) {
				Log.d("GSiSafe", "TYPE = " + receivedIntent.getType());
				Log.d("GSiSafe", "getScheme = " + receivedIntent.getScheme());
				Log.d("GSiSafe", "toURI = " + receivedIntent.toURI());
				Log.d("GSiSafe", "getStringExtra = " + receivedIntent.getStringExtra("android.intent.extra.STREAM"));
				Log.d("GSiSafe", "getData = " + receivedIntent.getData());
				if (receivedBundle != null || receivedIntent.getData() != null) {
					scannedUri = new ArrayList<Uri>();
					Uri uri = null;
					if (receivedBundle != null)
						uri = (Uri) receivedBundle.getParcelable("android.intent.extra.STREAM");
					if (uri == null) {
						uri = receivedIntent.getData();
					}
					((GSiSafe) getApplicationContext()).connectService();
					scannedUri.add(uri);
				}
			}
			if (scannedUri != null && scannedUri.size() > 0) {
				bundle.putParcelableArrayList("KEY_URIS", scannedUri);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			intent.putExtras(bundle);
			// Started for a result so that onActivityResult learns when the selector ends.
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			((GSiSafe) getApplication()).busy = false;
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch that only brings the task to the front closes this splash and does not connect
		// the service a second time.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) { 
			finish();
		}else{
			((GSiSafe) getApplication()).connectService();
			Log.d("GSiSafe", "Application loading");
		}
	}

	@Override
	protected void onDestroy() {
		if (loadingTimer != null)
			loadingTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home key events are consumed here and never reach the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		GSiSafe myApp = (GSiSafe) getApplication();
		if (myApp.busy == true) {
			openNextScreen();
		} else {
			// A new Timer is created each time and is cancelled in onDestroy.
			loadingTimer = new Timer();
			loadingTimer.schedule(loadingTask, 1000L);
			myApp.busy = true;
		}
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
