/*
 * Adds a data payload to ErrorResponse's code and message; isSuccess is true only when code equals
 * 1000.
 */
package com.l99.nyx.data;

import com.l99.client.ErrorResponse;

public class NYXResponse extends ErrorResponse {
	
	public NYXResponse(int code, String msg,
			NYXResponseData data) {
		super(code, msg);
		this.data = data;
	}

	public NYXResponseData data;
	
	public boolean isSuccess(){
		return code == 1000;
	}
	
}
