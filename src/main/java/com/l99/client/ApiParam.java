package com.l99.client;

import org.apache.http.NameValuePair;

import java.io.Serializable;

/**
 * One request parameter. The value is sent as String.valueOf(value); HttpClient drops the
 * parameters whose value is null. Serializable, as the upload queue puts lists of them in Intents.
 */
public class ApiParam<T> implements NameValuePair, Serializable {

	private static final long serialVersionUID = -6418205793349021537L;

	public final String name;
	public final T value;

	public ApiParam(String name, T value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value == null ? null : String.valueOf(value);
	}
}
