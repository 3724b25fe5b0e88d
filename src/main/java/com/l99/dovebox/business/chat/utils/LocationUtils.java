package com.l99.dovebox.business.chat.utils;

import android.location.Address;
import android.location.Geocoder;

import com.l99.dovebox.DoveboxApp;

import java.util.List;
import java.util.Locale;

/**
 * 经纬度转地址（android.location.Geocoder）。
 */
public class LocationUtils {

	/** 返回地址的各行连在一起；查不到时返回 null */
	public static String getAddrByLatLng(String lat, String lng) {
		try {
			List<Address> list = new Geocoder(DoveboxApp.getInstance(), Locale.getDefault())
					.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
			if (list == null || list.isEmpty())
				return null;
			Address addr = list.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++)
				sb.append(addr.getAddressLine(i));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
