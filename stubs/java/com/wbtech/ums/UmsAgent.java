// Stand-in for the Cobub Razor analytics SDK's UmsAgent (not served by any registry): nothing is sent
// over the network; every call is kept in memory as "method arg" lines, readable with getCalls().
package com.wbtech.ums;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UmsAgent {

	private static List<String> s_calls = new ArrayList<String>();

	private static synchronized void record(String call) {
		s_calls.add(call);
	}

	public static synchronized List<String> getCalls() {
		return new ArrayList<String>(s_calls);
	}

	public static void setBaseURL(String url) {
		record("setBaseURL " + url);
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		record("setDefaultReportPolicy " + policy);
	}

	public static void onError(Context context) {
		record("onError");
	}

	public static void bindUserIdentifier(Context context, String identifier) {
		record("bindUserIdentifier " + identifier);
	}

	public static void postClientData(Context context) {
		record("postClientData");
	}

	public static void uploadLog(Context context) {
		record("uploadLog");
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent " + eventId);
	}

	public static void onFragResume(Context context, String pageName) {
		record("onFragResume " + pageName);
	}

	public static void onPause(Context context) {
		record("onPause");
	}
}
