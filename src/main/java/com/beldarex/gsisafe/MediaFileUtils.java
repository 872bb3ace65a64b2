/*
 * Decodes images scaled down for small previews, and guesses image MIME types from file names.
 * Both decoders first read only the bounds, turn them into a ratio with computeScale, map that
 * ratio to an inSampleSize and decode again with it.
 */
package com.beldarex.gsisafe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class MediaFileUtils {
     /**
      * Every branch returns the smaller of the two target-to-source ratios, so the image fits both
      * limits; for example, 400x200 into 96x96 gives 0.24 and 0.48, so the result is 0.24. A NaN
      * ratio, as with a zero source and a zero target, fails all comparisons and yields 1.
      */
     public static double computeScale(int srcWidth, int srcHeight, int width, int height) {
	    	double scale = 0;
	    	double widthScale = width / (double) srcWidth;
	        double heightScale = height / (double) srcHeight;
	        if ((widthScale >= 1) && (heightScale >= 1)) {
	            scale = widthScale > heightScale ? heightScale : widthScale;
	        } else {
	            if ((widthScale > 1 && heightScale < 1) || (widthScale < 1 && heightScale > 1)) {
	                scale = widthScale > heightScale ? heightScale : widthScale;
	            } else if ((widthScale <= 1) && (heightScale <= 1)) {
	                scale = widthScale > heightScale ? heightScale : widthScale;
	            } else {
	                scale = 1;
	            }
	        }
	        
	        return scale;
	    }

    /**
     * Display density factor, for example 2.0 on a screen with twice the baseline density.
     */
    public static double getDensity(Context context) {
    	return context.getResources().getDisplayMetrics().density;
    }
	
	public static Bitmap decodeSampledUri(Uri uri, int reqWidth, int reqHeight, Context aContext) {
	    InputStream is = null;
		Bitmap bitmap = null;
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // Bounds-only decoding fills outWidth and outHeight and returns null, so a failure in this
	    // pass also returns null.
	    options.inJustDecodeBounds = true;
		try {
			// First decode with bounds only, returns null
			is = aContext.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is, null, options);

			is.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return bitmap;
		}
		
		try {
		    // Calculate inSampleSize
		    double scale = 2;
		    scale = computeScale(options.outWidth, options.outHeight, reqWidth, reqHeight);

		    // The sample size is ceil(log2(1/scale)) squared, with the squares 9, 25 and 36
		    // lowered to 8, 16 and 32. For example, scale 0.24 gives ceil(2.06) = 3, squared to 9,
		    // then set to 8, so 400x200 decodes to about 50x25. A scale of exactly 1 gives 0 and a
		    // scale above 1 gives 1, and both decode at full size.
		    int sampleSize = scale > 1 ? 1 : (int)Math.ceil(Math.log(1 / scale) / Math.log(2));
		    
		    sampleSize *= sampleSize;

		    if (sampleSize == 9)
		    	sampleSize = 8;
		    if (sampleSize == 25)
		    	sampleSize = 16;
		    if (sampleSize == 36)
		    	sampleSize = 32;

		    options.inSampleSize = sampleSize;

		    // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    is = aContext.getContentResolver().openInputStream(uri);
		    
		    // The stream is reopened because the bounds pass used up the first one, and finally
		    // closes it even if decoding throws.
		    try {
		        bitmap = BitmapFactory.decodeStream(is, null, options);
		    } finally {
		        is.close();
		    }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return bitmap;
		}
		
	    return bitmap;
	}
	
	public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    
	    java.io.File f = new java.io.File(path);
	    // A missing file yields null before any decoding.
	    if (!f.exists()) {
	    	return null;
	    } else {
	    	options.inJustDecodeBounds = true;
	    }

	    BitmapFactory.decodeFile(path, options);

	    // Calculate inSampleSize
	    double scale = 2;
	    scale =	computeScale(options.outWidth, options.outHeight, reqWidth, reqHeight);

	    // Uses the same ratio-to-sample-size mapping as decodeSampledUri.
	    int sampleSize = scale > 1 ? 1 : (int)Math.ceil(Math.log(1 / scale) / Math.log(2));
	    
	    sampleSize *= sampleSize;

	    if (sampleSize == 9)
	    	sampleSize = 8;
	    if (sampleSize == 25)
	    	sampleSize = 16;
	    if (sampleSize == 36)
	    	sampleSize = 32;

	    options.inSampleSize = sampleSize;

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    
	    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
	    
	    return bitmap;
	}
	
	public static String getMimeTypeFromName(String fileName) {
    	String name = fileName.toLowerCase();
    	
    	if (name.endsWith("bmp")) {
            return "image/bmp";
        }
        if (name.endsWith("cod")) {
            return "image/cis-cod";
        }
        if (name.endsWith("gif")) {
            return "image/gif";
        }
        if (name.endsWith("ief")) {
            return "image/ief";
        }
        if (name.endsWith("jpe")) {
            return "image/jpeg";
        }
        if (name.endsWith("jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith("jpg")) {
            return "image/jpeg";
        }
        if (name.endsWith("jfif")) {
            return "image/pipeg";
        }
        if (name.endsWith("png")) {
            return "image/png";
        }
        if (name.endsWith("svg")) {
            return "image/svg+xml";
        }
        if (name.endsWith("tif")) {
            return "image/tiff";
        }
        if (name.endsWith("tiff")) {
            return "image/tiff";
        }
        
        return "image/*";
    }
}
