/*
 * Wraps a status code and a stored string body as an IgnitedHttpResponse, so cached text can be
 * returned where a live response is expected. Only getStatusCode and getResponseBodyAsString
 * return data. The stream, bytes, header, URL and unwrap methods all return null.
 */
package com.l99.dovebox.common.httpclient;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.l99.dovebox.common.data.dto.Response;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class CacheHttpResponse implements IgnitedHttpResponse<Response> {

	private int code = 0;
	private String response;

	public CacheHttpResponse(int code, String response) {
		this.code = code;
		this.response = response;
	}

	@Override
	public HttpResponse unwrap() {
		return null;
	}

	@Override
	public InputStream getResponseBody() throws IOException {
		return null;
	}

	@Override
	public byte[] getResponseBodyAsBytes() throws IOException {
		return null;
	}

	@Override
	public String getResponseBodyAsString() throws IOException {
		return response;
	}

	@Override
	public int getStatusCode() {
		return code;
	}

	@Override
	public String getHeader(String header) {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

}
