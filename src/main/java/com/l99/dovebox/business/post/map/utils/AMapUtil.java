package com.l99.dovebox.business.post.map.utils;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps.AMap;

public class AMapUtil {

	/** 地图已取到时返回 true，否则提示并返回 false */
	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
			Toast.makeText(context, "地图还没有准备好", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
