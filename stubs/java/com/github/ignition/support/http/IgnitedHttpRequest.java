// Stand-in for the ignition library's IgnitedHttpRequest (not served by any registry): one Apache
// HttpClient 4.5 request, sent through the IgnitedHttp client that built it.
package com.github.ignition.support.http;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;

public class IgnitedHttpRequest {

	private IgnitedHttp		mHttp;
	private HttpUriRequest	mRequest;

	IgnitedHttpRequest(IgnitedHttp http, HttpUriRequest request) {
		mHttp = http;
		mRequest = request;
	}

	public HttpUriRequest unwrap() {
		return mRequest;
	}

	/**
	 * Executes the request and reads the whole body, so the pooled connection is free again on
	 * return. Any I/O failure comes back as a ConnectException with the cause attached.
	 */
	public IgnitedHttpResponse<HttpResponse> send() throws ConnectException {
		try {
			HttpResponse response = mHttp.getHttpClient().execute(mRequest);
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return new IgnitedHttpResponseImpl(response, mRequest.getURI().toString());
		} catch (IOException e) {
			ConnectException ce = new ConnectException(e.toString());
			ce.initCause(e);
			throw ce;
		}
	}
}
