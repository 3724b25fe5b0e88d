/*
 * Reads image rows from the device's external MediaStore and turns them into LocalPhoto objects.
 * queryLocalImageDir returns one entry per folder (bucket). For each folder it runs
 * queryLocalImageNum as a separate query to count that folder's non-empty images. queryLocalImage
 * lists every image of one chosen folder. None of the methods keeps state, each closes its own
 * cursor, and the two list methods return null when the provider gives no cursor or a projected
 * column is absent.
 */
package com.l99.dovebox.common.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.l99.dovebox.common.data.dao.LocalPhoto;

import java.util.ArrayList;

public class ContentResolverHelper {

	public static ArrayList<LocalPhoto> queryLocalImageDir(Context context) {
		String selections[] = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.ORIENTATION,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME };

		// Closes the provider's WHERE parentheses early to group rows by folder
		StringBuffer where = new StringBuffer();
		where.append(MediaStore.Images.Media.SIZE).append(">0")
				.append(") GROUP BY (")
				.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

		// Since the provider wraps the selection in parentheses, the text "SIZE>0) GROUP BY
		// (BUCKET_DISPLAY_NAME" becomes "(SIZE>0) GROUP BY (BUCKET_DISPLAY_NAME)". The query then
		// yields one row per folder, sorted by folder name.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selections,
				where.toString(), null,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		ArrayList<LocalPhoto> list = null;
		if (cursor != null) {
			list = new ArrayList<LocalPhoto>();
			try {

				// getColumnIndexOrThrow raises IllegalArgumentException when a projected column is
				// missing; the catch below then drops the list and returns null instead of an
				// empty one.
				int dataIdx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int orientationIdx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
				int bucketIdx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int nameIdx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
				while (cursor != null && cursor.moveToNext()) {
					LocalPhoto photo = new LocalPhoto();
					photo.path = cursor.getString(dataIdx);
					photo.orientation = cursor.getInt(orientationIdx);
					photo.name = cursor.getString(nameIdx);
					photo.dir = cursor.getString(bucketIdx);
					// Each folder costs one extra provider query: with 12 folders this method
					// issues 13 queries in total.
					photo.dirImageNum = queryLocalImageNum(context, photo.dir);
					list.add(photo);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				list = null;
			} finally {
				if (cursor != null)
					cursor.close();
			}

		}
		// Null when there is no cursor or a column lookup failed; an empty list when no image
		// matched.
		return list;
	}

	/**
	 * Counts images with SIZE>0 whose bucket name equals dir by stepping through every row, and
	 * returns 0 when the provider gives no cursor. String.valueOf turns a null dir into the text
	 * "null", so a null dir matches only a folder with that literal name.
	 */
	public static int queryLocalImageNum(Context context, String dir) {
		String selections[] = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME };

		StringBuffer where = new StringBuffer();
		where.append(MediaStore.Images.Media.SIZE).append(">0").append(" AND ");
		where.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME).append("=?");

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selections,
				where.toString(), new String[] { String.valueOf(dir) },
				MediaStore.Images.Media.DISPLAY_NAME);
		int count = 0;
		if (cursor != null) {
			while (cursor != null && cursor.moveToNext()) {
				count++;
			}
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * Uses the same mapping as queryLocalImageDir, but binds dir to "=?" to keep one folder, sorts
	 * newest DATE_MODIFIED first, and does not set dirImageNum.
	 */
	public static ArrayList<LocalPhoto> queryLocalImage(Context context,
			String dir) {
		String selections[] = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.ORIENTATION,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME };
		StringBuffer where = new StringBuffer();
		StringBuffer orderBy = new StringBuffer();
		where.append(MediaStore.Images.Media.SIZE).append(">0").append(" AND ");
		where.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME).append("=?");
		orderBy.append(MediaStore.Images.Media.DATE_MODIFIED).append(" DESC");

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selections,
				where.toString(), new String[] { String.valueOf(dir) },
				orderBy.toString());
		ArrayList<LocalPhoto> list = null;
		if (cursor != null) {

			list = new ArrayList<LocalPhoto>();
			try {

				int dataIdx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int orientationIdx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
				int bucketIdx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int nameIdx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
				while (cursor != null && cursor.moveToNext()) {
					LocalPhoto photo = new LocalPhoto();
					photo.path = cursor.getString(dataIdx);
					photo.orientation = cursor.getInt(orientationIdx);
					photo.name = cursor.getString(nameIdx);
					photo.dir = cursor.getString(bucketIdx);
					list.add(photo);
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				list = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return list;
	}

}
