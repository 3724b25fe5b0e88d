/*
 * Three integer relation codes, numbered 0 to 2.
 */
package com.l99.dovebox.common.contant;

public class Relationship {
	/** 未关注 */
	public static final int NONE = 0;
	/** 已关注 */
	public static final int FOLLOW = 1;
	/** 已添加 */
	public static final int FRIEND = 2;
}
