// Stand-in for the AMap map SDK (the old com.amap.api.maps API, not served in this form): the map's UI switches.
package com.amap.api.maps;

public class UiSettings {

	/** The plain map view has no gestures to turn on or off. */
	public void setAllGesturesEnabled(boolean enabled) {
	}
}
