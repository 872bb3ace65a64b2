/*
 * Decides at creation whether the existing outputs need a prompt. Both dialog buttons and the path
 * with no conflict end at startProcessing, which replaces this activity.
 */
package com.beldarex.gsisafe;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by GSiSafeFileSelector once the files are chosen. When some outputs already exist it asks
 * whether to overwrite them (OK) or skip those files (Cancel); then it starts GSiSafeProcessing.
 */
public class GSiSafeFileExplore extends GSiBaseActivity {
	/**
	 * Set in onCreate from getApplication; lockAndExit and the dialog listeners read it, so they
	 * rely on onCreate having run first.
	 */
	GSiSafe app = null;

	final void startProcessing() {
		Intent intent = new Intent();
		intent.setClass(this, GSiSafeProcessing.class);
		startActivity(intent);
		// Finishing takes this screen off the back stack, so going back from processing does not
		// return to the prompt.
		finish();
	}

	final void lockAndExit() {
		app.disconnect();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (GSiSafe) getApplication();
		if (app.checkOutputExists()) {
			// Only the prompt text depends on encryptMode; the buttons and their handlers are the
			// same in both modes.
			int prompt = app.encryptMode ? R.string.TK_SAFE_ENCRYPT_FILE_EXIST_ISCOVER_PPI
					: R.string.TK_SAFE_DECRYPT_FILE_EXIST_ISCOVER_PPI;
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(prompt)
					.setPositiveButton(R.string.TK_SAFE_OK_SK, new FileExploreOverwriteListener(this))
					.setNegativeButton(R.string.TK_SAFE_CANCEL_SK, new FileExploreSkipExistingListener(this)).show();
		} else {
			startProcessing();
		}
	}
}
