/*
 * Describes a remote service by host and port and, for each integer API id, its URL, cache flag,
 * HTTP method and auth mode, the last two as the byte codes below.
 */
package com.l99.client;

public interface IApi {
	public static final int PORT_HTTP  = 80;
	public static final int PORT_HTTPS = 443;

	public static final int API_INVALID = 0;

	public static final byte HTTP_UNKNOWN = 0;
	public static final byte HTTP_GET     = 1;
	public static final byte HTTP_POST    = 2;

	public static final byte AUTH_UNKNOWN = 0;
	public static final byte AUTH_NONE    = 1;
	public static final byte AUTH_BASIC   = 2;

	public abstract String host();

	public abstract int port();

	public abstract byte type(int api);

	public abstract byte auth(int api);

	public abstract String url(int api);

	public abstract boolean isCache(int api);
}
