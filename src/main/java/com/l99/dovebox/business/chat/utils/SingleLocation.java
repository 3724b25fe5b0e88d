/*
 * Runs one reverse-geocoding lookup on its own thread. It sends the given latitude and longitude
 * to the Google geocoding web service through an IgnitedHttp client. On HTTP 200 it logs the JSON
 * body and parses it into AddrGoogle to read formatted_address.
 */
package com.l99.dovebox.business.chat.utils;

import com.github.ignition.support.http.IgnitedHttp;
import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.dao.AddrGoogle;
import com.l99.utils.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;

class SingleLocation extends Thread {

	private DoveboxApp app;

	/**
	 * Kept as strings and put into the query exactly as given, lat first.
	 */
	private String lat, log;

	protected IgnitedHttp s_http;

	private static final int SOCKET_TIMEOUT = 20000;

	public SingleLocation(DoveboxApp app, String lat, String log) {
		this.lat = lat;
		this.log = log;

		this.setApp(app);
	}

	@Override
	public void run() {
		try {
			s_http = new IgnitedHttp();
			s_http.setGzipEncodingEnabled(true);
			s_http.setMaximumConnections(5);
			s_http.setSocketTimeout(SOCKET_TIMEOUT);
			s_http.getHttpClient().getParams()
					.setParameter("http.protocol.content-charset", "UTF-8");
			IgnitedHttpResponse result = s_http
					.get(String
							.format("http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=false&language=zh-CN",
									lat, log)).send();
			// Any other status is dropped without a log entry; only the I/O exceptions below are
			// logged, as warnings.
			if (200 == result.getStatusCode()) {

				String str = result.getResponseBodyAsString();
				Log.d("l99", str);
				AddrGoogle response = new Gson().fromJson(str, AddrGoogle.class);
				String addr = response.formatted_address;
			}
		} catch (ConnectException e) {
			Log.w("l99", e);
		} catch (UnsupportedEncodingException e) {
			Log.w("l99", e);
		} catch (IOException e) {
			Log.w("l99", e);
		}
	}

	public DoveboxApp getApp() {
		return app;
	}

	public void setApp(DoveboxApp app) {
		this.app = app;
	}
}
