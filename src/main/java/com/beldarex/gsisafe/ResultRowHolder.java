/*
 * Holds a result row's name, type icon and outcome icon views, so ResultListAdapter can skip
 * repeated lookups on recycled rows.
 */
package com.beldarex.gsisafe;

import android.widget.ImageView;
import android.widget.TextView;

final class ResultRowHolder {
	final ResultListAdapter adapter;

	ResultRowHolder(final ResultListAdapter adapter) {
		this.adapter = adapter;
	}
	
	TextView nameView;
	ImageView iconView;
	ImageView resultView;
}
