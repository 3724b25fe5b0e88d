package com.l99.dovebox.common.contant;

/**
 * 多媒体类型
 */
public class MediaType {
	//图片
	public static final int IMAGE = 1;
	//视频
	public static final int VIDEO = 2;
	//音频
	public static final int AUDIO = 3;
}
