// Stand-in for the project's renamed copy of Gson (com.google.l99gson, not served by any registry):
// hands on to com.google.gson 2.10.1.
package com.google.l99gson;

public class Gson {

	private com.google.gson.Gson mGson = new com.google.gson.Gson();

	public String toJson(Object src) {
		return mGson.toJson(src);
	}

	/**
	 * Malformed or mismatched JSON throws this package's JsonSyntaxException, which the callers catch.
	 */
	public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
		try {
			return mGson.fromJson(json, classOfT);
		} catch (com.google.gson.JsonSyntaxException e) {
			throw new JsonSyntaxException(e);
		}
	}
}
