/*
 * Stand-in for the settings class (renamed "b") of the image-cache library the app was built
 * with, which no registry serves; ImageCache reads it. Only the members the app uses.
 */
package io.generify.android.imagecache;

import android.content.Context;

public class b {
	/** Keep bitmaps in memory. */
	public boolean f;

	/** Keep bitmaps on disk; this stand-in has no disk cache. */
	public boolean g;

	public b(Context context, String name) {
	}
}
