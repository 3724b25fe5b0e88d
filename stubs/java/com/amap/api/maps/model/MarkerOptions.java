// Stand-in for the AMap map SDK (the old com.amap.api.maps API, not served in this form): what AMap.addMarker
// makes a marker from.
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng mPosition;
	String mTitle;
	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
