package com.l99.dovebox.common.contant;

/**
 * 权限类型
 */
public class PermissionType {
	//保密
	public static final int PRIVATE = 10;
	//好友
	public static final int FRIEND = 20;
	//同乡
	public static final int SPHERE = 30;
	//公开
	public static final int PUBLIC = 40;
	//部分好友--特殊
	public static final int SPECIL = 50;
	//登录密码
	public static final int PASSWORD = 60;
	//黑名单
	public static final int BLACKLIST = 70;
	
}
