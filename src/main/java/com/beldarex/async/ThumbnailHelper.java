/*
 * Finds, creates or rewrites MediaStore thumbnails for images. findThumbnail looks up an image's
 * micro thumbnail record under a shared lock. If the record exists but its file cannot be opened,
 * updateThumbnail re-encodes the source image into that same URI. If no record exists,
 * createThumbnail decodes the source and saveThumbnail inserts a mini and a micro thumbnail.
 * Source paths come from getImagePath, and findImageUri maps a file path back to an image URI.
 */
package com.beldarex.async;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.beldarex.gsisafe.MediaFileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ThumbnailHelper {
    /**
     * The two THUM_MAX values only bound the decode in createThumbnail, before any scaling
     * happens.
     */
    private static final int THUM_MAX_WIDTH = 640;

    private static final int THUM_MAX_HEIGHT = 480;

    /**
     * The two THUMBNAIL values are the target box for the mini thumbnail and the decode bound in
     * updateThumbnail.
     */
    private static final int THUMBNAIL_HEIGHT = 384;

    private static final int THUMBNAIL_WIDTH = 512;

    /**
     * Boxed Integer used only as a monitor. findThumbnail and the delete branch of createThumbnail
     * synchronize on it, and Java monitors are reentrant, so nesting them does not deadlock.
     */
    private static Integer lock = new Integer(1);

    /**
     * Requeried after thumbnail rows are deleted, but only when it is not null.
     */
    private static Cursor mediaCursor = null;

    /**
     * 根据MediaDB的图像ID检查该图像是否存在缩微图.如不存在,则重新创建一个.
     * 
     * @param imgid
     * @param context
     * @return 缩微图的URI对象
     */
    private static Uri findThumbnailById( long imgid, Context context) {
        Uri myUri = null;
        ContentResolver myContentResolver = context.getContentResolver();
        // Only the first MICRO_KIND row is used. When no row exists, the URI finally returned
        // comes from createThumbnail, which points at the new mini thumbnail instead.
        Cursor myCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(myContentResolver,
                imgid, MediaStore.Images.Thumbnails.MICRO_KIND, new String[] {
                        MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID});
        if (myCursor.getCount() > 0) {
            myCursor.moveToFirst();
            long myThumbId = myCursor.getLong(myCursor
                    .getColumnIndex(MediaStore.Images.Thumbnails._ID));
            myUri = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    myThumbId);

            // Opening and closing a stream only tests that the thumbnail file exists.
            // FileNotFoundException means the record is there but its file is missing.
            try {
                // 检查该缩微图是否存在，否则会抛出FileNotFoundException异常
                InputStream is = myContentResolver.openInputStream(myUri);
                is.close();
            } catch (FileNotFoundException e) {
                // 缩微图存在记录，但文件不存在
                Uri uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  imgid);
                Log.e("GSiSafe", "source:" + uri + " file not found" + myUri);
                // updateThumbnail always returns the URI it was given, so myUri keeps pointing at
                // the same record after the rewrite.
                myUri = updateThumbnail(context, uri, myUri);
                e.printStackTrace();
            } catch (IOException e) {
                // Any other I/O error makes the lookup return null.
                myUri = null;
                Log.e("GSiSafe", "IOException = " + e.getMessage());
                e.printStackTrace();
            }

        } else {
            Log.e("GSiSafe", "thumbnail of " + imgid + " not exist!");
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imgid);
            myUri = createThumbnail(context, uri);
        }
        myCursor.close();
        return myUri;
    }

    /**
     * @param cr     内容管理器
     * @param bitmap 图像的位图
     * @param imgid  源图像的ID
     * @param width  缩微图的宽
     * @param height 缩微图的高
     * @param kind   缩微图的种类
     * @return
     */
    private static final Uri saveThumbnail(ContentResolver cr, Bitmap bitmap, long imgid,
            float width, float height, int kind) {
        // Scales the bitmap by one computeScale ratio on both axes. It then inserts a Thumbnails
        // row holding kind, image id and the scaled size, and writes the scaled bitmap into that
        // row as JPEG at quality 100. For example, a ratio of 0.5 on a 1024x768 bitmap stores a
        // 512x384 image.
        Matrix matrix = new Matrix();
        int wid = bitmap.getWidth();
        int hgh = bitmap.getHeight();
        // The ratio returned by MediaFileUtils.computeScale is applied as the same scale on both
        // axes.
        float scale = (float) MediaFileUtils.computeScale(wid, hgh, (int) width, (int) height);
        matrix.setScale(scale, scale);
        Bitmap st = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        // 往MediaDB插入一条缩微图记录
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        // The image id is narrowed to int before it is stored.
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) imgid);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, st.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, st.getWidth());
        Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

        // If the row's file cannot be opened or written, the row is deleted and null is returned,
        // so no record is left without a file.
        try {
            OutputStream thumbnailOStream = cr.openOutputStream(url);
            st.compress(CompressFormat.JPEG, 100, thumbnailOStream);
            thumbnailOStream.close();
        } catch (FileNotFoundException ex) {
            if (url != null)
                cr.delete(url, null, null);
            Log.d("Thumbnail", ex.getMessage());
            url = null;
        } catch (IOException ex) {
            if (url != null)
                cr.delete(url, null, null);
            Log.d("Thumbnail", ex.getMessage());
            url = null;
        }
        return url;
    }

    /**
     * 创建缩微图.<br>
     * 只创建两种:微缩图(kind=3, w=96,h=96)和普通缩微图(kind=1, w=512,h=384).
     * 
     * @param context
     * @param uri   源文件的URI
     * @return 创建的缩微图,返回null表示创建失败
     */
    private static Uri createThumbnail( Context context, Uri uri) {
        Log.d("GSiSafe", "insert Thumbnail");
        Uri result = null;
        Bitmap bitmap = null;
        ContentResolver cr = context.getContentResolver();
        String src = getImagePath(uri, context);
        Log.e("GSiSafe", "insertThumbnail path=" + src);
        // With no readable path the method returns null without touching the database.
        if (src == null)
            return result;
        bitmap = MediaFileUtils.decodeSampledFile(src, THUM_MAX_WIDTH, THUM_MAX_HEIGHT);
        // For an image that cannot be decoded, every thumbnail row with its id is deleted and null
        // is returned. The image row itself stays.
        if (bitmap == null) {
            Log.e("GSiSafe", "decode thumbnail to bitmap fail, path:" + src);
            // 解码不了这种图像,将该图像的缩微图记录从media的数据库里移除(图像本身保留).
            synchronized (lock) {
                Log.d("GSiSafe", "delete thumbnails of " + uri);
                ContentResolver contentResolver = context.getContentResolver();
                try {
                    // parseId takes the numeric last path segment of the image URI, and that
                    // number is the IMAGE_ID that is matched.
                    int r = contentResolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                            new String[] {String.valueOf(ContentUris.parseId(uri))});
                    Log.d("MediaController", "delete " + String.valueOf(r));
                    // Reentrant nested lock, already held by the enclosing block.
                    synchronized (lock) {
                        if (mediaCursor != null)
                            mediaCursor.requery();
                    }
                } catch (Throwable err) {
                    Log.d("MediaController", err.toString() + " : " + err.getStackTrace());
                }
            }
        } else {
            // Both thumbnails come from the same decoded bitmap. Only the mini thumbnail's URI is
            // returned, and the micro save result is discarded.
            long imageId = ContentUris.parseId(uri);
            result = saveThumbnail(cr, bitmap, imageId, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            saveThumbnail(cr, bitmap, imageId, 96, 96, MediaStore.Images.Thumbnails.MICRO_KIND);
        }

        return result;
    }

    /**
     * 根据图像文件的path来更新其对应的缩微图 thumbNail.
     * 
     * @param context
     * @param imgPath 源文件的Uri
     * @param thumbNail  目的文件的 Uri
     * @return 保存目的文件的 thumbNail
     */
    static public final Uri updateThumbnail(Context context, Uri imgPath, Uri thumbNail) {
        Log.d("GSiSafe", "update Thumbnail");
        Uri result = thumbNail;
        Bitmap bitmap = null;
        String src = getImagePath(imgPath, context);
        ContentResolver cr = context.getContentResolver();
        // No path or an image that fails to decode leaves the file unwritten.
        if (src == null)
            return result;
        // The decode is bounded by 512x384 and written unscaled over the existing file. The row's
        // stored width and height are left unchanged.
        bitmap = MediaFileUtils.decodeSampledFile(src, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
        if (bitmap == null)
            return result;

        // Write failures are only printed, and the same thumbnail URI is returned either way.
        try {
            OutputStream thumbnailOStream = cr.openOutputStream(result);
            bitmap.compress(CompressFormat.JPEG, 100, thumbnailOStream);
            thumbnailOStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 找到image对应的缩微图.<br>
     * 
     * @param image
     * @param context
     * @return
     */
    public static Uri findThumbnail(Uri image, Context context) {
        Uri result = null;
        // The lock is held for the whole lookup, including any create or rewrite, so concurrent
        // calls run one at a time.
        synchronized (lock) {
            result = findThumbnailById(ContentUris.parseId(image), context);
        }
        return result;
    }
    
    /**
     * Matches the image row whose DATA column equals path exactly. It returns null when there is
     * no match, the cursor is null, or the _ID column is absent.
     */
    public static Uri findImageUri (String path, Context context) {
    	String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};

        Cursor cursor = context.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Uri uri = null;
            String result = null;
            int columnIndex = cursor.getColumnIndex(projection[0]);
            if (columnIndex != -1) {
                result = cursor.getString(columnIndex);
                // The _ID is read as a string and appended as a path segment. An _ID of 42 gives
                // the images content URI followed by "/42".
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, result);
            }
            cursor.close();
            return uri;
        }        
        if (cursor != null)
            cursor.close();
        return null;
    }

    /**
     * Reads the DATA column of the first row, ordered by DATE_MODIFIED. Any error while reading,
     * such as an empty cursor, is logged and the method returns null.
     */
    private static String getImagePath(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED);
        String img_path = null;
        try {
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        
            img_path = cursor.getString(column_index);
        } catch (Throwable r) {
            Log.d("GSiSafe", "getImagePath exception!");
            Log.e("GSiSafe", r.toString());
        }
        cursor.close();
        return img_path;
    }
}
