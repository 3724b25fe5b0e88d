/*
 * Names the query parameters sent to the village API; each value is the key used on the wire, for
 * example MECHINE_CODE is sent as device_id.
 */
package com.l99.wwere.httpclient;

public class ApiParamKey {
	
	public static final String LAT = "lat";
	public static final String LNG = "lng";

	public static final String DISTANCE = "distance";
	
	public static final String ORDER = "order";

	public static final String COUNT = "count";
	
	public static final String MECHINE_CODE = "device_id";
	
	public static final String CHECK_SOURCE = "source";
	
	public static final String LANGUAGE = "language";
	
	public static final String CAT_ID = "cat_id";
	
}
