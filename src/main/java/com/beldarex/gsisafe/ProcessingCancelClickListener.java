/*
 * Cancel button handler that asks the bound service to stop the running encryption or decryption,
 * chosen by app.encryptMode; with no service it does nothing.
 */
package com.beldarex.gsisafe;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

final class ProcessingCancelClickListener implements View.OnClickListener {
	ProcessingCancelClickListener(GSiSafeProcessing processing) {
		super();
		this.processing = processing;
	}

	public final void onClick(View v) {
		if(processing.service != null) {
			if(processing.app.encryptMode) {
				try {
					processing.service.stopEncryptionRequest();
				} catch (RemoteException e) {
					// A failed remote call is only printed and logged, and the screen is left as
					// it is.
					e.printStackTrace();

					Log.d("GSiSA", "StopEncrypt exception");
				}
			} else {
				try {
					processing.service.stopDecryptionRequest();
				} catch (RemoteException e) {
					e.printStackTrace();

					Log.d("GSiSA", "StopDecrypt exception");
				}
			}
		}
	}

	final GSiSafeProcessing processing;
}
