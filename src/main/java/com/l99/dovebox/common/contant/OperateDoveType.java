/*
 * String keys paired with int operation codes for replying to a post, replying to a comment, or
 * reposting, plus keys for a target's avatar, name and title and for a comment id.
 */
package com.l99.dovebox.common.contant;

/**
 * 回复梦想里面评论类型
 */
public class OperateDoveType {
	public final static String OPERATE_REPLY_COMMENT_TYPE = "operate_dove_reply_comment_type";
	
	//回复梦想里面指定的评论类型
	public final static int REPLY_COMMENT = 20;
	
	//点击回复分享的内容，所有的回复点评都定义在REPLY
	public final static String OPERATE_TYPE = "operate_dove_type";
	//点击回复
	public final static int REPLY = 0;
	//点击通知回复分享内容的照片，头像和标题
	public final static String TARGET_AVATAR = "target_avatar";
	public final static String TARGET_NAME = "target_name";
	public final static String TARGET_TITLE = "target_title";
	
	public final static String OPERATE_REDOVE_TYPE = "operate_dove_redove_type";
	//点击转发到家园
	public final static int REDOVE = 10;
	
	public final static String OPERATE_REPLY_TYPE = "operate_dove_reply_type";
	//点击分享内容中点评内容一标记
	public final static String COMMENT_ID = "comment_id";
}
