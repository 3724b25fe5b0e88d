/*
 * Response that keeps its payload as a raw JSONObject for callers to read.
 */
package com.l99.dovebox.common.data.dto;

import com.l99.client.ErrorResponse;

import org.json.JSONObject;

public class Response4NoParse extends ErrorResponse {
    public final int status;

    public JSONObject data;

    public Response4NoParse(int code, String message, int status, JSONObject data) {
        super(code, message);
        this.status = status;
        this.data = data;
    }

    /**
     * Success depends only on status, not on code: status 1 succeeds even when code is, for
     * example, 500.
     */
    @Override
    public boolean isSuccess() {
        return (1 == status);
    }
}
