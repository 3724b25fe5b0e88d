package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

/**
 * The fields of an account that every list shows. Gson fills them from the user JSON, so the names
 * are the JSON keys.
 */
public class User implements Serializable {

	private static final long serialVersionUID = -2817409327745164093L;

	public long account_id;
	public String name;
	public String photo_path;
	public long long_no;
	public boolean online;
	public int account_type;
	/** 0 none, 1 following or pending, 2 friend */
	public int relationship;
	public boolean delete;
	public String name_pinyin;
}
