/*
 * Service connection that stores the bound safe service's interface on the GSiSafe object when
 * binding connects, and clears it on disconnect. Both events are logged under the GSiSA tag.
 */
package com.beldarex.gsisafe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.beldarex.gsisafe.security.android.GSiSafeServiceStub;

final class SafeServiceConnection implements ServiceConnection {
	final GSiSafe safe;
	
	SafeServiceConnection(final GSiSafe safe) {
		this.safe = safe;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Until this runs, and again after a disconnect, safe.service is null, so readers must
		// allow for that.
		safe.service = GSiSafeServiceStub.asInterface(binder);
		Log.i("GSiSA", "Service connected!");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
    	Log.i("GSiSA", "Service disconnected!");
		safe.service = null;
	}
}
