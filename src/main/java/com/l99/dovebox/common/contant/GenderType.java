package com.l99.dovebox.common.contant;

/**
 * 性别
 */
public class GenderType {
	
	//女
	public static final int FEMALE = 0;
	//男
	public static final int MALE = 1;
	
}
