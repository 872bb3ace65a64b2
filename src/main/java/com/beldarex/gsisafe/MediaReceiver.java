/*
 * Broadcast receiver that passes storage media events to a base activity. Bad removal and eject
 * both map to onSDCardRemoved, mounted maps to onSDCardInserted, and any other action does
 * nothing.
 */
package com.beldarex.gsisafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaReceiver extends BroadcastReceiver {
    final GSiBaseActivity activity;
    
	MediaReceiver(final GSiBaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// A broadcast intent without an action would throw here, since equals is called on it
		// directly.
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
