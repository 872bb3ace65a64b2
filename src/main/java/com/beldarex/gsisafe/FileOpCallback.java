package com.beldarex.gsisafe;

import android.net.Uri;

/**
 * The implementations shown are called once per path and advance deleteIndex themselves.
 */
public interface FileOpCallback {
	// path: file path
	// content: Uri to the content provider for the file, null if the file only exists in file system
	public void onFileHandled(String path, Uri content);
}
