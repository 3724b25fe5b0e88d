// Stand-in for the ignition library's response implementation (not served by any registry): wraps an
// Apache HttpClient 4.5 response whose body was read into memory when it arrived.
package com.github.ignition.support.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class IgnitedHttpResponseImpl implements IgnitedHttpResponse<HttpResponse> {

	private HttpResponse	mResponse;
	private String			mUrl;

	public IgnitedHttpResponseImpl(HttpResponse response, String url) {
		mResponse = response;
		mUrl = url;
	}

	@Override
	public HttpResponse unwrap() {
		return mResponse;
	}

	@Override
	public InputStream getResponseBody() throws IOException {
		return mResponse.getEntity() == null ? null : mResponse.getEntity().getContent();
	}

	@Override
	public byte[] getResponseBodyAsBytes() throws IOException {
		return mResponse.getEntity() == null ? null : EntityUtils.toByteArray(mResponse.getEntity());
	}

	@Override
	public String getResponseBodyAsString() throws IOException {
		// UTF-8 unless the Content-Type names a charset.
		return mResponse.getEntity() == null ? null : EntityUtils.toString(mResponse.getEntity(), "UTF-8");
	}

	@Override
	public int getStatusCode() {
		return mResponse.getStatusLine().getStatusCode();
	}

	@Override
	public String getHeader(String header) {
		Header h = mResponse.getFirstHeader(header);
		return h == null ? null : h.getValue();
	}

	@Override
	public String getUrl() {
		return mUrl;
	}
}
