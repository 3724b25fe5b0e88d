package com.google.data;

import com.l99.client.ErrorResponse;

/**
 * 短网址服务的应答：成功时 id 是短网址，失败时 error 带错误码和说明。
 */
public class Response extends ErrorResponse {
	public String id;
	public Error error;

	public Response(Error err) {
		super(err);
	}

	@Override
	public boolean isSuccess() {
		return id != null;
	}
}
