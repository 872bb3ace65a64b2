/*
 * Binds the processing activity to the service. On connect it stores the interface and starts only
 * the first file, and ProcessingEventHandler drives the later files.
 */
package com.beldarex.gsisafe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.beldarex.gsisafe.security.android.GSiSafeServiceStub;

final class ProcessingServiceConnection implements ServiceConnection {
	ProcessingServiceConnection(GSiSafeProcessing processing) {
		super();
		this.processing = processing;
	}

	public final void onServiceConnected(ComponentName className, IBinder boundService) {
		processing.service = GSiSafeServiceStub.asInterface(boundService);

		// SA connected, encrypt/decrypt the first file only
		if(processing.app.isEncryptMode()) {
			// The mode is read once here, and encryptFile or decryptFile is called again until it
			// returns true.
			while(!processing.encryptFile()) {
				;
			}
		} else {
			while(!processing.decryptFile()) {
				;
			}
		}

		// if this was the last file, complete the process here
		if(processing.app.isLastFile())	{
			processing.finishProcess();
		}
	}

	public final void onServiceDisconnected(ComponentName className) {
		// Clearing the field makes the stop and cancel click listeners skip their remote calls
		// while unbound.
		processing.service = null;
	}

	final GSiSafeProcessing processing;
}
