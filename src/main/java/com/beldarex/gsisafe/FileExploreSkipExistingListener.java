/*
 * Handles the Cancel button of the existing-output prompt: it calls the app's removeExistingFiles,
 * so the files whose outputs already exist are skipped, and then continues to processing.
 */
package com.beldarex.gsisafe;

import android.content.DialogInterface;

final class FileExploreSkipExistingListener implements DialogInterface.OnClickListener {
    final GSiSafeFileExplore explore;
    
	FileExploreSkipExistingListener(GSiSafeFileExplore gsiSafeFileExplore) {
		this.explore = gsiSafeFileExplore;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Existing files are removed before processing starts, so processing begins after the
		// removal has run.
		explore.app.removeExistingFiles();
		// startProcessing also finishes the explorer, so the activity that showed this prompt
		// closes as well.
		explore.startProcessing();
	}
}
