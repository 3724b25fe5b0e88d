package com.l99.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, rotating, scaling and saving bitmaps.
 */
public class BitmapUtils {

	/** The image at path, sampled down to about the screen's size; null if it can't be read. */
	public static Bitmap decodeBitmapFromDescriptor(Context context, String path) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return decodeFile(path, Math.max(dm.widthPixels, dm.heightPixels));
	}

	/** Decodes through the file's descriptor with the given options; null if it can't be read. */
	public static Bitmap decodeBitmapFromDescriptor(String path, BitmapFactory.Options opts) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeFileDescriptor(in.getFD(), null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** bitmap turned clockwise by degrees; the source is left as it is. */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** Writes bitmap to path (making its folder), as PNG if the name ends with .png, else as JPEG. */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		try {
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 90, out);
		} finally {
			out.close();
		}
	}

	/** A preview of the image at path whose longer side is dp density-independent pixels at densityDpi. */
	public static Bitmap scale(String path, int dp, int densityDpi) {
		return decodeFile(path, dp * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * The image at path with its longer side at most maxSide: decoded with the largest power-of-two
	 * sample that keeps it at least maxSide, then scaled down. null if it can't be decoded.
	 */
	static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		if (side <= 0) {
			return null;
		}
		opts.inSampleSize = 1;
		while (side / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = decodeBitmapFromDescriptor(path, opts);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (Math.max(w, h) <= maxSide) {
			return bitmap;
		}
		float ratio = (float) maxSide / Math.max(w, h);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * ratio)), Math.max(1, (int) (h * ratio)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
