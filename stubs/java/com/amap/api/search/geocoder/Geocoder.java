// Stand-in for the old AMap search SDK's reverse geocoder (not served by any registry): hands on to
// android.location.Geocoder.
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Geocoder {
	private android.location.Geocoder mGeocoder;

	public Geocoder(Context context) {
		mGeocoder = new android.location.Geocoder(context);
	}

	/**
	 * Blocking. The result holds one list: the platform geocoder's addresses for the point. The three
	 * numbers after maxResults have no counterpart in the platform geocoder and are not used.
	 */
	public List<List<Address>> getFromLocation(double latitude, double longitude, int maxResults,
			int unusedA, int unusedB, int unusedC) throws IOException {
		List<List<Address>> result = new ArrayList<List<Address>>();
		result.add(mGeocoder.getFromLocation(latitude, longitude, maxResults));
		return result;
	}
}
