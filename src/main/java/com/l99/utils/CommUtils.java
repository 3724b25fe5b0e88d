package com.l99.utils;

public class CommUtils {
	/**
	 * The extension with its dot, without a query that follows it: "a/b.jpg?x=1" gives ".jpg".
	 * Without a '.', an empty string is returned.
	 */
	public static String getSuffix(String remote) {
		int start = remote.lastIndexOf(".");
		if (start == -1) {
			return "";
		}
		int end = remote.lastIndexOf("?");
		if (end == -1 || end <= start) {
			end = remote.length();
		}
		return remote.substring(start, end);
	}
}
