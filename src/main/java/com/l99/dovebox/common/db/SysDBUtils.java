/*
 * Looks up and updates video metadata in the external MediaStore by exact file path. Every method
 * goes through the static resolver cr, which is taken from the DoveboxApp instance when the class
 * first loads. That instance must therefore exist before anything here is used. The query methods
 * match DATA = path, and when several rows match they keep the value from the last row.
 */
package com.l99.dovebox.common.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.l99.dovebox.DoveboxApp;

/**
 * 通过系统媒体库查询和更新视频信息
 */
public class SysDBUtils {

	/**
	 * Public and non-final, so reassigning it changes the provider client used by every method
	 * here.
	 */
	public static ContentResolver cr;
	
	static{
		cr = DoveboxApp.getInstance().getContentResolver();
	}
	
	/**
	 * 查询视频的分辨率信息
	 * @param String testVideopath
	 * @return String resolution
	 */
	public static String queryVideoResolution(final String testVideopath){
		final String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.RESOLUTION };
		final String selection = MediaStore.Video.Media.DATA + " = ?";
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
		    projection, selection, new String[] { String.valueOf(testVideopath) }, null);
		// Stays "" when no row matches the path.
		String videoId = "";
		if (cursor.moveToFirst()) {
		    do {
		        videoId = cursor.getString(cursor.getColumnIndexOrThrow(projection[2]));
		    } while(cursor.moveToNext());
		}
		cursor.close();
		return videoId;
	}
	
	/**
	 * Writes the resolution into every video row whose DATA equals path. The count returned by
	 * update is discarded, and the method always returns null.
	 */
	public static Bitmap insertVideoResolution(String resolution,String path){
		final String selection = MediaStore.Video.Media.DATA + " = ?";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.RESOLUTION, resolution);
		cr.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, selection,
				new String[] { String.valueOf(path) });
		return null;
	}
	
	
	/**
	 * 查询视频的时长
	 * @param String testVideopath
	 * @return int duration
	 */
	public static int queryVideoDuration(final String testVideopath){
		final String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION };
		final String selection = MediaStore.Video.Media.DATA + " = ?";
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
		    projection, selection, new String[] { String.valueOf(testVideopath) }, null);
		// Stays 0 when no row matches; the value is returned exactly as the provider stores it,
		// with no unit conversion.
		int duration = 0;
		if (cursor.moveToFirst()) {
			do {
				duration = cursor.getInt(cursor.getColumnIndexOrThrow(projection[2]));
            } while(cursor.moveToNext());
		}
		cursor.close();
		return duration;
	}
	
	
	
	/**
	 * 按照路径获取视频截图
	 * 
	 * @param String testVideopath
	 * @return Bitmap bitmap
	 */
	public static Bitmap getVideoThumbnail(final String testVideopath) {
		Bitmap bitmap = null;
		String[] projection = new String[] { MediaStore.Video.Media.DATA,MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media._ID};
        final String selection = MediaStore.Video.Media.DATA + " = ?";

        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection, selection, new String[] { String.valueOf(testVideopath) }, null);
        // Ends up holding the _ID of the last matching row.
        int mediaid = 0;
        // A thumbnail is requested only when at least one row matches; otherwise the method
        // returns null. Any exception from the thumbnail lookup is swallowed, which also leaves
        // null.
        if (cursor != null && cursor.getCount() != 0) {
        	if (cursor.moveToFirst()) {
        		int idColumn = cursor.getColumnIndex(projection[2]);
    		    int datecolum = cursor.getColumnIndex(projection[0]);
    		    do {
                	mediaid = cursor.getInt(idColumn);
                	cursor.getString(datecolum);
                } while (cursor.moveToNext());
        	}
        	cursor.close();
            // Asks MediaStore for the MINI_KIND thumbnail of that id, decoded as undithered
            // ARGB_8888.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, mediaid,
                        MediaStore.Images.Thumbnails.MINI_KIND, options);
            } catch (Exception e) {

            }
        }
		return bitmap;
	}

}
