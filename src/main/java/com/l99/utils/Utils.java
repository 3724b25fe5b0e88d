package com.l99.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small static helpers: sizes, dates, file names and bitmaps.
 */
public class Utils {
	/** The server's time strings are Date.toGMTString(): "5 Mar 2013 08:12:33 GMT". */
	private static final String SERVER_DATE_FORMAT = "d MMM yyyy HH:mm:ss 'GMT'";
	/** Screen widths are designed for 320dp; dip2DeviceWidthPx scales to the real width. */
	private static final float DESIGN_WIDTH_DIP = 320f;

	private static final int MEDIA_TYPE_VIDEO = 2;

	/** Longer side of the thumbnails made by createSmallBitmap, and of chat pictures, in px. */
	private static final int SMALL_BITMAP_SIZE = 120;
	private static final int CHAT_BITMAP_SIZE = 200;
	/** Longer side of create1MBitmap (at most 1024x1024, 1M pixels) and of createSmallImage. */
	private static final int ONE_M_BITMAP_SIZE = 1024;
	private static final int SMALL_IMAGE_SIZE = 640;
	private static final int MAX_FILE_BYTES = 50 * 1024;

	public static int dip2px(Context context, float dipValue) {
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** dipValue for a screen 320dp wide, scaled to this device's width in px. */
	public static int dip2DeviceWidthPx(Context context, float dipValue) {
		return (int) (dipValue * context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH_DIP + 0.5f);
	}

	/** {width, height} of the screen in px. */
	public static int[] getScreenHeightAndWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	private static Date parseServerDate(String time) {
		SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/** A server time as local "yyyy-MM-dd HH:mm"; the string itself if it isn't one. */
	public static String getDateStringByUTC2(String time) {
		Date date = parseServerDate(time);
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
	}

	/** A server time relative to now: 刚刚, n分钟前, n小时前, n天前 within a week, else the date. */
	public static CharSequence formatToDoveBoxDate(Context context, String time) {
		Date date = parseServerDate(time);
		if (date == null) {
			return time;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return context.getString(com.l99.R.string.just_now);
		} else if (minutes < 60) {
			return context.getString(com.l99.R.string.minute_before, (int) minutes);
		} else if (minutes < 24 * 60) {
			return context.getString(com.l99.R.string.hour_before, (int) (minutes / 60));
		} else if (minutes < 7 * 24 * 60) {
			return context.getString(com.l99.R.string.day_before, (int) (minutes / (24 * 60)));
		}
		return getDateStringByUTC2(time);
	}

	private static String timeStamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	/** A new name for a camera picture, e.g. "IMG_20130305_081233_123.jpg". */
	public static String getTakephotoFileName() {
		return "IMG_" + timeStamp() + ".jpg";
	}

	/**
	 * A new video (type 2) or image file in dir; dir is created if missing. Throws with the
	 * no-SD-card message when that fails.
	 */
	public static File getOutputMediaFile(Context context, int type, String dir) throws IOException {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException(context.getString(com.l99.R.string.no_sdcard_string));
		}
		return new File(folder, type == MEDIA_TYPE_VIDEO ? "VID_" + timeStamp() + ".mp4" : "IMG_" + timeStamp() + ".jpg");
	}

	/** Milliseconds as "mm:ss". */
	public static String getVideoTimeFormatString(int millis) {
		int seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Position and length in milliseconds as "mm:ss/mm:ss". */
	public static String getVideoTimeFormatString(int millis, int totalMillis) {
		return getVideoTimeFormatString(millis) + "/" + getVideoTimeFormatString(totalMillis);
	}

	/** The image at path at most width px on its longer side, turned by rotate degrees. */
	public static Bitmap createBitmap(String path, int width, float rotate) {
		Bitmap bitmap = BitmapUtils.decodeFile(path, width);
		if (bitmap == null || rotate % 360 == 0) {
			return bitmap;
		}
		Bitmap rotated = BitmapUtils.rotate(bitmap, (int) rotate);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	public static Bitmap createSmallBitmap(String path) {
		return BitmapUtils.decodeFile(path, SMALL_BITMAP_SIZE);
	}

	public static Bitmap createChatBitmap(String path) {
		return BitmapUtils.decodeFile(path, CHAT_BITMAP_SIZE);
	}

	public static Bitmap create1MBitmap(String path) {
		return BitmapUtils.decodeFile(path, ONE_M_BITMAP_SIZE);
	}

	/**
	 * Saves bitmap as a new JPEG named dir + getTakephotoFileName() and returns its path (null if
	 * it can't be written). With compress, the quality is lowered until the file is 50 KB or less.
	 */
	public static String create50KBFile(String dir, Bitmap bitmap, boolean compress) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (compress && bytes.size() > MAX_FILE_BYTES && quality > 10) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		String path = dir + getTakephotoFileName();
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bytes.writeTo(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return path;
	}

	/** A copy of the image at src, at most 640 px and 50 KB, saved in dir; null if src can't be read. */
	public static String createSmallImage(String src, String dir) {
		Bitmap bitmap = BitmapUtils.decodeFile(src, SMALL_IMAGE_SIZE);
		if (bitmap == null) {
			return null;
		}
		String path = create50KBFile(dir, bitmap, true);
		bitmap.recycle();
		return path;
	}

	/** Copies the file src to dest. */
	public static void onCopyPic(String src, String dest) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** A deep copy of object, made by serializing it. */
	public static Object objectCopy(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
