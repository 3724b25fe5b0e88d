package com.l99.utils;

import java.util.UUID;

/**
 * A new random GUID per instance; toString gives it in the usual 8-4-4-4-12 form.
 */
public class GuidCreator {
	private final UUID mGuid = UUID.randomUUID();

	@Override
	public String toString() {
		return mGuid.toString();
	}
}
