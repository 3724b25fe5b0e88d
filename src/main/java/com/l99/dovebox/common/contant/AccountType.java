package com.l99.dovebox.common.contant;

/**
 * 账号类型
 */
public class AccountType {
	//普通账号
	public static final int NORMAL = 0;
	//包酒屋账号
	public static final int WINEHOUSE = 11;
	//裁判团
	public static final int JUDGING = 12;
	//神秘人
	public static final int MYSTERY = 10;
	//机构管理员账号
	public static final int INSTITUTION = 21;
	
	
}
