/*
 * Carries the village list parsed from a nearby-villages reply, and isSuccess reports true
 * whatever code it was built with.
 */
package com.l99.wwere.data;

import com.l99.client.ErrorResponse;

import java.util.List;

public class Response extends ErrorResponse {
	
	public final List<Village> villages;
	
	public Response(int code, List<Village> villages){
		super(code, "");
		this.villages = villages;
	}

	@Override
	public boolean isSuccess() {
		return true;
	}

}
