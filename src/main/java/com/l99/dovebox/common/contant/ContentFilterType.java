package com.l99.dovebox.common.contant;

/**
 * 家园筛选标记
 */
public class ContentFilterType {
	//按时间筛选
	public static final int TIME = 1;
	//按地点筛选
	public static final int LOCATION = 2;
	//用户推荐
	public static final int USERRECOMMAND = 4;
	//好友
	public static final int FOLLOWS = 8;
	//机构会员
	public static final int INSTITUTIONMEMBER = 16;
}
