/*
 * Holds the base URL prefixes for 100x100 and 50x50 media images.
 */
package com.l99.dovebox.common.httpclient;

public class DoveboxMediaType {
	
	public final static String URL_Media_100 = "http://static.cdn.example/skin/site/images/register/media/100x100/";
	public final static String URL_Media_50 = "http://static.cdn.example/skin/site/images/register/media/50x50/";

}
