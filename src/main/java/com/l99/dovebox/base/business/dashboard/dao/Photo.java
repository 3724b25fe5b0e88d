/*
 * Immutable serializable photo record holding an id, name, description, large-image path, width
 * and height, each fixed by the constructor.
 */
package com.l99.dovebox.base.business.dashboard.dao;

import java.io.Serializable;

/**
 * 图片
 *
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = -7915610059220860642L;
	public final long photo_id;
	public final String photo_name;
	public final String photo_desc;
	public final String big_path;
	/**
	 * Width and height are stored exactly as given, with no check for zero or negative values.
	 */
	public final int width;
	public final int height;

	public Photo(long photo_id, String photo_name, String photo_desc,
			String big_path, int width, int height) {
		this.photo_id = photo_id;
		this.photo_name = photo_name;
		this.photo_desc = photo_desc;
		this.big_path = big_path;
		this.width = width;
		this.height = height;
	}

}
