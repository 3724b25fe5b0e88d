package com.google;

import com.l99.base.BaseApplication;
import android.app.Activity;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.data.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.client.HttpClient;
import com.l99.client.HttpTask;
import com.l99.client.IApi;

import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * 短网址客户端：api 1 把 longUrl 参数换成短网址（Response.id）。结果都交给 handler，失败时 ShareUtil 用长网址。
 */
public class UrlShortenerClient extends HttpClient {

	public static final int SHORTEN = 1;

	private static UrlShortenerClient s_instance = null;

	public static UrlShortenerClient getInstance() {
		if (s_instance == null) {
			s_instance = new UrlShortenerClient();
		}
		return s_instance;
	}

	public static UrlShortenerTask requestSync(Activity activity, int api,
			ApiResponseHandler<Response> handler, List<ApiParam<?>> params) {
		if (activity == null)
			return null;
		UrlShortenerTask task = getInstance().new UrlShortenerTask(activity, api, handler);
		task.execute(params);
		return task;
	}

	@Override
	protected IApi getApi() {
		return new UrlShortenerApi();
	}

	@Override
	protected void basicAuth(AbstractHttpClient client, HttpRequest req, String host, int port) {
	}

	@Override
	protected IgnitedHttpResponse getCache(String url, int api) {
		return null;
	}

	public class UrlShortenerTask extends HttpTask<Response> {

		public UrlShortenerTask(Activity activity, int api, ApiResponseHandler<Response> handler) {
			super(activity, api, handler);
		}

		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... params) throws Exception {
			return UrlShortenerClient.this.request(mApi, params[0]);
		}

		@Override
		protected Response parseResponse(String str) {
			Response response = null;
			try {
				response = new Gson().fromJson(str, Response.class);
				if (response != null && response.error != null)
					response = new Response(response.error);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return response;
		}
	}

	static class UrlShortenerApi implements IApi {
		private static final String HOST = "www.googleapis.com";
		private static final String PATH = "/urlshortener/v1/url";

		@Override
		public String host() {
			return HOST;
		}

		@Override
		public int port() {
			return PORT_HTTPS;
		}

		@Override
		public byte type(int api) {
			return api == SHORTEN ? HTTP_POST : HTTP_UNKNOWN;
		}

		@Override
		public byte auth(int api) {
			return AUTH_NONE;
		}

		@Override
		public String url(int api) {
			// 设置了 l99.server（如 127.0.0.1:8099）时发到它
			String server = BaseApplication.getServer();
			return server != null ? "http://" + server + PATH : "https://" + HOST + PATH;
		}

		@Override
		public boolean isCache(int api) {
			return false;
		}
	}
}
