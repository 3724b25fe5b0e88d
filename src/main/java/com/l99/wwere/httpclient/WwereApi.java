/*
 * Tells the shared HTTP client where and how to call the village API. Each method first checks
 * BaseApplication.getServer(). When that is set, the server string decides the URL base, host and
 * port. Otherwise DoveboxApp.getDistributeWwere() picks the online (0), offline (1) or offline
 * remote (2) constants, and url then appends the path for the requested API id.
 */
package com.l99.wwere.httpclient;

import com.l99.base.BaseApplication;
import com.l99.client.IApi;
import com.l99.dovebox.DoveboxApp;

public class WwereApi implements IApi {
	
	private static final int API_WWERE = 0;
	public static final int NEARBY_VILLAGES = 1;
	
	public static final String HOST_ONLINE = "api.village.example";
	public static final int PORT_ONLINE = 80;
	public static final String API_HOST_ONLINE = "http://api.village.example/v2/";
	
	public static final String HOST_OFFLINE = "192.168.1.242";
	public static final int PORT_OFFLINE = 8888;
	
	public static final String HOST_OFFLINE_REMOTE = "192.168.30.26";
	public static final int PORT_OFFLINE_REMOTE = 8888;

	public static final String API_HOST_OFFLINE_REMOTE = "http://192.168.30.26:8888/API506/v2/";
	public static final String API_HOST_OFFLINE = "http://192.168.1.242:8888/API506/v2/";

	@Override
	public String url(int api) {
		StringBuilder url = new StringBuilder();
		// With an override present, the selector becomes -1, so only the override base is used.
		// For example, NEARBY_VILLAGES with selector 0 gives API_HOST_ONLINE followed by
		// townfile/nearby_village.json.
		if (BaseApplication.getServer() != null)
			url.append("http://" + BaseApplication.getServer() + "/API506/v2/");
		
		// 0: online, 1: offline, 2: offline remote
		switch (BaseApplication.getServer() != null ? -1 : DoveboxApp.getDistributeWwere()) {
			case 0:
				url.append(API_HOST_ONLINE);
				break;
			case 1:
				url.append(API_HOST_OFFLINE);
				break;
			case 2:
				url.append(API_HOST_OFFLINE_REMOTE);
				break;
			default:
				break;
		}
		
		// An unknown api id leaves just the base URL.
		switch (api) {
			case NEARBY_VILLAGES://附近村庄
				url.append("townfile/nearby_village.json");
				break;
			default:
				break;
		}
		return url.toString();
	}

	@Override
	public byte type(int api) {
		// Only NEARBY_VILLAGES gets a nonzero type or auth value; every other id gets 0.
		byte type = 0;
		switch (api) {
			case NEARBY_VILLAGES:
				type = 1;
				break;
			default:
				break;
		}
		return type;
	}

	@Override
	public byte auth(int api) {
		byte auth = 0;
		switch (api) {
			case NEARBY_VILLAGES:
				auth = 2;
				break;
			default:
				break;
		}
		return auth;
	}

	@Override
	public String host() {
		String host = null;
		// The server string is parsed as an http URI, so it may carry a port: host:8080 yields
		// host here and 8080 in port().
		if (BaseApplication.getServer() != null)
			return java.net.URI.create("http://" + BaseApplication.getServer()).getHost();
		switch (DoveboxApp.getDistributeWwere()) {
			case 0:
				host = HOST_ONLINE;
				break;
			case 1:
				host = HOST_OFFLINE;
				break;
			case 2:
				host = HOST_OFFLINE_REMOTE;
				break;
			default:
				break;
		}
		// A selector outside 0 to 2 returns null.
		return host;
	}

	@Override
	public int port() {
		// For a selector outside 0 to 2, this stays PORT_ONLINE.
		int post = PORT_ONLINE;
		if (BaseApplication.getServer() != null)
			return java.net.URI.create("http://" + BaseApplication.getServer()).getPort();
		switch (DoveboxApp.getDistributeWwere()) {
			case 0:
				post = PORT_ONLINE;
				break;
			case 1:
				post = PORT_OFFLINE;
				break;
			case 2:
				post = PORT_OFFLINE_REMOTE;
				break;
			default:
				break;
		}
		return post;
	}

	@Override
	public boolean isCache(int api) {
		// No API response is ever cached.
		return false;
	}
}
