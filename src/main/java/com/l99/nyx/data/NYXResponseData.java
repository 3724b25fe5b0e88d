/*
 * A serializable container for a response payload: lists of ids, users, photos, contents, music,
 * categories and files, plus a single user. The constructor sets every field except files, which
 * stays null until it is assigned directly.
 */
package com.l99.nyx.data;

import com.l99.dovebox.business.chat.beans.UploadFile;
import com.l99.nyx.data.dto.Category;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.Music;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.data.dto.Photo;

import java.io.Serializable;
import java.util.List;

public class NYXResponseData implements Serializable {
	
	private static final long serialVersionUID = -9185407341868700548L;

	public NYXResponseData(List<Long> ids, List<NYXUser> users, NYXUser user,
			List<Photo> photos, List<Content> contents, List<Music> musics,
			List<Category> category) {
		this.ids = ids;
		this.users = users;
		this.user = user;
		this.photos = photos;
		this.contents = contents;
		this.musics = musics;
		this.category = category;
	}
	/**
	 * All fields are public, and any of them may be null when the constructor receives null.
	 */
	public List<Long> ids;
	public List<NYXUser> users;
	public NYXUser user;
	public List<Photo> photos;
	public List<Content> contents;
	public List<Music> musics;
	public List<Category> category;
	public List<UploadFile> files;
}
