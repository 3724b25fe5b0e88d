package com.l99.dovebox.business.chat.map.googlemap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 单例定位：init后向系统的可用定位源请求更新，每个位置交给LocationCallBack，destoryLocationManager停止。
 */
public class IMLocationManager implements LocationListener {

	private static IMLocationManager s_instance;
	private LocationManager mManager;
	private LocationCallBack mCallBack;

	public interface LocationCallBack {
		void onCurrentLocation(Location location);
	}

	public static void init(Context context, LocationCallBack callBack) {
		s_instance = new IMLocationManager();
		s_instance.mCallBack = callBack;
		s_instance.mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : s_instance.mManager.getProviders(true)) {
			Location last = s_instance.mManager.getLastKnownLocation(provider);
			if (last != null) {
				callBack.onCurrentLocation(last);
			}
			s_instance.mManager.requestLocationUpdates(provider, 5000, 10, s_instance);
		}
	}

	public static IMLocationManager getInstance() {
		return s_instance;
	}

	public void destoryLocationManager() {
		mManager.removeUpdates(this);
		s_instance = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		mCallBack.onCurrentLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
