package com.l99.dovebox.common.contant;

/**
 * TEXT, PHOTO, PHOTOARRAY, VIDEO and MUSIC use DashboardType's codes 10, 20, 21, 30 and 40.
 */
public class NotifyType {
	//梦想回复
	public final static int REPLY = 0;
	//梦想转载
	public final static int RECOMMENT = 1;
	//梦想文本
	public final static int TEXT = 10;
	//梦想图片
	public final static int PHOTO = 20;
	//梦想图片组
	public final static int PHOTOARRAY = 21;
	//梦想视频
	public final static int VIDEO = 30;
	//梦想音乐
	public final static int MUSIC = 40;
	//被@
	public final static int AT = 400;
}
