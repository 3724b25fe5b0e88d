package com.l99.dovebox.business.chat.utils;

import android.content.Context;

import com.l99.utils.Utils;

/**
 * dp 换算，交给 Utils.dip2px。
 */
public class DensityUtil {

	public static int dip2px(Context context, int dip) {
		return Utils.dip2px(context, dip);
	}
}
