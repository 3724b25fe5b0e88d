package com.l99.dovebox.timeline;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.l99.dovebox.DoveboxApp;

/**
 * DoveboxApp on a phone that has a device id, which Robolectric's telephony gives none of: the app sends it as
 * machine_code, and its uploads need one.
 */
public class DeviceApp extends DoveboxApp {

	@Override
	public void onCreate() {
		shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		super.onCreate();
	}
}
