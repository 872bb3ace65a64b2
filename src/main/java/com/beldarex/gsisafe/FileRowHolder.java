package com.beldarex.gsisafe;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a file row's views in the row's tag, so recycled rows skip findViewById.
 */
final class FileRowHolder {
	final FileListAdapter adapter;
	
	FileRowHolder(final FileListAdapter adapter) {
		this.adapter = adapter;
	}
	
	TextView nameView;
	ImageView iconView;
}
