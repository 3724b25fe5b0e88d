package com.l99.dovebox.common.contant;

/**
 * 用户状态
 * */
public class UserStatus {

	/** 黑名单 **/
	public static final int BLACKLIST = 1;

	/** 未激活 **/
	public static final int NONACTIVATED = 2;

	/** 正常 **/
	public static final int NORMAL = 4;
}
