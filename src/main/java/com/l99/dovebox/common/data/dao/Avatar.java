/*
 * Serializable record for one skin item: ids, image path, creation time, current and old price,
 * flags for bought, marked, forced and liked, and a comment count. Every field is final and set
 * once by the constructor, so instances never change after they are built.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

/**
 * 皮肤
 */
public class Avatar implements Serializable {

	/**
	 * Fixed version id; changing it makes streams written with the earlier value fail to load.
	 */
	private static final long serialVersionUID = 1415805948450184664L;

	public final long avatars_id;
	public final long account_id;
	public final String avatars_path;
	public final String create_time;
	public final float price;
	public final long owner_id;
	/**
	 * 是否购买
	 * */
	public final boolean is_buy;
	public final float old_price;
	/**
	 * 是否打标
	 * */
	public final boolean marking;
	/**
	 * 是否强制
	 * */
	public final boolean ask_flag;
	/**
	 * 是否喜欢
	 * */
	public final boolean is_like;
	/**
	 * 评论数量
	 * */
	public final int notes_num;

	/**
	 * Arguments follow the field declaration order one to one.
	 */
	public Avatar(long avatars_id, long account_id, String avatars_path, String create_time, float price, long owner_id, boolean is_buy, float old_price, boolean marking, boolean ask_flag, boolean is_like, int notes_num) {
		this.avatars_id = avatars_id;
		this.account_id = account_id;
		this.avatars_path = avatars_path;
		this.create_time = create_time;
		this.price = price;
		this.owner_id = owner_id;
		this.is_buy = is_buy;
		this.old_price = old_price;
		this.marking = marking;
		this.ask_flag = ask_flag;
		this.is_like = is_like;
		this.notes_num = notes_num;
	}
}
