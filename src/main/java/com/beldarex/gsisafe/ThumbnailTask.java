/*
 * Decodes a thumbnail for one file in doInBackground and shows it in onPostExecute.
 * decodeThumbnail copies the request into fields that onPostExecute needs later, prefers a
 * thumbnail found for the image Uri, and otherwise decodes the file itself. On success the bitmap
 * goes into the row icon, the icon is tagged with the file path, and the bitmap is cached under
 * uriString, the key the adapter reads back.
 */
package com.beldarex.gsisafe;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.beldarex.async.BackgroundTask;
import com.beldarex.async.ThumbnailHelper;

import io.generify.android.imagecache.ImageCache;

import java.io.File;
import java.lang.ref.WeakReference;

final class ThumbnailTask extends BackgroundTask {
	WeakReference imageViewRef = null;
	WeakReference cacheRef = null;
	String uriString = null;
	String filePath = null;

	private Bitmap decodeThumbnail(ThumbnailParams[] params) {
		Bitmap bm = null;
		try {
			imageViewRef = params[0].imageViewRef;
			cacheRef = params[0].cacheRef;
			uriString = params[0].uriString;
			filePath = params[0].filePath;

			Context context = (Context) params[0].contextRef.get();
			int width = 0;
			// The target edge is 48 times the density, for example 96 px at density 2.0, and is
			// used for both width and height.
			width = (int) (MediaFileUtils.getDensity(context) * 48.0);
			Uri aUri = null;
			Uri aThumbUri = null;

			if (params[0].uriString != null) {
				aUri = Uri.fromFile(new File(params[0].uriString));
			}

			if (aUri != null) {
				aThumbUri = ThumbnailHelper.findThumbnail(aUri, context);
			}

			// With no uriString, or no thumbnail found for it, the file at filePath is decoded
			// directly.
			if (aThumbUri == null) {
				bm = MediaFileUtils.decodeSampledFile(filePath, width, width);
			} else {
				bm = MediaFileUtils.decodeSampledUri(aThumbUri, width, width,
						context);

				if (bm != null) {
					Log.d("GSiSafe", "aPath = " + aUri + " bm_H = "
							+ bm.getHeight() + " width = " + width);
				} else {
					// When the found thumbnail cannot be decoded, updateThumbnail is called and
					// the decode is retried once.
					Log.e("GSiSafe", "aPath = " + aUri + " bm == null");
					ThumbnailHelper.updateThumbnail(context, aUri,
							aThumbUri);
					bm = MediaFileUtils.decodeSampledUri(aThumbUri, width,
							width, context);
				}
			}
		} catch (Throwable e) {
			Log.e("GSiSafe", "exception in GSiPublicImage GetThumbnailTask");
			e.printStackTrace();
		}

		// Any throwable above leaves bm as whatever was decoded so far, usually null.
		return bm;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return (decodeThumbnail((ThumbnailParams[]) params));
	}

	@Override
	protected final void onPostExecute(Object bm) {
		Bitmap aBm = (Bitmap) bm;
		// Nothing is shown or cached when decoding failed or the icon has already been released.
		if (aBm != null) {
			if (imageViewRef != null) {
				ImageView imageview = (ImageView) imageViewRef.get();
				if (imageview != null) {
					imageview.setImageBitmap(aBm);
					imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);

					imageview.setTag(R.id.pathtag, filePath);

					ImageCache cache = (ImageCache) cacheRef.get();
					if (cache != null) {
						cache.addBitmap(uriString, aBm);
					}
				}
			}
		}

		super.onPostExecute(bm);
	}
}
