package com.l99.utils;

/**
 * android.util.Log that writes only at or above the level set with setLogLevel (the
 * android.util.Log levels: 2 VERBOSE ... 6 ERROR; 8 silences everything).
 */
public class Log {
	private static int s_level = android.util.Log.VERBOSE;

	public static void setLogLevel(int level) {
		s_level = level;
	}

	public static void v(String tag, String msg) {
		if (s_level <= android.util.Log.VERBOSE) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (s_level <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (s_level <= android.util.Log.INFO) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void w(String tag, Throwable tr) {
		if (s_level <= android.util.Log.WARN) {
			android.util.Log.w(tag, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (s_level <= android.util.Log.ERROR) {
			android.util.Log.e(tag, msg);
		}
	}
}
