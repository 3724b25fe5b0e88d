/*
 * Base HTTP client that turns an integer API id into a request using the IApi returned by getApi.
 * The URL and method come from that description, and parameters are URL-encoded into the query for
 * GET or into a form body for POST. Basic auth is applied through the subclass hook when the API
 * asks for it. The upload methods send files plus string fields as multipart POSTs. In every path,
 * exceptions from sending are printed and swallowed, so callers must treat a null response as
 * failure.
 */
package com.l99.client;

import com.github.ignition.support.http.IgnitedHttp;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;

public abstract class HttpClient {
	protected IgnitedHttp s_http;
	protected IApi        s_api;
	
	/* HTTP socket 超时20s */
	private static final int SOCKET_TIMEOUT = 20 * 1000;

	/**
	 * Configures one shared IgnitedHttp with gzip, at most five connections, 20s socket and
	 * connect timeouts and an API version header, then caches the API description. getApi is
	 * called from this constructor, so it runs before any subclass field initializers and must not
	 * rely on them.
	 */
	public HttpClient() {
		s_http = new IgnitedHttp();
		s_http.setGzipEncodingEnabled(true);
		s_http.setMaximumConnections(5);
		s_http.setSocketTimeout(SOCKET_TIMEOUT);/* HTTP socket超时20s */
		s_http.setConnectionTimeout(SOCKET_TIMEOUT);
		s_http.setDefaultHeader("X-DoveBox-API-Version", "2.0");

		s_api = getApi();
	}

	/**
	 * Cache-aware variant: for GET, the final URL with its query is passed to getCache, and a
	 * non-null hit is returned without any network call; POST never consults the cache.
	 */
	protected IgnitedHttpResponse request(int api, List<ApiParam<?>> params, boolean isCache, IgnitedHttpResponse md5) throws UnsupportedEncodingException, ConnectException {
		String url = s_api.url(api);
		IgnitedHttpRequest request = null;
		IgnitedHttpResponse iResponse = null;

		switch (s_api.type(api)) {
		case IApi.HTTP_GET:
			StringBuilder gbuf = new StringBuilder(url);
			if (params != null && !params.isEmpty()) {
				// 去掉值为null的参数
				List<ApiParam<?>> delNullvalue = new ArrayList<ApiParam<?>>();
				// Parameters whose value is null are collected and then removed from the caller's
				// list itself, so the list is shorter after this call; e.g. [a=1, b=null] becomes
				// [a=1] and the query is ?a=1.
				for (ApiParam<?> p : params) {
					if(p.value == null)
						delNullvalue.add(p);
				}
				if(delNullvalue.size() != 0)
					params.removeAll(delNullvalue);
				
				gbuf.append("?").append(URLEncodedUtils.format(params, "UTF-8"));
			}
			url = gbuf.toString();
			iResponse = getCache(url, api);
			if (iResponse == null) {
				 request = s_http.get(url);
			}else 
				return iResponse;
			break;

		case IApi.HTTP_POST:
			if (params != null && !params.isEmpty()) {
				// 去掉值为null的参数
				List<ApiParam<?>> delNullvalue = new ArrayList<ApiParam<?>>();
				for (ApiParam<?> p : params) {
					if(p.value == null)
						delNullvalue.add(p);
				}
				if(delNullvalue.size() != 0)
					params.removeAll(delNullvalue);
				
				UrlEncodedFormEntity payload = new UrlEncodedFormEntity(params, "UTF-8");
				payload.setContentType("application/x-www-form-urlencoded; charset=UTF-8 ");
				request = s_http.post(url, payload);
			} else
				request = s_http.post(url);
			break;
		}

		// Only AUTH_BASIC triggers the subclass hook, which receives the underlying Apache client
		// and request; other modes add nothing.
		int auth_type = s_api.auth(api);
		switch (auth_type) {
		case IApi.AUTH_BASIC:
			basicAuth(s_http.getHttpClient(), request.unwrap(), s_api.host(), s_api.port());
			break;
		}
		
		IgnitedHttpResponse httpResponse = null;
		// Send failures are printed and turned into a null return rather than thrown.
		try {
		    httpResponse = request.send();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return httpResponse;
	}

	/**
	 * Same as the cache-aware request but without the null filtering or the cache lookup;
	 * parameters are encoded exactly as given.
	 */
	public IgnitedHttpResponse request(int api, List<ApiParam<?>> params) throws UnsupportedEncodingException, ConnectException {
		String url = s_api.url(api);
		IgnitedHttpRequest request = null;

		switch (s_api.type(api)) {
		case IApi.HTTP_GET:
			StringBuilder gbuf = new StringBuilder(url);
			if (params != null && !params.isEmpty()) {
				gbuf.append("?").append(URLEncodedUtils.format(params, "UTF-8"));
			}
			url = gbuf.toString();
			request = s_http.get(url);
			break;
		case IApi.HTTP_POST:
			if (params != null && !params.isEmpty()) {
				UrlEncodedFormEntity payload = new UrlEncodedFormEntity(params, "UTF-8");
				payload.setContentType("application/x-www-form-urlencoded; charset=UTF-8 ");
				request = s_http.post(url, payload);
			} else
				request = s_http.post(url);
			break;
		}

		int auth_type = s_api.auth(api);
		switch (auth_type) {
		case IApi.AUTH_BASIC:
			basicAuth(s_http.getHttpClient(), request.unwrap(), s_api.host(), s_api.port());
			break;
		}
		
		IgnitedHttpResponse httpResponse = null;
		try {
		    httpResponse = request.send();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		return httpResponse;
	}

	protected abstract IApi getApi();

	protected abstract void basicAuth(AbstractHttpClient client, HttpRequest req, String host, int port);

	/**
	 * Returns a cached response for the full GET URL and API id, or null to force a network
	 * request.
	 */
	protected abstract IgnitedHttpResponse getCache(String string,int api);

	/**
	 * Sends the file at filePath under the form field key, plus each parameter as a UTF-8 text
	 * part, in one multipart POST; parameter values are converted with toString.
	 */
	protected IgnitedHttpResponse upload(int api, List<ApiParam<?>> params, String key, String filePath) throws UnsupportedEncodingException, ConnectException {
		String url = s_api.url(api);
		MultipartEntity entity = new MultipartEntity();
		FileBody file = new FileBody(new File(filePath));
		entity.addPart(key, file);

		if (params != null && !params.isEmpty()) {
			for (ApiParam<?> p : params) {
				entity.addPart(p.name, new StringBody(p.value.toString(), Charset.forName("UTF-8")));
			}
		}

		IgnitedHttpRequest request = s_http.post(url, entity);

		int auth_type = s_api.auth(api);
		switch (auth_type) {
		case IApi.AUTH_BASIC:
			basicAuth(s_http.getHttpClient(), request.unwrap(), s_api.host(), s_api.port());
			break;
		}
		
		IgnitedHttpResponse httpResponse = null;
		try {
		    httpResponse = request.send();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return httpResponse;
	}

	/**
	 * Two-file variant using browser-compatible multipart mode; otherwise it builds and sends the
	 * request the same way.
	 */
	public IgnitedHttpResponse upload(int api, List<ApiParam<?>> params, String key1, String filePath1, String key2, String filePath2) throws UnsupportedEncodingException, ConnectException {
		String url = s_api.url(api);
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		FileBody file1 = new FileBody(new File(filePath1));
		FileBody file2 = new FileBody(new File(filePath2));
		entity.addPart(key1, file1);
		entity.addPart(key2, file2);

		if (params != null && !params.isEmpty()) {
			for (ApiParam<?> p : params) {
				entity.addPart(p.name, new StringBody(p.value.toString(), Charset.forName("UTF-8")));
			}
		}

		IgnitedHttpRequest request = s_http.post(url, entity);

		int auth_type = s_api.auth(api);
		switch (auth_type) {
		case IApi.AUTH_BASIC:
			basicAuth(s_http.getHttpClient(), request.unwrap(), s_api.host(), s_api.port());
			break;
		}
		IgnitedHttpResponse httpResponse = null;
		try {
		    httpResponse = request.send();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return httpResponse;
	}
}
