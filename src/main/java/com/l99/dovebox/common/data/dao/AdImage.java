/*
 * Serializable ad record with three URL strings; the no-argument constructor leaves all three
 * null.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

/**
 * 广告对象
 */
public class AdImage implements Serializable {
	private static final long serialVersionUID = -7591472596947418869L;
	public String app_url;
	public String image_url;
	public String rimage_url;
	
	public AdImage(){}
	/**
	 * Arguments come in a different order from the fields: image, rimage, then app URL.
	 */
	public AdImage(String image_url, String rimage_url,String app_url){
		this.image_url = image_url;
		this.rimage_url = rimage_url;
		this.app_url = app_url;
	}
}
