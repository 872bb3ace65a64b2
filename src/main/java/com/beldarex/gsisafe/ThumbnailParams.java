/*
 * Carries one thumbnail request from FileRowAdapter to ThumbnailTask.
 */
package com.beldarex.gsisafe;

import java.lang.ref.WeakReference;

final class ThumbnailParams {
	WeakReference imageViewRef = null;
	WeakReference contextRef = null;
	WeakReference cacheRef = null;
	String uriString = null;
	String filePath = null;
}
