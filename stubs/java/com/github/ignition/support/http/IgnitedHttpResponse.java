// Stand-in for the ignition library's IgnitedHttpResponse (not served by any registry). Generic here,
// as the project's code uses it (CacheHttpResponse implements IgnitedHttpResponse<Response>).
package com.github.ignition.support.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public interface IgnitedHttpResponse<T> {

	HttpResponse unwrap();

	InputStream getResponseBody() throws IOException;

	byte[] getResponseBodyAsBytes() throws IOException;

	String getResponseBodyAsString() throws IOException;

	int getStatusCode();

	String getHeader(String header);

	String getUrl();
}
