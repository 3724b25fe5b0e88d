/*
 * An immutable serializable record of a music entry; all seven fields are final and are set only
 * by the constructor, with time_length as a plain int.
 */
package com.l99.nyx.data.dto;

import java.io.Serializable;

public class Music implements Serializable {

	private static final long serialVersionUID = 859516677737623455L;

	/**
	 * music_id and parent_id are both ints, so swapping them compiles unnoticed.
	 */
	public Music(int music_id, int parent_id, String title,
			String abstract_text, String url, String create_time,
			int time_length) {
		super();
		this.music_id = music_id;
		this.parent_id = parent_id;
		this.title = title;
		this.abstract_text = abstract_text;
		this.url = url;
		this.create_time = create_time;
		this.time_length = time_length;
	}
	public final int music_id;
	public final int parent_id;
	public final String title;
	public final String abstract_text;
	public final String url;
	public final String create_time;
	public final int time_length;
}
