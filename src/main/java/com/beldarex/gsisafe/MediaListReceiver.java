/*
 * Broadcast receiver that forwards storage media events to a list activity. Bad removal and eject
 * both call onSDCardRemoved, mounted calls onSDCardInserted, and other actions are ignored.
 */
package com.beldarex.gsisafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaListReceiver extends BroadcastReceiver {
    final GSiBaseListActivity activity;
    
	MediaListReceiver(final GSiBaseListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// The intent must carry an action, because equals is called on it directly.
		if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			activity.onSDCardRemoved();
		}
		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			activity.onSDCardRemoved();
		}
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			activity.onSDCardInserted();
		}
	}
}
