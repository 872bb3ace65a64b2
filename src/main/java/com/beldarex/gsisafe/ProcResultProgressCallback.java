/*
 * Per-file callback that reports each handled path to the result handler and advances deleteIndex,
 * without deleting anything.
 */
package com.beldarex.gsisafe;

import android.net.Uri;
import android.os.Message;

final class ProcResultProgressCallback implements FileOpCallback {
	ProcResultProgressCallback(GSiSafeProcResult result) {
		super();
		this.result = result;
	}

	public final void onFileHandled(String path, Uri content) {
		// update message
		Message msg = new Message();
		msg.what = 0;
		msg.obj = path;
		result.handler.sendMessage(msg);

		// With 3 paths, the calls move deleteIndex from 0 to 1 to 2; the third call then sends
		// message 2, which cancels the progress dialog.
		if(result.deleteIndex + 1 < result.processedPaths.size()) {
			result.deleteIndex++;
		} else {
			Message dmsg = new Message();
			dmsg.what = 2;
			result.handler.sendMessage(dmsg);
		}					
	}

	final GSiSafeProcResult result;
}
