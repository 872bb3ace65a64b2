package com.beldarex.gsisafe;

import android.os.Handler;
import android.os.Message;

final class ProcResultHandler extends Handler {
	ProcResultHandler(GSiSafeProcResult result) {
		super();
		this.result = result;
	}

	/**
	 * Runs on the looper of the thread that built this handler, so the dialog updates happen
	 * there. Unknown codes are ignored.
	 */
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 0: // update process result, show in progress dialog
			result.progressDialog.setMessage(result.getResources().getString(R.string.TK_SAFE_DELETE_PPLI) + " : " + msg.obj);
			
			break;
		case 1: // processing done
			result.scanTargets();

			break;
		case 2: // processing done, dismiss the progress dialog
			result.progressDialog.cancel();

			break;
		}
		
		super.handleMessage(msg);
	}

	final GSiSafeProcResult result;
}
