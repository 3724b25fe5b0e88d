// Stand-in for the AMap map SDK (the old com.amap.api.maps API, not served in this form): makes marker icons.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
