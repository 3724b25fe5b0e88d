/*
 * Sends a one-off request to the server the first time instant chat is used.
 */
package com.l99.dovebox.business.chat.utils;

import android.app.Activity;

import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.ConfigWrapper;

public class IMUtils {

	/**
	 * 首次使用即时聊天时向服务器发送请求
	 */
	public void onFirstIM(Activity activity) {
		if (activity == null) {
			return;
		}
		DoveboxApp app = DoveboxApp.getInstance();
		if (app == null) {
			return;
		}
		// Request 101 goes out while the config flag reads true (true when unset); its reply is
		// ignored, and nothing here changes the flag.
		if (ConfigWrapper.get("com.l99.dovebox.first", true)) {
			NYXClient.requestSync(activity, 101, new ApiResponseHandler<NYXResponse>() {
				@Override
				public void onResult(int id, byte what, NYXResponse r) {}
			}, null);
		}
	}

}
