package com.l99.dovebox;

import java.io.File;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * The device's media store (authority "media", which Robolectric doesn't have): the images table that the camera and
 * the gallery fill, the video table, and the scan of a new file. As on a device, a query's selection goes in brackets after WHERE.
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_display_name TEXT,"
				+ " _size INTEGER, orientation INTEGER DEFAULT 0, date_modified INTEGER)");
		mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, duration INTEGER, resolution TEXT)");
		return true;
	}

	/** The table a uri names: images (content://media/external/images/media) or video (.../video/media). */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (uri.getLastPathSegment().matches("\\d+"))
			selection = "_id=" + uri.getLastPathSegment();
		return mDb.rawQuery("SELECT " + (projection == null ? "*" : TextUtils.join(",", projection)) + " FROM " + table(uri)
				+ (selection == null ? "" : " WHERE (" + selection + ")") + (sortOrder == null ? "" : " ORDER BY " + sortOrder), args);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
	}

	/** "scan_file" (MediaStore.scanFile, arg the path): the file becomes a row; its content uri goes back in EXTRA_STREAM. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		File file = new File(arg);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		row.put(MediaStore.Images.Media.SIZE, file.length());
		row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return mDb.update(table(uri), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return mDb.delete(table(uri), selection, args);
	}
}
