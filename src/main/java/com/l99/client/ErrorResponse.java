package com.l99.client;

/**
 * Response carrying a numeric code and message, built directly or from a data Error; isSuccess
 * here always reports false.
 */
public class ErrorResponse implements IApiResponse {
	public final int    code;
	public final String msg;

	public ErrorResponse(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public ErrorResponse(com.google.data.Error err) {
		this.code = err.code;
		this.msg = err.message;
	}

	@Override
	public boolean isSuccess() {
		return false;
	}
}
