/*
 * Serializable record for one comment. It holds ids that tie it to its root, parent, reply, reply
 * account and boards, plus the author, location, status and display data. Most fields are final
 * and set only in the constructor. The two users, both text fields and the meta list stay mutable
 * and can be replaced after construction.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.dovebox.base.business.dashboard.dao.Meta;

import java.io.Serializable;
import java.util.List;

/**
 * 评论
 */
public class Comment implements Serializable {
	/**
	 * Fixed version id; changing it makes previously serialized comments fail to load.
	 */
	private static final long serialVersionUID = 5764323929741237508L;

	public final long comment_id;
	public final long root_id;
	public final long account_id;
	public final String image;
	public final String cited_image;
	public final String create_time;
	public final long parent_id;
	public final int num;
	public final int type;
	public final long reply_id;
	public final String ipaddress;
	public final int pos;
	public final String app_url;
	public final long reply_account;
	public final int status;
	public final String source;
	public final long board_id;
	public final double lng;
	public final double lat;
	public final int con_type;
	public final long current_board_id;
	
	public User account;
	public User replies_account;
	public String content;
	public String cited_content;
	public List<Meta> meta;

	/**
	 * board_id is taken as an int and widened to the long field, so values beyond int range cannot
	 * be passed in. The argument order differs from the field order: content and cited_content sit
	 * among the image arguments, and the two users come before current_board_id.
	 */
	public Comment(long comment_id, long root_id, long account_id, String image, String content,
			String cited_image, String cited_content, String create_time, long parent_id,
			int num, int type, long reply_id, String ipaddress, int pos, String app_url,
			long reply_account, int status, String source, int board_id, double lng, double lat,
			int con_type, User account, User replies_account, long current_board_id,
			List<Meta> meta) {
		this.comment_id = comment_id;
		this.root_id = root_id;
		this.account_id = account_id;
		this.image = image;
		this.content = content;
		this.cited_image = cited_image;
		this.cited_content = cited_content;
		this.create_time = create_time;
		this.parent_id = parent_id;
		this.num = num;
		this.type = type;
		this.reply_id = reply_id;
		this.ipaddress = ipaddress;
		this.pos = pos;
		this.app_url = app_url;
		this.reply_account = reply_account;
		this.status = status;
		this.source = source;
		this.board_id = board_id;
		this.lng = lng;
		this.lat = lat;
		this.con_type = con_type;
		this.account = account;
		this.replies_account = replies_account;
		this.current_board_id = current_board_id;
		this.meta = meta;
	}
}
