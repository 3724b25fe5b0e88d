// Stand-in for the Baidu push service SDK's PushManager (not served by any registry): no push channel;
// it only remembers that startWork was called.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static boolean s_started = false;

	public static void startWork(Context context, int loginType, String apiKey) {
		s_started = true;
	}

	public static boolean isStarted() {
		return s_started;
	}
}
