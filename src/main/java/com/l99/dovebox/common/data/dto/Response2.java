/*
 * Response carrying a ResponseData payload, counted as successful only when the inherited code is
 * 200.
 */
package com.l99.dovebox.common.data.dto;

import com.l99.client.ErrorResponse;

public class Response2 extends ErrorResponse {
	public final ResponseData data;

	public Response2(int code, String msg, ResponseData data) {
		super(code, msg);
		this.data = data;
	}

	@Override
	public boolean isSuccess() {
		return (code == 200);
	}
}
