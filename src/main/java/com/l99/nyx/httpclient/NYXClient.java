/*
 * Singleton HTTP client for the NYX endpoints: it configures a shared IgnitedHttp, uses NYXApi as
 * its endpoint table, and offers static entry points that wrap each call in an HttpTask tied to an
 * Activity. Every request and upload passes through the overridden request and upload methods,
 * which append device and client parameters before handing off to HttpClient. basicAuth builds a
 * Basic authorization header from the current user's number and an encrypted password. The three
 * inner task classes differ only in which client call run() makes. Each parses the body into
 * NYXResponse with Gson, giving null on malformed JSON.
 */
package com.l99.nyx.httpclient;

import android.app.Activity;

import com.github.ignition.support.http.IgnitedHttp;
import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.l99.base.BaseApplication;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.client.HttpClient;
import com.l99.client.HttpTask;
import com.l99.client.IApi;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.encryption.Cipher;
import com.l99.nyx.data.NYXResponse;
import com.l99.support.SystemSupport;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.AbstractHttpClient;

public class NYXClient extends HttpClient {
	/**
	 * Sent with every call as the version parameter and also mixed into the encrypted password in
	 * basicAuth, so changing it changes both.
	 */
	public static final String VERSION = "1.0";
	public static final String FORMAT = "json";
	/**
	 * Fixed identifier appended to every request and upload as the client parameter.
	 */
	public static final String CLIENT = "key:YOUR_CLIENT_KEY";
	/**
	 * Key given to Cipher to encrypt the password half of the Basic auth credentials.
	 */
	private static final String AUTH_ENCRYPT_KEY = "YOUR_AUTH_ENCRYPT_KEY";
	private Cipher mCipher;
	private DoveboxApp mApp;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static NYXClient s_instance = null;

	/**
	 * Gzip, a 20000 ms socket timeout and a UTF-8 content charset apply to every call through this
	 * client. The connection limit is set twice, and the later value of 15 is the one that stays.
	 */
	private NYXClient(DoveboxApp app) {
		mApp = app;
		mCipher = new Cipher(AUTH_ENCRYPT_KEY);
		s_http = new IgnitedHttp("com.l99.Dovebox/Android/Ignition");
		s_http.setGzipEncodingEnabled(true);
		s_http.setMaximumConnections(5);
		s_http.setSocketTimeout(20000);
		s_http.getHttpClient().getParams()
				.setParameter("http.protocol.content-charset", "UTF-8");

		s_api = getApi();
		s_http.setMaximumConnections(15);
	}

	/**
	 * Later calls ignore their app argument and return the instance built on the first call.
	 */
	public static NYXClient getInstance(DoveboxApp app) {
		if (s_instance == null) {
			s_instance = new NYXClient(app);
		}
		return s_instance;
	}

	/**
	 * 同步客户端请求接口（需携带错误处理handler）
	 */
	public static NYXHttpTask requestSync(Activity activity, int api,
			ApiResponseHandler<NYXResponse> responseHandler,
			List<ApiParam<?>> params) {
		// Returns null without sending anything when there is no Activity or the network state is
		// UNKOWN, so callers must check the result for null.
		if (activity == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN)
			return null;

		// The Activity's Application is cast to DoveboxApp, so the cast throws if the application
		// class is anything else.
		NYXClient client = NYXClient.getInstance((DoveboxApp) activity
				.getApplication());
		// The task is built as an inner instance of this client, so its run() calls this client's
		// overridden request.
		NYXHttpTask nyxTask = client.new NYXHttpTask(activity, api,
				responseHandler);
		// The list becomes the single varargs element, which run() reads as params[0].
		nyxTask.execute(params);

		return nyxTask;
	}

	/**
	 * 同步客户端请求接口（需携带错误处理handler）
	 */
	public static NYXHttpTask requestSync(Activity activity, int api,
			ApiResponseHandler<NYXResponse> responseHandler,
			List<ApiParam<?>> params, String progressMessage) {
		if (activity == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN)
			return null;

		NYXClient client = NYXClient.getInstance((DoveboxApp) activity
				.getApplication());
		// Same as the overload above, except that the task also receives a progress message.
		NYXHttpTask nyxTask = client.new NYXHttpTask(activity, api,
				responseHandler, progressMessage);
		nyxTask.execute(params);

		return nyxTask;
	}

	/**
	 * 同步客户端上传接口（需携带错误处理handler）
	 */
	public static NYXHttpUploadTask uploadSync(Activity activity, int api,
			ApiResponseHandler<NYXResponse> responseHandler,
			List<ApiParam<?>> params, String key, String file) {
		if (activity == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN)
			return null;

		NYXClient client = NYXClient.getInstance((DoveboxApp) activity
				.getApplication());
		// key is the form field name under which the file at path file is uploaded.
		NYXHttpUploadTask nyxTask = client.new NYXHttpUploadTask(activity, api,
				responseHandler, key, file);
		nyxTask.execute(params);

		return nyxTask;
	}

	public static NYXHttpUploadTask uploadSync(Activity activity, int api,
			ApiResponseHandler<NYXResponse> responseHandler,
			List<ApiParam<?>> params, String key, String file,
			String progressMessage) {
		if (activity == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN)
			return null;

		NYXClient client = NYXClient.getInstance((DoveboxApp) activity
				.getApplication());
		NYXHttpUploadTask nyxTask = client.new NYXHttpUploadTask(activity, api,
				responseHandler, key, file, progressMessage);
		nyxTask.execute(params);

		return nyxTask;
	}

	public static NYXHttpUploadTasks uploadSync(Activity activity, int api,
			ApiResponseHandler<NYXResponse> responseHandler,
			List<ApiParam<?>> params, String key1, String file1, String key2,
			String file2, String progressMessage) {
		if (activity == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN)
			return null;

		NYXClient client = NYXClient.getInstance((DoveboxApp) activity
				.getApplication());
		// Two key and file pairs go out in one upload: key1 with file1, then key2 with file2.
		NYXHttpUploadTasks nyxTasks = client.new NYXHttpUploadTasks(activity,
				api, responseHandler, key1, file1, key2, file2, progressMessage);
		nyxTasks.execute(params);

		return nyxTasks;
	}

	public static NYXHttpUploadTasks uploadSync(Activity activity, int api,
			ApiResponseHandler<NYXResponse> responseHandler,
			List<ApiParam<?>> params, String key1, String file1, String key2,
			String file2) {
		if (activity == null
				|| DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN)
			return null;

		NYXClient client = NYXClient.getInstance((DoveboxApp) activity
				.getApplication());
		NYXHttpUploadTasks nyxTasks = client.new NYXHttpUploadTasks(activity,
				api, responseHandler, key1, file1, key2, file2);
		nyxTasks.execute(params);

		return nyxTasks;
	}

	@Override
	public IgnitedHttpResponse request(int api, List<ApiParam<?>> params)
			throws UnsupportedEncodingException, ConnectException {
		// A null list is replaced so the common parameters can still be added. A non-null list is
		// changed in place, so passing the same list to a second call would send these four
		// parameters twice.
		if (params == null) {
			params = new ArrayList<ApiParam<?>>(4);
		}
		// machine_code, client, version and format are added after the caller's own parameters;
		// with a null input, the new list's capacity of 4 holds exactly these four.
		params.add(new ApiParam<String>("machine_code", BaseApplication.getDeviceId_2()));
		params.add(new ApiParam<String>("client", NYXClient.CLIENT));
		params.add(new ApiParam<String>("version", NYXClient.VERSION));
		params.add(new ApiParam<String>("format", NYXClient.FORMAT));
		return super.request(api, params);
	}

	/**
	 * Adds the same four common parameters as request() before a single-file upload.
	 */
	@Override
	public IgnitedHttpResponse upload(int api, List<ApiParam<?>> params,
			String key, String file) throws UnsupportedEncodingException,
			ConnectException {
		if (params == null) {
			params = new ArrayList<ApiParam<?>>(4);
		}
		params.add(new ApiParam<String>("machine_code", BaseApplication.getDeviceId_2()));
		params.add(new ApiParam<String>("client", NYXClient.CLIENT));
		params.add(new ApiParam<String>("version", NYXClient.VERSION));
		params.add(new ApiParam<String>("format", NYXClient.FORMAT));
		return super.upload(api, params, key, file);
	}

	/**
	 * Adds the same four common parameters as request() before a two-file upload.
	 */
	@Override
	public IgnitedHttpResponse upload(int api, List<ApiParam<?>> params,
			String key1, String file1, String key2, String file2)
			throws UnsupportedEncodingException, ConnectException {
		if (params == null) {
			params = new ArrayList<ApiParam<?>>(4);
		}
		params.add(new ApiParam<String>("machine_code", BaseApplication.getDeviceId_2()));
		params.add(new ApiParam<String>("client", NYXClient.CLIENT));
		params.add(new ApiParam<String>("version", NYXClient.VERSION));
		params.add(new ApiParam<String>("format", NYXClient.FORMAT));
		return super.upload(api, params, key1, file1, key2, file2);
	}

	/**
	 * Called from the constructor to fill s_api, which makes NYXApi the endpoint table that
	 * HttpClient consults.
	 */
	@Override
	protected IApi getApi() {
		return new NYXApi();
	}

	/**
	 * For long_no 123 and password "pw", Cipher encrypts "pw:1.0" to Base64 text E. The
	 * credentials become "123:E", which BasicScheme encodes into the Authorization header.
	 */
	@Override
	protected void basicAuth(AbstractHttpClient client, HttpRequest request,
			String host, int port) {
		// The user is read again on every call, so a change of login takes effect on the next
		// request.
		UserFull user = ((DoveboxApp) mApp).getUser_2();
		String username = String.valueOf(user.long_no);
		String password = mCipher.encryptToBase64(String.format("%s:%s",
				user.password, NYXClient.VERSION));
		String usernamePassword = String.format("%s:%s", username, password);

		Credentials creds = new UsernamePasswordCredentials(usernamePassword);
		try {
			request.addHeader(new BasicScheme().authenticate(creds, request));
		} catch (AuthenticationException e) {
			// The failure is only printed, and the request goes on without an Authorization
			// header.
			e.printStackTrace();
		}
	}

	/**
	 * Always a miss, so no response is ever served from cache.
	 */
	@Override
	protected IgnitedHttpResponse getCache(String url, int api) {
		return null;
	}

	/**
	 * Plain request task; run() goes through the outer client, so the common parameters are added.
	 */
	public class NYXHttpTask extends HttpTask<NYXResponse> {

		public NYXHttpTask(Activity activity, int api,
				ApiResponseHandler<NYXResponse> responseHandler, String progressMessage) {
			super(activity, api, responseHandler, progressMessage);
		}

		public NYXHttpTask(Activity activity, int api,
				ApiResponseHandler<NYXResponse> responseHandler) {
			super(activity, api, responseHandler);
		}

		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... params)
				throws Exception {
			// Only the first list is used; the static entry points always pass exactly one.
			IgnitedHttpResponse result = NYXClient.this.request(mApi, params[0]);
			return result;
		}

		/**
		 * Returns null when the body is not valid JSON for NYXResponse; the exception is only
		 * printed.
		 */
		@Override
		protected NYXResponse parseResponse(String str) {
			NYXResponse nyx = null;
			try {
				nyx = new Gson().fromJson(str, NYXResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return nyx;
		}

	}

	/**
	 * Single-file upload task that holds the form field name and the file path for the whole run.
	 */
	public class NYXHttpUploadTask extends HttpTask<NYXResponse> {
		private final String file;
		private final String key;

		public NYXHttpUploadTask(Activity activity, int api,
				ApiResponseHandler<NYXResponse> responseHandler, String key,
				String file) {
			super(activity, api, responseHandler);
			this.file = file;
			this.key = key;
		}

		public NYXHttpUploadTask(Activity activity, int api,
				ApiResponseHandler<NYXResponse> responseHandler, String key,
				String file, String progressMessage) {
			super(activity, api, responseHandler, progressMessage);
			this.file = file;
			this.key = key;
		}

		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... params)
				throws Exception {
			// Goes through the overridden upload, so the common parameters are added before the
			// multipart request.
			IgnitedHttpResponse result = NYXClient.this.upload(mApi, params[0], key, file);
			return result;
		}

		@Override
		protected NYXResponse parseResponse(String str) {
			NYXResponse nyx = null;
			try {
				nyx = new Gson().fromJson(str, NYXResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return nyx;
		}

	}

	/**
	 * Two-file upload task; the pairs key1/file1 and key2/file2 are passed to upload in that
	 * order.
	 */
	public class NYXHttpUploadTasks extends HttpTask<NYXResponse> {
		private final String file1;
		private final String key1;
		private final String file2;
		private final String key2;

		public NYXHttpUploadTasks(Activity activity, int api,
				ApiResponseHandler<NYXResponse> responseHandler, String key1,
				String file1, String key2, String file2, String progressMessage) {
			super(activity, api, responseHandler, progressMessage);
			this.file1 = file1;
			this.key1 = key1;
			this.file2 = file2;
			this.key2 = key2;
		}

		public NYXHttpUploadTasks(Activity activity, int api,
				ApiResponseHandler<NYXResponse> responseHandler, String key1,
				String file1, String key2, String file2) {
			super(activity, api, responseHandler);
			this.file1 = file1;
			this.key1 = key1;
			this.file2 = file2;
			this.key2 = key2;
		}

		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... params)
				throws Exception {
			// Only the first parameter list is used, the same as in the other two tasks.
			IgnitedHttpResponse result = NYXClient.this.upload(mApi, params[0], key1, file1,
					key2, file2);
			return result;
		}

		@Override
		protected NYXResponse parseResponse(String str) {
			NYXResponse nyx = null;
			try {
				nyx = new Gson().fromJson(str, NYXResponse.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return nyx;
		}

	}

}
