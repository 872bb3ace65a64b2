package com.beldarex.gsisafe;

import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import java.io.File;

/**
 * Deletes each handled file from the media provider and the file system, then advances deleteIndex
 * until the last path in processedPaths.
 */
final class FileDeleteCallback implements FileOpCallback {
	FileDeleteCallback(GSiSafeProcResult result) {
		super();
		this.result = result;
	}

	public final void onFileHandled(String path, Uri content) {
		// update message
		Message msg = new Message();
		msg.what = 0;
		msg.obj = path;
		result.handler.sendMessage(msg);

		// delete source files (delete from file system and content provider)
		if(content != null) {
			// Thumbnail removal is best effort. Any failure is swallowed so that the main row and
			// the file are still deleted.
			try {
				// try delete thumbnail first
				Uri thumb = MediaHelper.getThumbnailUri(content, result.getApplicationContext());
				if(thumb != null) {
					// thumbnail exists, delete from content provider
					int numDeleted = result.getApplicationContext().getContentResolver().delete(thumb, null, null);
				
					Log.d("GSiSafe", "delete for thumbnail = " + thumb.toString() + " row affected = " + new Integer(numDeleted).toString());

					// notify change
					result.getApplicationContext().getContentResolver().notifyChange(thumb, null);		
				}
			} catch(Throwable tr) {
			}

			try {
				// delete actual file from content provider
				int numDeleted = result.getApplicationContext().getContentResolver().delete(content, null, null);
				
				Log.d("GSiSafe", "delete for = " + content.toString() + " row affected = " + new Integer(numDeleted).toString());

				// notify change
				result.getApplicationContext().getContentResolver().notifyChange(content, null);
			} catch(Throwable tr) {
			}
		}

		// The file is deleted from disk whether or not it had a provider entry, and whether or not
		// the provider deletes failed.
		File file = new File(path);
		if(file.delete()) {
			Log.d("GSiSafe", path + " deleted!");
		} else {
			Log.d("GSiSafe", path + " delete fail");
		}

		// deleteIndex never passes the last valid index. With 3 paths it goes 0, 1, 2, and the
		// third call sends message 1 instead.
		if(result.deleteIndex + 1 < result.processedPaths.size()) {
			result.deleteIndex++;
		} else {
			// done process, transit to result view
			Message imsg = new Message();
			imsg.what = 1;
			result.handler.sendMessage(imsg);
			
			// ask media scanner to rescan the external storage to update view
			MediaHelper.scanFiles(result.getApplicationContext(), new String[] {Environment.getExternalStorageDirectory().getPath()}, null, null);
		}
	}

	final GSiSafeProcResult result;
}
