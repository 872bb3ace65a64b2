/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks. Register it
 * with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 * Its rows are the real files under the external storage directory: the external images, video and
 * audio tables list those whose MIME type (by extension) is image/*, video/* and audio/*, the files
 * table lists all. Columns _id (fixed per path) and _data, all of a table or one _id, or those with
 * _data=? . An insert into a thumbnails table keeps its row (_id, image_id, kind, _data), which
 * queries find by _id or by "column = value" terms joined with AND (as queryMiniThumbnail asks);
 * openFile serves the row's file in the app's cache folder, for writing and reading. call("scan_file",
 * path) answers the path's content URI the way MediaStore.scanFile reads it; delete forgets a
 * thumbnail row by _id, the thumbnail rows that such terms (a value "?" takes the next argument)
 * find, or a file's row until its path is scanned again.
 */
package com.beldarex.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
	/** A path's _id is its position here plus one. */
	private final List<String> ids = new ArrayList<String>();

	/** Paths deleted from the provider. */
	private final Set<String> forgotten = new HashSet<String>();

	/** Thumbnail rows: a row's _id is its position here plus one; null once deleted. */
	private final List<ContentValues> thumbnails = new ArrayList<ContentValues>();

	public boolean onCreate() {
		return true;
	}

	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		List<String> segments = uri.getPathSegments();
		if (segments.contains("thumbnails")) {
			for (ContentValues row : thumbnails) {
				if (row != null && (thumbnailRow(uri) == row || !TextUtils.isDigitsOnly(uri.getLastPathSegment()))
						&& (selection == null || matches(row, selection, selectionArgs))) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++)
						values[i] = row.get(projection[i]);
					cursor.addRow(values);
				}
			}
			return cursor;
		}
		// content://media/external/{images,video,audio}/media[/id] or content://media/external/file[/id]
		String type = segments.get(1).equals("images") ? "image/" : segments.get(1).equals("file") ? "" : segments.get(1) + "/";
		String last = uri.getLastPathSegment();
		List<String> paths = new ArrayList<String>();
		listFiles(Environment.getExternalStorageDirectory(), paths);
		for (String path : paths) {
			long id = idOf(path);
			String mime = URLConnection.guessContentTypeFromName(new File(path).getName());
			if (forgotten.contains(path) || !type.isEmpty() && (mime == null || !mime.startsWith(type))
					|| TextUtils.isDigitsOnly(last) && id != Long.parseLong(last)
					|| selection != null && !path.equals(selectionArgs[0]))
				continue;
			MatrixCursor.RowBuilder row = cursor.newRow();
			row.add(MediaStore.MediaColumns._ID, id);
			row.add(MediaStore.MediaColumns.DATA, path);
		}
		return cursor;
	}

	public synchronized Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return super.call(method, arg, extras);
		forgotten.remove(arg);
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), idOf(arg)));
		return result;
	}

	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		String last = uri.getLastPathSegment();
		int index = TextUtils.isDigitsOnly(last) ? Integer.parseInt(last) - 1 : -1;
		if (uri.getPathSegments().contains("thumbnails") && index >= 0)
			return thumbnailRow(uri) != null && thumbnails.set(index, null) != null ? 1 : 0;
		if (uri.getPathSegments().contains("thumbnails")) {
			int count = 0;
			for (int i = 0; i < thumbnails.size(); i++)
				if (thumbnails.get(i) != null && matches(thumbnails.get(i), selection, selectionArgs) && thumbnails.set(i, null) != null)
					count++;
			return count;
		}
		if (index < 0 || index >= ids.size())
			return 0;
		// Only the row is hidden here and the file stays on disk, whereas Android's media provider
		// deletes the file of a deleted media row.
		return forgotten.add(ids.get(index)) ? 1 : 0;
	}

	public synchronized Uri insert(Uri uri, ContentValues values) {
		// Only thumbnail tables take inserts here; Android's provider also inserts rows into its
		// media tables.
		if (!uri.getPathSegments().contains("thumbnails"))
			return null;
		ContentValues row = new ContentValues(values);
		long id = thumbnails.size() + 1;
		row.put(MediaStore.Images.Thumbnails._ID, id);
		row.put(MediaStore.Images.Thumbnails.DATA, new File(getContext().getCacheDir(), "thumbnail" + id + ".jpg").getPath());
		thumbnails.add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ContentValues row = thumbnailRow(uri);
		if (row == null)
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.Images.Thumbnails.DATA)),
				ParcelFileDescriptor.parseMode(mode));
	}

	/**
	 * Always 0 and nothing changes, whereas Android's provider updates the matching rows.
	 */
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Null for every URI, whereas Android's media provider returns MIME types for its URIs.
	 */
	public String getType(Uri uri) {
		return null;
	}

	/** The thumbnail row that URI names by its _id, or null. */
	private ContentValues thumbnailRow(Uri uri) {
		String last = uri.getLastPathSegment();
		int index = TextUtils.isDigitsOnly(last) ? Integer.parseInt(last) - 1 : -1;
		return uri.getPathSegments().contains("thumbnails") && index >= 0 && index < thumbnails.size()
				? thumbnails.get(index) : null;
	}

	/** Whether the row holds each "column = value" term of the selection; a "?" value takes the next argument. */
	private static boolean matches(ContentValues row, String selection, String[] selectionArgs) {
		int arg = 0;
		for (String term : selection.split(" AND ")) {
			String[] pair = term.split("=");
			String value = pair[1].trim().equals("?") ? selectionArgs[arg++] : pair[1].trim();
			if (!String.valueOf(row.get(pair[0].trim())).equals(value))
				return false;
		}
		return true;
	}

	private long idOf(String path) {
		if (!ids.contains(path))
			ids.add(path);
		return ids.indexOf(path) + 1;
	}

	private static void listFiles(File dir, List<String> paths) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory())
				listFiles(file, paths);
			else
				paths.add(file.getPath());
		}
	}
}
