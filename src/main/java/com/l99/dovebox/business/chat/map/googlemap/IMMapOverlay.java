package com.l99.dovebox.business.chat.map.googlemap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

/**
 * 地图上的选点覆盖物：标记点固定在屏幕上的(x, y)，选中的点由changePoint交给页面，nHandle为1时只隐藏气泡。
 */
public abstract class IMMapOverlay extends Overlay {

	protected final int mPointX;
	protected final int mPointY;

	public IMMapOverlay(int x, int y) {
		mPointX = x;
		mPointY = y;
	}

	public abstract void changePoint(GeoPoint point, int nHandle);
}
