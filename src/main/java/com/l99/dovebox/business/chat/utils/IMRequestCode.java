package com.l99.dovebox.business.chat.utils;

/**
 * 在本类设置ChattingActivity的请求代码Request Code
 *
 */
public class IMRequestCode {
	/**拍照请求代码*/
	public static final int REQUEST_CODE_TAKE_PICTURE = 0;
	/**选择图片代码*/
	public static final int REQUEST_CODE_PICK_PICTURE = 1;
	/**录制视频代码*/
	public static final int REQUEST_CODE_TAKE_VIDEO   = 2;
	/**选择视频代码*/
	public static final int REQUEST_CODE_PICK_VIDEO   = 3;
	/**分享名片代码*/
	public static final int REQUEST_CODE_PICK_FRIEND_CARD=4;
	/**分享位置*/
	public static final int REQUEST_CODE_PICK_LOCATION=5;
}
