// Stand-in for the Google Maps add-on for Android (com.google.android.maps, not served by any registry): the "my location"
// overlay. The plain map draws no location dot, so there is nothing to track.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableMyLocation() {
	}

	public void disableMyLocation() {
	}

	public void disableCompass() {
	}
}
