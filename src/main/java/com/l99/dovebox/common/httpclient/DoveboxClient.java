/*
 * Sends API calls to the Dovebox server and turns the JSON replies into response objects. The
 * static requestSync, requestSync4NoParse and uploadSync entry points each get the single client
 * instance, build an inner task bound to it and start the task with the caller's parameter list.
 * Each task's run goes through the overridden request or upload, which append the common
 * parameters. Requests also pass through basicAuth, which adds an encrypted Basic header for the
 * current user, and through getCache, which chooses between the network and DoveCache.
 * DoveboxApp.mNetState, DoveboxApp.isUp and the static listener are state shared by every task, so
 * each call made later changes what earlier tasks see.
 */
package com.l99.dovebox.common.httpclient;

import android.app.Activity;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.l99.base.BaseApplication;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.client.ErrorResponse;
import com.l99.client.HttpClient;
import com.l99.client.IApi;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.data.dto.Response4NoParse;
import com.l99.encryption.Cipher;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.SystemSupport;
import com.l99.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DoveboxClient extends HttpClient {

	/**
	 * CLIENT, VERSION and FORMAT are added to every outgoing parameter list by addCommParam.
	 * VERSION is also sealed into the encrypted password in basicAuth, so changing it changes the
	 * credentials sent.
	 */
	public static final String CLIENT = "key:CLIENT_KEY_PLACEHOLDER";
	public static final String VERSION = "2.2";
	public static final String FORMAT = "json";
	/**
	 * Only used as the key for mCipher in the constructor. Changing it changes every encrypted
	 * username and password that basicAuth sends.
	 */
	public static final String AUTH_ENCRYPT_KEY ="AUTH_ENCRYPT_KEY_PLACEHOLDER";
	private DoveboxApp mApp;
	private Cipher mCipher;
	private static DoveboxClient s_instance = null;

	/**
	 * Held statically and overwritten by every requestSync call, so it belongs to the most recent
	 * caller, not to a particular task. basicAuth calls it when the stored user lacks a number or
	 * password. The uploadSync methods never set it, so an upload uses whatever listener was set
	 * last.
	 */
	private static IUnnetListener myListener;
	public static void setMyListener(IUnnetListener myListener) {
		
		DoveboxClient.myListener = myListener;
	}


	/**
	 * Reached only through getInstance. The limits it sets go on s_http, the HTTP client inherited
	 * from HttpClient, so they hold for all tasks.
	 */
	private DoveboxClient(DoveboxApp app) {
		mApp = app;
		mCipher = new Cipher(AUTH_ENCRYPT_KEY);
		s_http.setMaximumConnections(15);
		s_http.setConnectionTimeout(20000);
	}
	
	/**
	 * Creates the client on the first call only; on later calls the app argument is ignored and
	 * the first app's user is still used.
	 */
	public static DoveboxClient getInstance(DoveboxApp app){
		if (s_instance == null) {
			s_instance = new DoveboxClient(app);
		}
		return s_instance;
	}

	// 异步请求，使用自定义的或者默认的错误处理。
	public static DoveboxHttpTask requestSync(Activity context,IUnnetListener listener,int api,
			ApiResponseHandler<? extends ErrorResponse> handler,List<ApiParam<?>> params) {
		
		// 无网络。
		if (context == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
			// A null return means no task was started, either for a null activity or an UNKOWN
			// network state; callers must check for null before using the task.
			return null;
		}
		// The listener is stored before the task runs, so a request started after this one
		// replaces it, even if this task is still running.
		setMyListener(listener);
		DoveboxClient c = DoveboxClient.getInstance((DoveboxApp) context
				.getApplication());

		// The task is an inner class, so it is created through the instance c; its run and
		// parseResponse then use c's request, cipher and app.
		DoveboxHttpTask task = c.new DoveboxHttpTask(context, api, handler);
		task.execute(params);
		return task;
	}
	
	// 异步请求，使用自定义的或者默认的错误处理。
		public static DoveboxHttpTask4NoParse requestSync4NoParse(Activity context,IUnnetListener listener,int api,
				ApiResponseHandler<? extends ErrorResponse> handler,List<ApiParam<?>> params) {
			
			// 无网络。
			if (context == null
					|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
				return null;
			}
			setMyListener(listener);
			DoveboxClient c = DoveboxClient.getInstance((DoveboxApp) context
					.getApplication());

			// Same flow as requestSync, but the task gives back a Response4NoParse holding the raw
			// JSON object instead of a Gson-mapped Response.
			DoveboxHttpTask4NoParse task = c.new DoveboxHttpTask4NoParse(context, api, handler);
			task.execute(params);
			return task;
		}

	// 异步请求，使用自定义的或者默认的错误处理。
	public static DoveboxHttpTask requestSync(Activity context,IUnnetListener listener,int api,
			ApiResponseHandler<? extends ErrorResponse> handler,List<ApiParam<?>> params, boolean isProcessError) {
		
		// 无网络。
		if (context == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
			return null;
		}
		setMyListener(listener);
		DoveboxClient c = DoveboxClient.getInstance((DoveboxApp) context
				.getApplication());

		DoveboxHttpTask task = c.new DoveboxHttpTask(context, api, handler, isProcessError);
		task.execute(params);
		return task;
	}

	// 异步请求，使用自定义的或者默认的错误处理。
	public static DoveboxHttpTask requestSync(Activity context,IUnnetListener listener,int api,
			ApiResponseHandler<? extends ErrorResponse> handler,List<ApiParam<?>> params, boolean isProcessError, String processMsg) {
		
		// 无网络。
		if (context == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
			return null;
		}
		setMyListener(listener);
		DoveboxClient c = DoveboxClient.getInstance((DoveboxApp) context
				.getApplication());

		DoveboxHttpTask task = c.new DoveboxHttpTask(context, api, handler, isProcessError, processMsg);
		task.execute(params);
		return task;
	}
	
	// 异步请求，使用自定义的或者默认的错误处理。
		public static DoveboxHttpTask requestSync(Activity context,IUnnetListener listener,int api,
				ApiResponseHandler<? extends ErrorResponse> handler,List<ApiParam<?>> params, boolean isProcessError, String processMsg, boolean canceledOnTouchOutSide) {
			
			// 无网络。
			if (context == null
					|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
				return null;
			}
			setMyListener(listener);
			DoveboxClient c = DoveboxClient.getInstance((DoveboxApp) context
					.getApplication());

			DoveboxHttpTask task = c.new DoveboxHttpTask(context, api, handler, isProcessError, processMsg, canceledOnTouchOutSide);
			task.execute(params);
			return task;
		}


	/**
	 * Unlike requestSync, this does not touch the static listener; fileKey is the form field name
	 * and filePath the local file to send.
	 */
	public static DoveboxHttpUploadTask uploadSync(Activity context,int api,
			ApiResponseHandler<? extends ErrorResponse> handler,List<ApiParam<?>> params, String fileKey, String filePath) {
		
		// 无网络。
		if (context == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
			return null;
		}
		DoveboxClient c = DoveboxClient.getInstance((DoveboxApp) context
				.getApplication());
		DoveboxHttpUploadTask task = c.new DoveboxHttpUploadTask(context, api,
				handler, fileKey, filePath);
		task.execute(params);
		return task;
	}
	
	public static DoveboxHttpUploadTask uploadSync(Activity context,int api,
			ApiResponseHandler<? extends ErrorResponse> handler,List<ApiParam<?>> params, String fileKey, String filePath, boolean isProcessError) {
		
		// 无网络。
		if (context == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
			return null;
		}
		DoveboxClient c = DoveboxClient.getInstance((DoveboxApp) context
				.getApplication());
		DoveboxHttpUploadTask task = c.new DoveboxHttpUploadTask(context, api,
				handler, fileKey, filePath, isProcessError);
		task.execute(params);
		return task;
	}
	
	public static DoveboxHttpUploadTask uploadSync(Activity context,int api,
			ApiResponseHandler<? extends ErrorResponse> handler,List<ApiParam<?>> params, String fileKey, String filePath, boolean isProcessError, String msg) {
		
		// 无网络。
		if (context == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
			return null;
		}
		DoveboxClient c = DoveboxClient.getInstance((DoveboxApp) context
				.getApplication());
		DoveboxHttpUploadTask task = c.new DoveboxHttpUploadTask(context, api,
				handler, fileKey, filePath, isProcessError, msg);
		task.execute(params);
		return task;
	}
	
	/**
	 * Sends two files in one request, each under its own form key; all other overloads send at
	 * most one.
	 */
	public static DoveboxHttpUploadTasks uploadSync(Activity context,int api,
			ApiResponseHandler<? extends ErrorResponse> handler,List<ApiParam<?>> params, String fileKey1, String filePath1, String fileKey2, String filePath2, boolean isProcessError, String msg) {
		
		// 无网络。
		if (context == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
			return null;
		}
		DoveboxClient c = DoveboxClient.getInstance((DoveboxApp) context
				.getApplication());
		DoveboxHttpUploadTasks task = c.new DoveboxHttpUploadTasks(context, api,
				handler, fileKey1, filePath1, fileKey2, filePath2, isProcessError, msg);
		task.execute(params);
		return task;
	}

	// DoveboxHttpTask 方式处理
	class DoveboxHttpTask4NoParse extends DoveboxHttpTaskError<ErrorResponse> {

		public DoveboxHttpTask4NoParse(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler, boolean isProcessError) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler, isProcessError);
		}
		
		public DoveboxHttpTask4NoParse(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler, boolean isProcessError, String message) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler, isProcessError, message);
		}
		
		public DoveboxHttpTask4NoParse(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler, boolean isProcessError, String message, boolean canceledOnTouchOutSide) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler, isProcessError, message, canceledOnTouchOutSide);
		}
		

		public DoveboxHttpTask4NoParse(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler);
		}

		/**
		 * Makes the request, then, for a cacheable API, stores a 200 reply's body in DoveCache
		 * under the full URL with its query string. getCache reads that same URL later, so the key
		 * must be built with the same parameters.
		 */
		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... params)
				throws Exception {
			IgnitedHttpResponse result = null;
			boolean cache = false;
			try {
				// request passes params[0] to addCommParam, which adds the four common parameters
				// to this same list when it is not null. The cache URL below therefore already
				// carries them without adding them again.
				result = request(mApi, params[0], cache, null);
				if (getApi().isCache(mApi)) {
					String strApi = getApi().url(mApi);

					Log.i("L99", "url =" + mApi);
					StringBuilder buffer = new StringBuilder(strApi);

					// When params[0] was null, addCommParam worked on a new list and params[0]
					// stayed null. The four common parameters are rebuilt here so the cache key
					// matches the URL sent, for example
					// url?machine_code=...&client=...&version=2.2&format=json.
					if (params[0] == null) {
						// 补全公共参数，用于拼接缓存 URL。
						params[0] = new ArrayList<ApiParam<?>>(4);
						params[0].add(new ApiParam<String>("machine_code",
								BaseApplication.getDeviceId_2()));
						params[0]
								.add(new ApiParam<String>("client", CLIENT));
						params[0].add(new ApiParam<String>("version", VERSION));
						params[0].add(new ApiParam<String>("format", FORMAT));
					}

					// URLEncodedUtils.format joins the pairs in list order as name=value separated
					// by '&', UTF-8 encoded. A different parameter order gives a different cache
					// key.
					if (params[0] != null && !params[0].isEmpty()) {
						buffer.append("?").append(
								URLEncodedUtils.format(params[0], "UTF-8"));
					}
					String url = buffer.toString();

					// Only 200 replies are cached. A null result, for example after request
					// returned null for an UNKOWN network state, skips caching.
					if ((result != null) && 200 == result.getStatusCode()) {
						DoveCache.putCache(mApi, url,
								result.getResponseBodyAsString());
					}
				}
			} catch (final Exception e) {
				// Every exception in the request or caching step is printed and swallowed, so the
				// caller gets null, or the result already received if caching failed.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected ErrorResponse parseResponse(String str) {
			Response4NoParse r = null;
			try {
				JSONObject jo = new JSONObject(str);
				int code = Integer.parseInt(jo.getString("code"));
				int status = Integer.parseInt(jo.getString("status"));
				
				// The message is left empty and the whole JSON object is kept, so handlers read
				// any other fields from it themselves.
				r = new Response4NoParse(code, "", status, jo);
			} catch (final JsonSyntaxException e) {
				r = null;
				e.printStackTrace();
			} catch (JSONException e) {
				r = null;
				e.printStackTrace();
			}
			return r;
		}
	}
	
	
	// DoveboxHttpTask 方式处理
	public class DoveboxHttpTask extends DoveboxHttpTaskError<ErrorResponse> {

		public DoveboxHttpTask(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler, boolean isProcessError) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler, isProcessError);
		}
		
		public DoveboxHttpTask(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler, boolean isProcessError, String message) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler, isProcessError, message);
		}
		
		public DoveboxHttpTask(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler, boolean isProcessError, String message, boolean canceledOnTouchOutSide) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler, isProcessError, message, canceledOnTouchOutSide);
		}
		

		public DoveboxHttpTask(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler);
		}

		/**
		 * Same request and cache flow as DoveboxHttpTask4NoParse.run; only parseResponse differs.
		 */
		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... params)
				throws Exception {
			IgnitedHttpResponse result = null;
			boolean cache = false;
			try {
				result = request(mApi, params[0], cache, null);
				if (getApi().isCache(mApi)) {
					String strApi = getApi().url(mApi);

					Log.i("L99", "url =" + mApi);
					StringBuilder buffer = new StringBuilder(strApi);

					if (params[0] == null) {
						// 补全公共参数，用于拼接缓存 URL。
						params[0] = new ArrayList<ApiParam<?>>(4);
						params[0].add(new ApiParam<String>("machine_code",
								BaseApplication.getDeviceId_2()));
						params[0]
								.add(new ApiParam<String>("client", CLIENT));
						params[0].add(new ApiParam<String>("version", VERSION));
						params[0].add(new ApiParam<String>("format", FORMAT));
					}

					if (params[0] != null && !params[0].isEmpty()) {
						buffer.append("?").append(
								URLEncodedUtils.format(params[0], "UTF-8"));
					}
					String url = buffer.toString();

					if ((result != null) && 200 == result.getStatusCode()) {
						DoveCache.putCache(mApi, url,
								result.getResponseBodyAsString());
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Gson maps the whole body onto Response. Malformed JSON gives null, which the task treats
		 * as a parse failure.
		 */
		@Override
		protected ErrorResponse parseResponse(String str) {
			Response r = null;
			try {
				Gson gson = new Gson();
				r = gson.fromJson(str, Response.class);
			} catch (final JsonSyntaxException e) {
				r = null;
				e.printStackTrace();
			}
			return r;
		}

	}

	// DoveboxHttpTask 上传处理
	public class DoveboxHttpUploadTask extends DoveboxHttpTaskError<ErrorResponse> {
		/**
		 * Local path of the single file to send; key is the form field it goes under.
		 */
		private final String file;
		private final String key;

		public DoveboxHttpUploadTask(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler,
				String key, String filePath, boolean isProcessError) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler, isProcessError);
			this.file = filePath;
			this.key = key;
		}
		
		public DoveboxHttpUploadTask(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler,
				String key, String filePath, boolean isProcessError, String msg) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler, isProcessError, msg);
			this.file = filePath;
			this.key = key;
		}

		public DoveboxHttpUploadTask(Activity context, int api,
				ApiResponseHandler<? extends ErrorResponse> handler,
				String key, String filePath) {
			super(context, api, (ApiResponseHandler<ErrorResponse>) handler);
			this.file = filePath;
			this.key = key;
		}

		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... params)
				throws Exception {
			// Uploads are never cached; the reply is returned as is, or null when upload skipped
			// the call for an UNKOWN network state.
			IgnitedHttpResponse result = upload(mApi, params[0], key, file);
			return result;
		}

		@Override
		protected ErrorResponse parseResponse(String str) {
			Response r = null;
			try {
				Gson gson = new Gson();
				r = gson.fromJson(str, Response.class);
			} catch (final JsonSyntaxException e) {
				r = null;
				e.printStackTrace();
			}
			return r;
		}

	}

	// 同时上传两个文件
		class DoveboxHttpUploadTasks extends DoveboxHttpTaskError<ErrorResponse> {
			private final String file1;
			private final String key1;
			private final String file2;
			private final String key2;
			

			public DoveboxHttpUploadTasks(Activity context, int api,
					ApiResponseHandler<? extends ErrorResponse> handler,
					String key1, String filePath1,String key2, String filePath2, boolean isProcessError, String processMsg) {
				super(context, api, (ApiResponseHandler<ErrorResponse>) handler, isProcessError, processMsg);
				this.file1 = filePath1;
				this.key1 = key1;
				this.file2 = filePath2;
				this.key2 = key2;
			}


			@Override
			public IgnitedHttpResponse run(List<ApiParam<?>>... params)
					throws Exception {
				// Calls the two-file upload override, which adds the common parameters before
				// sending.
				IgnitedHttpResponse result = upload(mApi, params[0], key1, file1, key2, file2);
				return result;
			}

			@Override
			protected ErrorResponse parseResponse(String str) {
				Response r = null;
				try {
					Gson gson = new Gson();
					r = gson.fromJson(str, Response.class);
				} catch (final JsonSyntaxException e) {
					r = null;
					e.printStackTrace();
				}
				return r;
			}
		}
	
	@Override
	public IgnitedHttpResponse request(int api, List<ApiParam<?>> params,
			boolean cache, IgnitedHttpResponse lastResponse)
			throws UnsupportedEncodingException, ConnectException {
		// Checked again here because the network state can change between starting the task and
		// running it in the background.
		if (DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
			return null;
		}
		// addCommParam may change the caller's list, so a list passed in and reused will gain
		// another set of common parameters on each call.
		return super.request(api, addCommParam(params), cache, lastResponse);
	}

	@Override
	public IgnitedHttpResponse upload(int api, List<ApiParam<?>> params,
			String key, String filePath) throws UnsupportedEncodingException,
			ConnectException {
		if (DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
			return null;
		}
		return super.upload(api, addCommParam(params), key, filePath);
	}
	
	@Override
	public IgnitedHttpResponse upload(int api, List<ApiParam<?>> params,
			String key1, String filePath1, String key2, String filePath2) throws UnsupportedEncodingException,
			ConnectException {
		if (DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
			return null;
		}
		// Same rule as the other overrides: no call when the network state is UNKOWN, and the
		// common parameters are appended first.
		return super.upload(api, addCommParam(params), key1, filePath1, key2, filePath2);
	}
	

	/**
	 * Appends rather than replaces, so a list that already has these names gets them twice. A null
	 * list is replaced by a new one of capacity 4, which fits exactly the four parameters added.
	 */
	private List<ApiParam<?>> addCommParam(List<ApiParam<?>> params) {
		if (params == null) {
			params = new ArrayList<ApiParam<?>>(4);
		}
		params.add(new ApiParam<String>("machine_code", BaseApplication.getDeviceId_2()));
		params.add(new ApiParam<String>("client", CLIENT));
		params.add(new ApiParam<String>("version", VERSION));
		params.add(new ApiParam<String>("format", FORMAT));
		return params;
	}

	@Override
	protected IApi getApi() {
		// A new DoveboxApi is built on every call; run calls this up to twice per request, once
		// for isCache and once for url.
		return new DoveboxApi();
	}

	@Override
	protected void basicAuth(AbstractHttpClient httpClient, HttpRequest request, String host,
                             int port) {
		// With no stored user no header is added and the request goes out without credentials.
		UserFull user = mApp.getUser_2();
		if(user!=null){
			// The listener is only told to reload the user; the header below is still built from
			// the current values, for example long_no 0 or a password of "null".
			if((user.long_no == 0 || user.password == null)  && (myListener != null) ){
				myListener.onReloadUser();
			}
			String username = mCipher.encryptToBase64(String.valueOf(user.long_no));
			// The password and VERSION are joined as "password:2.2" before encryption, so the
			// server sees a different credential for each VERSION.
			String password = mCipher.encryptToBase64(String.format("%s:%s",user.password,VERSION));
			// Both halves are Base64 cipher text joined by a colon. UsernamePasswordCredentials
			// splits this string at its first colon, so the username part must not contain one.
			String usernamePassword = String.format("%s:%s", username, password);
			Credentials creds = new UsernamePasswordCredentials(usernamePassword);
			try{
				// BasicScheme turns the credentials into an Authorization header, adding it to the
				// request directly.
				request.addHeader(new BasicScheme().authenticate(creds,request));
			}catch (final AuthenticationException e) {
				e.printStackTrace();
			}
		}
		
	}
	@Override
	protected IgnitedHttpResponse getCache(String url, int api) {
		
		// A URL with start_id, as used for a later page, always goes to the cache branch whatever
		// the other two flags are.
		boolean ref = url.contains("start_id");
		boolean up = DoveboxApp.getInstance().isUp;
		boolean cache = getApi().isCache(api);

		// The cache is skipped only when all three hold. For example, a cacheable first page with
		// isUp true returns null, while the same page with isUp false is read from DoveCache.
		if(!ref && up && cache)
			return null;
		else{
			IgnitedHttpResponse response = DoveCache.getCache(url);
			// isUp is cleared after any cache read, so the next getCache call on a cacheable first
			// page reads the cache again until something sets isUp to true.
			DoveboxApp.getInstance().isUp = false;
			return response;
		}	
	}
}
