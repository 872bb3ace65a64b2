package com.beldarex.gsisafe;

import android.os.RemoteException;
import android.util.Log;

import java.io.File;

/**
 * Makes one encryptData call on the bound service. A negative result counts as failure and is
 * only logged here.
 */
final class EncryptRunnable implements Runnable {
	private final File source;
	private final File destination;
	
	EncryptRunnable(GSiSafeProcessing processing, File source, File destination) {
		super();
		this.processing = processing;
		this.source = source;
		this.destination = destination;
	}

	public final void run() {
		int result = -1;
		processing.addPendingFile(source.getPath(), destination.getPath());
		try {
			result = processing.service.encryptData(source.getPath(), destination.getPath());
			if(result >= 0) {
				Log.i("GSiSA", "Encrypt "+source.getPath()+" ok");
			} else {
				Log.i("GSiSA", "Encrypt "+source.getPath()+" fail");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	final GSiSafeProcessing processing;
}
