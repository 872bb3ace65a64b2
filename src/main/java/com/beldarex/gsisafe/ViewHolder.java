/*
 * Holds the views of one list row and the thumbnail task last started for it, stored as the row's
 * tag.
 */
package com.beldarex.gsisafe;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
	final FileRowAdapter owner;
	TextView label;
	ImageView icon;
	ImageView contentPic;
	CheckBox checkBox;
	ThumbnailTask task = null;

	ViewHolder(FileRowAdapter fileRowAdapter)
	{
		super();
		owner = fileRowAdapter;
		task = null;
	}
}
