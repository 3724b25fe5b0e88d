/*
 * Response holding a status string and AddrGoogle results, counted as successful only when status
 * equals "OK".
 */
package com.l99.dovebox.common.data.dto;

import com.l99.client.ErrorResponse;
import com.l99.dovebox.business.chat.dao.AddrGoogle;

public class ResponseGoogle extends ErrorResponse {
	public String status;

	public AddrGoogle[] results;

	public ResponseGoogle(String status, AddrGoogle[] addrGoogles) {
		// The inherited code is fixed at 0, so success is read from status alone.
		super(0, "");

		this.status = status;
		results = addrGoogles;
	}

	@Override
	public boolean isSuccess() {
		return status.equals("OK");
	}
}
