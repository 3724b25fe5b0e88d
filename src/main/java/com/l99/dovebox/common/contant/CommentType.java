package com.l99.dovebox.common.contant;

/**
 * 评论类型
 */
public class CommentType {
	//对梦想回复的评论
	public static final int REPLY = 0;
	//家园转发的评论
	public static final int RECOMMENT = 1;
	//回复评论的评论
	public static final int REPLY_CHECKIN = 3;
	//信鸽的评论
	public static final int CHECKIN = 2;
	
	/**
	 * 点赞
	 */
	public static final int LIKE = 12;
	
	/**
	 * 转发
	 */
	public static final int REBLOG = 11;
}
