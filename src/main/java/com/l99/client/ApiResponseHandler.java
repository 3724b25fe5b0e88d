package com.l99.client;

/**
 * Callback that receives an API id, one of the status bytes below, and the parsed response.
 */
public interface ApiResponseHandler<T extends ErrorResponse> {
	public static final byte STATUS_EXCEPTION = -1;
	public static final byte STATUS_FAILURE   = 0;
	public static final byte STATUS_SUCCESS   = 1;

	public void onResult(int api, byte state, T resp);
}
