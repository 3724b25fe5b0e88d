/*
 * Shared constants: a key string, a minimum width and height, and a maximum file length.
 */
package com.l99.dovebox.common.contant;

public final class Contants {

	public static final String KEY_LANLNG = "l99.com.key_latlng";
	
	public static final int MIN_WIDTH = 120;
	public static final int MIN_HEIGHT = 60;
	/**
	 * 6 * 1 * 1024 * 1024 = 6,291,456.
	 */
	public static final long MAX_FILE_LENGTH = 6 * 1 * 1024 * 1024;
}
