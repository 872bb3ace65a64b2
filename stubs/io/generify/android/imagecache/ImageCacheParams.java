/*
 * Stand-in for the settings class of the image-cache library the app was built with, which no
 * registry serves; ImageCache reads it. Only the members the app uses.
 */
package io.generify.android.imagecache;

import android.content.Context;

public class ImageCacheParams {
	/** Keep bitmaps in memory. */
	public boolean memoryCacheEnabled;

	/** Keep bitmaps on disk; this stand-in has no disk cache. */
	public boolean diskCacheEnabled;

	public ImageCacheParams(Context context, String name) {
	}
}
