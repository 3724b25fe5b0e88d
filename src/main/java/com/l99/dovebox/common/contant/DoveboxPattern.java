/*
 * Holds regular-expression strings only, for checking picture file names, numeric ids and id
 * lists, nicknames, names, tags, phone numbers, passwords, emails, domains, birthdays and embed
 * markup.
 */
package com.l99.dovebox.common.contant;

/**
 * 常见的正则表达式
 */
public final class DoveboxPattern {

	/**
	 * 图片
	 */
	public static final String PICTURE_REG = ".+?\\.(gif|jpg|jpeg|bmp|png|ico|jpe|jfif)";
	/**
	 * Narrower than PICTURE_REG, with four extensions; matching is case-sensitive unless flags are
	 * added, so ".JPG" fails.
	 */
	public static final String PICTURE_REG2 = ".+?\\.(gif|jpg|jpeg|png)";
	// 长号 3~10位
	public static final String LONGNO_REG = "(\\d){3,10}";

	// 逗号分隔的id列表
	public static final String IDARRAY_REG = "(^([\\d]+[,])*[\\d]+$)";

	// 昵称：字母1~12位或字母汉字1~6位
	public static final String NICKNAME_REG = "(^[a-zA-Z]{1,12}$)|(^[a-zA-Z\u4e00-\u9fa5]{1,6}$)";

	// 机构名2~64位
	public static final String COMPANY_REG = "(^([\\w\u4e00-\u9fa5\\-\\(\\)\\[\\]\\.\u3010\u3011\uff08\uff09\uff1a:]+?( ?)){2,64}$)";

	// 姓名2~64位
	public static final String NAME_REG = "(^([\\w\u4e00-\u9fa5\\-\\(\\)\\[\\]\\.\u3010\u3011\uff08\uff09\uff1a:]+?( ?)){2,64}$)";

	// 机构名中的任一项：字母和数字和 ()[]-.【】：:()
	public static final String NAME_FILTER_REG = "([\\w\u4e00-\u9fa5\\-\\(\\)\\[\\]\\.\u3010\u3011\uff08\uff09\uff1a:]+?( ?))";

	// 公告中的文本链接
	public static final String NETURL_REG = "([http|HTTP]://)?\\w.*\\.[\\S]*";

	// 标签 1~64位
	public static final String TAG_REG = "(^[\\w\u4e00-\u9fa5\\s]{1,64}$)";

	// 手机号
	public static final String MOBILE_REG = "(^[1][3-8]\\d{9}$)";
	/**
	 * [1-] accepts a 1 or a hyphen and then ten digits, so "13812345678" passes as any 11-digit
	 * string starting with 1 does.
	 */
	public static final String MOBILE_ALL_REG = "(^[1-]\\d{10}$)"; // 不管手机号合法与否，先过这关再说

	// 密码 6~64位
	public static final String PASSWORD_REG = "(^[a-zA-Z0-9~!@#$%&*_+-]{6,64}$)";

	// 邮箱地址
	public static final String EMAIL_REG = "^(([A-Za-z0-9]+_+-+)|([A-Za-z0-9]+\\-+)|([A-Za-z0-9]+\\.+)|([A-Za-z0-9]+\\++)|([A-Za-z0-9]+\\_+))*[A-Za-z0-9]+@((\\w+\\-+)|(\\w+\\.))*\\w{1,63}\\.[a-zA-Z]{2,6}$";

	// 域名 进行截取字符串后获取
	public static final String DOMAIN_REG = "^([0-9a-zA-Z]+){3,}";
	public static final String DOMAIN_REG2 = "(\\d)+";

	// 出生日期
	public static final String BIRTHDAY_REG_1 = "(^[1-2]{1}\\d{3}-[0-1]?\\d{1}-[0-3]?\\d{1}$)";
	/**
	 * Month-day without a year, such as "3-15" or "03-15"; the digit classes only bound the month
	 * to 0–19 and the day to 0–39.
	 */
	public static final String BIRTHDAY_REG_2 = "(^[0-1]?\\d{1}-[0-3]?\\d{1}$)";

	/**
	 * Matches a whole object element lazily, or a lone opening object or embed tag; without
	 * DOTALL, "." stops at newlines.
	 */
	public static final String EMBED_REG ="(<object.*?>.*?</object>|<object.*?>|<embed.*?>)";
}
