/*
 * Size-type path segments that PhotoAppend inserts into photo URLs, chosen by screen width and
 * display type.
 */
package com.l99.dovebox.common.httpclient;

public enum PhotoCache {

	_MEDIA_WIDTH_140("cache-140x10-00"),
	_MEDIA_WIDTH_220("cache-220x10-00"),
	_MEDIA_WIDTH_HEIGHT_120("cache-120x120-10"),
	_MEDIA_WIDTH_HEIGHT_90("cache-90x90-10");
	private String mType;

	PhotoCache(String type){
		mType = type;
	}

	public String getType(){
		return mType;
	}
}
