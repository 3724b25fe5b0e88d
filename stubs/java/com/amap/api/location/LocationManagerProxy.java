// Stand-in for the old AMap location SDK (not served by any registry): LocationManagerProxy hands on to the
// system android.location.LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private LocationManager mLocationManager;
	/** The system listener registered for each caller's listener. */
	private Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * "lbs" names the SDK's own network fix; the system's best enabled provider stands in for it. With no
	 * provider enabled nothing is delivered. Callbacks come on the calling thread's looper.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String best = mLocationManager.getBestProvider(new Criteria(), true);
		if (best == null) {
			return;
		}
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String name, int status, Bundle extras) {
				listener.onStatusChanged(name, status, extras);
			}

			@Override
			public void onProviderEnabled(String name) {
				listener.onProviderEnabled(name);
			}

			@Override
			public void onProviderDisabled(String name) {
				listener.onProviderDisabled(name);
			}
		};
		mListeners.put(listener, forward);
		mLocationManager.requestLocationUpdates(best, minTime, minDistance, forward);
		final Location last = mLocationManager.getLastKnownLocation(best);
		if (last != null) {
			// The last known fix is posted first, unless the listener is removed before it runs
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (mListeners.containsKey(listener)) {
						listener.onLocationChanged(new AMapLocation(last));
					}
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = mListeners.remove(listener);
		if (forward != null) {
			mLocationManager.removeUpdates(forward);
		}
	}

	/** Removes whatever this proxy still has registered. */
	public void destory() {
		for (LocationListener forward : mListeners.values()) {
			mLocationManager.removeUpdates(forward);
		}
		mListeners.clear();
	}
}
