package com.l99.dovebox.common.WXShare;

import com.l99.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享用的小工具。
 */
public class Util {

	/** 下载 url 的全部字节（分享缩略图）；失败返回 null */
	public static byte[] getHtmlByteArray(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			Log.e("l99", "getHtmlByteArray failed: " + url + " " + e);
			return null;
		}
	}
}
