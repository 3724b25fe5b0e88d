/*
 * Stores and looks up cached response text through DoveOpenHelper, wrapping a stored string as a
 * status-200 CacheHttpResponse.
 */
package com.l99.dovebox.common.httpclient;

import android.text.TextUtils;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.db.DoveOpenHelper;

public class DoveCache {
	
	public static IgnitedHttpResponse getCache(final String key) {

		String json = DoveOpenHelper.getInstance(DoveboxApp.getInstance())
				.rawCache(key);

		// TextUtils.isEmpty treats null and zero-length text alike, so a missing entry and an
		// empty one both return null.
		return TextUtils.isEmpty(json) ? null : new CacheHttpResponse(200,
				json);
	}

	/**
	 * Passes api, key and json through unchanged, along with a fixed final argument of 111.
	 */
	public static void putCache(final int api, final String key, String json) {

		DoveOpenHelper.getInstance(DoveboxApp.getInstance()).insertCache(api,
				key, json, 111);
	}

}
