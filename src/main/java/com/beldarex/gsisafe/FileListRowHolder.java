/*
 * A plain holder with no behaviour of its own; its two view fields start null and are set by
 * whatever code builds the row.
 */
package com.beldarex.gsisafe;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a file row's views in the row's tag, so recycled rows skip findViewById.
 */
final class FileListRowHolder {
	final FileListAdapter adapter;
	
	FileListRowHolder(final FileListAdapter adapter) {
		this.adapter = adapter;
	}
	
	TextView nameView;
	ImageView iconView;
}
