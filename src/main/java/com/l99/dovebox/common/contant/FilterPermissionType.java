package com.l99.dovebox.common.contant;

/**
 * 筛选的权限类型
 */
public class FilterPermissionType {
	//所有人
	public static final int ALL = 10;
	//仅好友
	public static final int FRIEND = 20;
	//公开
	public static final int PUBLIC = 40;
}
