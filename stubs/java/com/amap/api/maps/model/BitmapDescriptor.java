// Stand-in for the AMap map SDK (the old com.amap.api.maps API, not served in this form): a marker icon. The
// plain map draws no markers, so it only names the drawable.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
