/*
 * Plain mutable record of a post id, title, text, image, notes count, size, media id and editor
 * count; the constructor takes image after title and text.
 */
package com.l99.dovebox.common.data.dao;

public class PinDashboard {

	public long dashboard_id;
	// 大图地址
	public String image;
	public String title;
	public String text;
	public int notes_num;
	public int width;

	public int height;
	public long media_id;
	
	public int editor_num;

	public PinDashboard(long dashboard_id, String title, String text,
			String image, int notes_num, int width, int height, long media_id,int editor_num) {
		super();
		this.dashboard_id = dashboard_id;
		this.title = title;
		this.text = text;
		this.image = image;
		this.notes_num = notes_num;
		this.width = width;
		this.height = height;
		this.media_id = media_id;
		this.editor_num = editor_num;
	}

}
