package com.l99.support;

import android.content.Context;

/**
 * The connectivity state, read through SystemSupport.getNetState.
 */
public class ConnectivitySupport {

	public enum NetState {
		NET_WIFI, NET_MOBILE, NET_NOT_CONNECT
	}

	public static NetState getConnectivityState(Context context) {
		switch (SystemSupport.getNetState(context)) {
		case WIFI:
			return NetState.NET_WIFI;
		case MOBILE:
			return NetState.NET_MOBILE;
		default:
			return NetState.NET_NOT_CONNECT;
		}
	}
}
