// Stand-in for the Google Maps add-on for Android (com.google.android.maps, not served by any registry): moves the
// MapView's centre and zoom.
package com.google.android.maps;

public class MapController {
	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.requestLayout();
	}

	public void setZoom(int zoom) {
		mMapView.mZoom = zoom;
		mMapView.requestLayout();
	}
}
