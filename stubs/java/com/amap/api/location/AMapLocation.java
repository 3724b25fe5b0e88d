// Stand-in for the old AMap location SDK (not served by any registry): a system Location handed to
// AMapLocationListener.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	AMapLocation(Location location) {
		super(location);
	}
}
