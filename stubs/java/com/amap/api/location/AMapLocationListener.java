// Stand-in for the old AMap location SDK (not served by any registry): the listener LocationManagerProxy calls.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
