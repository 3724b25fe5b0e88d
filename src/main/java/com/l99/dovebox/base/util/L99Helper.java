/*
 * Holds mutable static account values and returns a localized display name taken from string
 * resources.
 */
package com.l99.dovebox.base.util;

import android.content.Context;

import com.l99.android.lifangwang.R;

public class L99Helper {
	public static long longNO = 1615960;
	public static long accountId = 620519;
	public static String photoPath = "01/MjAxNDA0MTAyMTIxNTFfMTkyLjE2OC4xOTkuNTdfMDI1NzQ3.jpg";
	public static int friendStatus = 1;

	/**
	 * A null context yields an empty string.
	 */
	public static String getName(Context context) {
		return context == null ? "" : context
				.getString(R.string.l99helper);
	}
}
