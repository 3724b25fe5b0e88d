package com.l99.dovebox.business.chat.utils;

import com.l99.base.BaseApplication;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 聊天文件（图片、语音、视频）下载用的 HTTP 工具。
 */
public class HttpUtils {

	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;

	/**
	 * 请求 url，返回响应体；非 2xx 抛 IOException。method 为 METHOD_GET 时 params 拼进查询串，否则 POST 表单。
	 */
	public static HttpEntity getEntity(String url, List<NameValuePair> params, int method) throws IOException {
		// 设置了 l99.server（如 127.0.0.1:8099）时，换掉 url 的协议和主机，路径不变
		String server = BaseApplication.getServer();
		if (server != null && url.indexOf("://") > 0) {
			int path = url.indexOf('/', url.indexOf("://") + 3);
			url = "http://" + server + (path < 0 ? "/" : url.substring(path));
		}
		HttpUriRequest request;
		if (method == METHOD_GET) {
			if (params != null && !params.isEmpty())
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params, "UTF-8");
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			if (params != null)
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		}
		HttpResponse response = new DefaultHttpClient().execute(request);
		int code = response.getStatusLine().getStatusCode();
		if (code < 200 || code >= 300)
			throw new IOException("HTTP " + code + " " + url);
		return response.getEntity();
	}

	public static InputStream getSTStream(HttpEntity entity) throws IOException {
		return entity.getContent();
	}
}
