package com.l99.utils;

/**
 * Base64 on top of android.util.Base64, without line breaks.
 */
public class Base64 {
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
