/*
 * Sends a stop request to the service from the stop button. Nothing here calls cancelProcess;
 * ProcessingEventHandler does that on stop messages 1 and 5.
 */
package com.beldarex.gsisafe;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

final class ProcessingStopClickListener implements View.OnClickListener {
	ProcessingStopClickListener(GSiSafeProcessing processing) {
		super();
		this.processing = processing;
	}

	/**
	 * Does nothing while unbound. In encrypt mode it calls stopEncryptionRequest, otherwise
	 * stopDecryptionRequest, the same as ProcessingCancelClickListener.
	 */
	public final void onClick(View v) {
		if(processing.service != null) {
			if(processing.app.encryptMode) {
				try {
					processing.service.stopEncryptionRequest();
				} catch (RemoteException e) {
					// A RemoteException is printed and logged, and the click then ends without
					// changing any state.
					e.printStackTrace();

					Log.d("GSiSA", "StopEncrypt exception");
				}
			} else {
				try {
					processing.service.stopDecryptionRequest();
				} catch (RemoteException e) {
					// A failure to stop decryption is handled the same way, with its own log text.
					e.printStackTrace();

					Log.d("GSiSA", "StopDecrypt exception");
				}
			}
		}
	}

	final GSiSafeProcessing processing;
}
