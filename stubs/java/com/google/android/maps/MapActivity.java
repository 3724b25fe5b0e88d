// Stand-in for the Google Maps add-on for Android (com.google.android.maps, not served by any registry): the activity a MapView
// lives in.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
