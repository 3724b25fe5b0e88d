/*
 * Enumerates three map types: MAP_GOOGLE, MAP_ABC and MAP_BAIDU.
 */
package com.l99.map;

public enum MapType {

	MAP_GOOGLE,

	MAP_ABC,

	/** 百度 */
	MAP_BAIDU;
}
