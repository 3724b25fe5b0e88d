package com.l99.dovebox.common.contant;

/**
 * 注册方式
 * */
public class RegisterType {

	/**
	 * 邮箱注册
	 * */
	public static final int EMAIL = 10;

	/**
	 * 手机注册
	 * */
	public static final int PHONE = 20;

	/**
	 * QQ空间
	 * */
	public static final int QQSPACE = 111;

	/**
	 * 腾讯微博
	 * */
	public static final int TENCENTWEIBO = 110;

	/**
	 * 新浪微博
	 * */
	public static final int SINAWEIBO = 120;

	/**
	 * 搜狐微博
	 * */
	public static final int SOHUWEIBO = 130;
}
