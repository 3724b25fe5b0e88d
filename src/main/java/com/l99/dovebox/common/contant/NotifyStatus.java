/*
 * Integer status codes for notifications: reply, reblog reply, reblog, like and post.
 */
package com.l99.dovebox.common.contant;

public final class NotifyStatus {
	// 默认对梦想回复
	public static final int REPLY = 0;
	// 转发回复
	public static final int RECOMMENT = 1;
	// 转发
	public static final int REBLOG = 11;
	// 点赞
	public static final int LIKE = 12;

	// 发布梦想
	public static final int POST = 10;
}
