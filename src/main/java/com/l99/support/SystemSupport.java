package com.l99.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * Helpers around the system: network state, system intents, the soft keyboard and storage.
 */
public class SystemSupport {

	/** The network the device is on; UNKOWN when it has none. */
	public enum DoveBoxNetState {
		WIFI, MOBILE, UNKOWN
	}

	public static DoveBoxNetState getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return DoveBoxNetState.UNKOWN;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return DoveBoxNetState.WIFI;
		}
		return DoveBoxNetState.MOBILE;
	}

	/** The file path behind a content:// or file:// uri, or null if the provider has none. */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/** The camera, writing its picture to file. */
	public static Intent getStartCameraIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/** The gallery, to pick one image. */
	public static Intent getStartGalleryIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/** An email to the given addresses (null: the user chooses). */
	public static Intent getStartEmailIntent(String[] to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		if (to != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, to);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	/** A text message with the given body; the user chooses the number. */
	public static Intent getStartMessageIntent(String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		return intent;
	}

	public static Intent getStartMessageWithNumberIntent(String body, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		return intent;
	}

	public static void hideSoftKeyboard(Context context, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(Context context, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Whether the input method is active, i.e. whether there is a keyboard to hide or show. */
	public static boolean toggleSoftKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	/** Free space on the external storage, in KB. */
	public static long readSDCard() {
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024;
	}
}
