package com.beldarex.gsisafe;

import android.os.RemoteException;
import android.util.Log;

import java.io.File;

/**
 * Makes one decryptData call on the bound service. A negative result counts as failure and is
 * only logged here.
 */
final class DecryptRunnable implements Runnable {
	private final File source;
	private final File destination;

	DecryptRunnable(GSiSafeProcessing processing, File source, File destination) {
		super();
		this.processing = processing;
		this.source = source;
		this.destination = destination;
	}

	public final void run() {
		int result = -1;
		processing.addPendingFile(source.getPath(), destination.getPath());
		try {
			result = processing.service.decryptData(source.getPath(), destination.getPath());
			if(result >= 0) {
				Log.i("GSiSA", "Decrypt "+source.getPath()+" ok");
			} else {
				Log.i("GSiSA", "Decrypt "+source.getPath()+" fail");
			}
		} catch (RemoteException e) {
			e.printStackTrace();

			Log.d("GSiSA", "SA decrypt exception!");
		}
	}

	final GSiSafeProcessing processing;
}
