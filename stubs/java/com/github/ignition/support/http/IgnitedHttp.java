// Stand-in for the ignition library's IgnitedHttp (not served by any registry): builds requests on
// Apache HttpClient 4.5's DefaultHttpClient with a pooled connection manager.
package com.github.ignition.support.http;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public class IgnitedHttp {

	private PoolingClientConnectionManager	mConnectionManager;
	private DefaultHttpClient				mHttpClient;
	private boolean							mGzipEncodingEnabled;
	private Map<String, String>				mDefaultHeaders	= new LinkedHashMap<String, String>();

	public IgnitedHttp() {
		this(null);
	}

	public IgnitedHttp(String userAgent) {
		mConnectionManager = new PoolingClientConnectionManager();
		mHttpClient = new DefaultHttpClient(mConnectionManager);
		// Unpacks gzip bodies; the server only sends them when a request asked for gzip.
		mHttpClient.addResponseInterceptor(new ResponseContentEncoding());
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(mHttpClient.getParams(), userAgent);
		}
	}

	public AbstractHttpClient getHttpClient() {
		return mHttpClient;
	}

	public void setConnectionTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), timeout);
	}

	public void setSocketTimeout(int timeout) {
		HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), timeout);
	}

	public void setMaximumConnections(int max) {
		mConnectionManager.setMaxTotal(max);
		mConnectionManager.setDefaultMaxPerRoute(max);
	}

	public void setGzipEncodingEnabled(boolean enabled) {
		mGzipEncodingEnabled = enabled;
	}

	public void setDefaultHeader(String name, String value) {
		mDefaultHeaders.put(name, value);
	}

	public IgnitedHttpRequest get(String url) {
		return request(new HttpGet(url));
	}

	public IgnitedHttpRequest post(String url) {
		return request(new HttpPost(url));
	}

	public IgnitedHttpRequest post(String url, HttpEntity payload) {
		HttpPost post = new HttpPost(url);
		post.setEntity(payload);
		return request(post);
	}

	private IgnitedHttpRequest request(HttpUriRequest request) {
		for (Map.Entry<String, String> header : mDefaultHeaders.entrySet()) {
			request.setHeader(header.getKey(), header.getValue());
		}
		if (mGzipEncodingEnabled) {
			request.setHeader("Accept-Encoding", "gzip");
		}
		return new IgnitedHttpRequest(this, request);
	}
}
