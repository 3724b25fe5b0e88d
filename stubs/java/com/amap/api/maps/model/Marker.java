// Stand-in for the AMap map SDK (the old com.amap.api.maps API, not served in this form): a marker kept by AMap;
// its info window is shown on the plain map view.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
	private AMap mMap;
	private MarkerOptions mOptions;

	public Marker(AMap map, MarkerOptions options) {
		mMap = map;
		mOptions = options;
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		mMap.hideInfoWindow(this);
	}
}
