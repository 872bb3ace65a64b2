/*
 * Stand-in for the image-cache library the app was built with, which no registry serves: a memory
 * cache of bitmaps by key, handed to android.util.LruCache. Only the members the app uses; with
 * ImageCacheParams.memoryCacheEnabled off nothing is kept.
 */
package io.generify.android.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {
	private final LruCache<String, Bitmap> memory;

	public ImageCache(ImageCacheParams params) {
		// An eighth of the heap, counted in bytes of pixels.
		memory = !params.memoryCacheEnabled ? null : new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/** Clears the cache. */
	public void clearCache() {
		if (memory != null)
			memory.evictAll();
	}

	/** The bitmap stored under key, or null. */
	public Bitmap getBitmap(String key) {
		return memory == null ? null : memory.get(key);
	}

	/** Stores bitmap under key; nothing is stored under no key. */
	public void addBitmap(String key, Bitmap bitmap) {
		if (memory != null && key != null)
			memory.put(key, bitmap);
	}
}
