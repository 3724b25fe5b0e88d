package com.l99.client;

/**
 * Lets a parsed response report whether the call succeeded.
 */
public interface IApiResponse {
	public boolean isSuccess();
}
