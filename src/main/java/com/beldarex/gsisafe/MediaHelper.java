/*
 * Static helpers for the media store: getThumbnailUri takes the numeric id off an image uri and
 * looks up that image's mini thumbnail, and scanFiles hands paths and MIME types to the system
 * media scanner through a MediaScanQueue client.
 */
package com.beldarex.gsisafe;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Thumbnails;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Some helper function for MediaScanner.
 */
public final class MediaHelper
{
	
	/**
	 * Query the mini thumbnail uri of the given image id.
	 */
	private static Uri queryThumbnailUri(long origId, Context ctx)
	{
		ContentResolver cr = ctx.getContentResolver();
		Uri uri = null;
		Cursor thumbCursor = Thumbnails.queryMiniThumbnail(cr, origId, Thumbnails.MINI_KIND,
				new String[]{BaseColumns._ID, Thumbnails.IMAGE_ID});
		// Only the first matching row is used; with no rows the method returns null.
		if (thumbCursor.getCount() > 0)
		{
			thumbCursor.moveToFirst();
			long id = thumbCursor.getLong(thumbCursor.getColumnIndex(BaseColumns._ID));
			uri = ContentUris.withAppendedId(Thumbnails.EXTERNAL_CONTENT_URI, id);
			try
			{
				// Opening the stream checks the thumbnail can be read. FileNotFoundException keeps
				// the uri, while any other IOException makes the result null.
				InputStream input = cr.openInputStream(uri);
				input.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				uri = null;
			}
		}
		thumbCursor.close();
		return uri;
	}
	
	/**
	 * Query thumbnail by file-uri.
	 * 
	 */
	public static Uri getThumbnailUri(Uri fileUri, Context thisContext)
	{
		// parseId reads the last path segment, so a uri ending in /images/media/42 gives 42.
		long fileId = ContentUris.parseId(fileUri);
		return queryThumbnailUri(fileId, thisContext);
	}
	
	/**
	 * Scan given path using system media scanner.
	 */
	public static void scanFiles(Context ctx, String[] paths, String[] mimeTypes, FileOpCallback cb)
	{
		MediaScanQueue mediaScanClient = new MediaScanQueue(paths, mimeTypes, cb);
		MediaScannerConnection mediaScanConn = new MediaScannerConnection(ctx, mediaScanClient);
		// The client gets its connection before connect, so it is in place when the scanner calls
		// back.
		mediaScanClient.connection = mediaScanConn;
		mediaScanConn.connect();
	}
}
