/*
 * Broadcast receiver that keeps the safe in step with storage media. Bad removal or eject releases
 * the safe. A mount resets its session only when the mounted path matches findSdCardPath and the
 * broadcast is not flagged with the GSiSafe extra.
 */
package com.beldarex.gsisafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

final class MediaStateReceiver extends BroadcastReceiver {
    final GSiSafe safe;

	MediaStateReceiver(final GSiSafe safe) {
		this.safe = safe;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			safe.release();
		}
		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			safe.release();
		}
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.getBoolean("GSiSafe")) {
				// Skip broadcasts flagged with the GSiSafe extra.
				return;
			}
			// A mounted intent must carry a data URI. Its path is compared as a whole string, so
			// /sdcard against /sdcard/ gives no reset.
			Uri uri = intent.getData();
			String path = uri.getPath();
			if (path.toString().equals(safe.findSdCardPath())) {
				safe.resetSession();
			}
		}
	}
}
