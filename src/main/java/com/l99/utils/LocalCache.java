package com.l99.utils;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files cached under the app's cache dir, one folder per kind. A URL maps to a file named by the
 * MD5 of the URL, so the same URL always gives the same path.
 */
public enum LocalCache {
	IMAGE("image");

	private final String mDirName;

	LocalCache(String dirName) {
		mDirName = dirName;
	}

	private File getDir(Context context) {
		File dir = new File(context.getCacheDir(), mDirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** The cache file for url; it need not exist yet. */
	public String getLocalImgPath(Context context, String url) {
		return new File(getDir(context), md5(url)).getAbsolutePath();
	}

	/** The size of all cached files, in bytes. */
	public static long checkSize(Context context) {
		long size = 0;
		for (LocalCache cache : values()) {
			File[] files = cache.getDir(context).listFiles();
			if (files != null) {
				for (File file : files) {
					size += file.length();
				}
			}
		}
		return size;
	}

	/** Deletes all cached files. */
	public static void clear(Context context) {
		for (LocalCache cache : values()) {
			File[] files = cache.getDir(context).listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	private static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, digest.digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
