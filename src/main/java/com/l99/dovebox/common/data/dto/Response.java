package com.l99.dovebox.common.data.dto;

/**
 * Envelope of the Dovebox API ({"code":200,"msg":"","data":{...}}), parsed by Gson. It has the
 * same shape and the same success rule (code 200) as Response2, so it only gives that class the
 * name most of the code uses.
 */
public class Response extends Response2 {

	public Response(int code, String msg, ResponseData data) {
		super(code, msg, data);
	}
}
