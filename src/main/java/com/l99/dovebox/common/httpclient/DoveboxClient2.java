/*
 * Wraps the shared HTTP client for the app's API. One lazily created instance adds device id,
 * client key, version and format parameters to each request and upload. Its basicAuth hook builds
 * a Basic authorization header from the logged-in user's encrypted number and password. The static
 * requestSync and uploadSync helpers get that instance through the activity's application, create
 * an inner task bound to it, and execute the task with the caller's parameter list. Each task's
 * run sends its first parameter list to request or to an upload overload, and parseResponse turns
 * the reply body into a Response2 with Gson.
 */
package com.l99.dovebox.common.httpclient;

import android.app.Activity;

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
import com.l99.dovebox.common.data.dto.Response2;
import com.l99.encryption.Cipher;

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

public class DoveboxClient2 extends HttpClient {

	/**
	 * Key given to the Cipher in the constructor; both halves of the Basic credentials are
	 * encrypted with it.
	 */
	public static final String AUTH_ENCRYPT_KEY = "YOUR_AUTH_ENCRYPT_KEY";
	/**
	 * Appended after a colon to the user's password before it is encrypted in basicAuth; the
	 * request parameters carry their own version literal instead.
	 */
	public static final String VERSION = "1.8";
	public static final String FORMAT = "json";
	public static final String CLIENT = "key:" + "YOUR_CLIENT_KEY";

	/**
	 * Application that supplies the logged-in user to basicAuth; it is fixed by the first
	 * getInstance call.
	 */
	private DoveboxApp mApp;
	private Cipher mCipher;

	private static DoveboxClient2 s_instance = null;

	/**
	 * Creates the client on the first call only; later calls return the same instance and ignore
	 * their app argument.
	 */
	public static DoveboxClient2 getInstance(DoveboxApp app) {

		if (null == s_instance) {
			s_instance = new DoveboxClient2(app);
		}

		return s_instance;
	}

	private DoveboxClient2(DoveboxApp app) {
		super();

		mApp = app;
		mCipher = new Cipher(AUTH_ENCRYPT_KEY);
		// Connection limit set on the inherited s_http client when the instance is built.
		s_http.setMaximumConnections(15);
	}

	@Override
	protected IgnitedHttpResponse getCache(String url, int api) {

		return null;
	}

	@Override
	protected IApi getApi() {

		return new DoveboxApi();
	}

	/**
	 * Adds an Authorization header only when a user is logged in; otherwise the request goes out
	 * unchanged.
	 */
	@Override
	protected void basicAuth(AbstractHttpClient client, HttpRequest request,
			String host, int port) {

		UserFull loginedUser = mApp.getUser_2();
		if (null != loginedUser) {
			String username = mCipher.encryptToBase64(String
					.valueOf(loginedUser.long_no));
			// With long_no 12345 and password abc, the user half is the encrypted Base64 of
			// "12345" and the password half is the encrypted Base64 of "abc:1.8".
			String pwdVersion = String.format("%s:%s", loginedUser.password,
					VERSION);
			String password = mCipher.encryptToBase64(pwdVersion);

			// UsernamePasswordCredentials(String) splits this joined string at its colon back into
			// user name and password, and BasicScheme encodes them into the header.
			String uidnVersion = String.format("%s:%s", username, password);
			Credentials creds = new UsernamePasswordCredentials(uidnVersion);

			try {
				request.addHeader(new BasicScheme().authenticate(creds, request));
			} catch (AuthenticationException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IgnitedHttpResponse request(int api, List<ApiParam<?>> params)
			throws UnsupportedEncodingException, ConnectException {

		// A null list is replaced by a new one, but a caller's list is extended in place, so
		// passing the same list twice appends the four fixed parameters again.
		if (null == params)
			params = new ArrayList<ApiParam<?>>(4);
			
		// Device id, client key, version and format are appended after the caller's own
		// parameters, in that order.
		params.add(new ApiParam<String>("machine_code", BaseApplication
				.getDeviceId_2()));

		params.add(new ApiParam<String>("client", "key:YOUR_CLIENT_KEY"));

		params.add(new ApiParam<String>("version", "2.2"));

		params.add(new ApiParam<String>("format", "json"));

		return super.request(api, params);
	}

	@Override
	public IgnitedHttpResponse upload(int api, List<ApiParam<?>> params,
			String key, String file) throws UnsupportedEncodingException,
			ConnectException {

		// Same fixed parameters as request, added before the single file and its form key go to
		// the base upload.
		if (null == params)
			params = new ArrayList<ApiParam<?>>(4);
		params.add(new ApiParam<String> ("machine_code", BaseApplication
				.getDeviceId_2()));

		params.add(new ApiParam<String> ("client", "key:YOUR_CLIENT_KEY"));

		params.add(new ApiParam<String> ("version", "2.2"));

		params.add(new ApiParam<String> ("format", "json"));

		return super.upload(api, params, key, file);
	}

	@Override
	public IgnitedHttpResponse upload(int api, List<ApiParam<?>> params,
			String key1, String file1, String key2, String file2)
			throws UnsupportedEncodingException, ConnectException {
		
		// Two-file variant; the fixed parameters are added the same way before both key/file pairs
		// go to the base upload.
		if (null == params)
			params = new ArrayList<ApiParam<?>>(4);

		params.add(new ApiParam<String> ("machine_code", BaseApplication
				.getDeviceId_2()));

		params.add(new ApiParam<String> ("client", "key:YOUR_CLIENT_KEY"));

		params.add(new ApiParam<String> ("version", "2.2"));

		params.add(new ApiParam<String> ("format", "json"));

		return super.upload(api, params, key1, file1, key2, file2);
	}

	/**
	 * Non-static inner class, because run needs the enclosing client; this is why the static
	 * helpers create it with client.new.
	 */
	public class DoveboxHttpTask extends HttpTask<Response2> {

		public DoveboxHttpTask(Activity activity, int apiName,
				ApiResponseHandler<Response2> handler) {
			super(activity, apiName, handler);
		}

		public DoveboxHttpTask(Activity activity, int apiName,
				ApiResponseHandler<Response2> handler, String message) {
			super(activity, apiName, handler, message);
		}

		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... params)
				throws Exception {

			// Only the first list in params is sent, so calling run with no lists throws
			// ArrayIndexOutOfBoundsException; mApi is the api id given to the constructor.
			IgnitedHttpResponse result = DoveboxClient2.this.request(mApi, params[0]);
			return result;
		}

		@Override
		protected Response2 parseResponse(String jsonData) {
			Response2 response = null;
			try {
				Gson gson = new Gson();
				response = gson.fromJson(jsonData, Response2.class);

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return response;
		}

	}

	/**
	 * Holds one form key and file path, fixed at construction, for a single-file upload.
	 */
	class DoveboxHttpUploadTask extends HttpTask<Response2> {
		private final String file;

		private final String key;

		public DoveboxHttpUploadTask(Activity activity, int apiName,
				ApiResponseHandler<Response2> handler, String key, String file) {
			super(activity, apiName, handler);
			this.file = file;
			this.key = key;
		}

		public DoveboxHttpUploadTask(Activity activity, int apiName,
				ApiResponseHandler<Response2> handler, String key,
				String file, String message) {
			super(activity, apiName, handler, message);
			this.file = file;
			this.key = key;
		}

		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... params)
				throws Exception {

			// Sends the stored key and file, with the first parameter list, to the one-file upload
			// override, which adds the fixed parameters.
			IgnitedHttpResponse result = DoveboxClient2.this.upload(mApi, params[0], key, file);
			return result;
		}

		@Override
		protected Response2 parseResponse(String jsonData) {
			Response2 response = null;
			try {
				Gson gson = new Gson();
				response = gson.fromJson(jsonData, Response2.class);

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return response;
		}

	}

	/**
	 * Two-file counterpart; it has only a constructor that takes a message.
	 */
	class DoveboxHttpUploadTasks extends HttpTask<Response2> {
		private final String file1;

		private final String key1;
		
		private final String file2;
		
		private final String key2;

		public DoveboxHttpUploadTasks(Activity activity, int apiName,
				ApiResponseHandler<Response2> handler, String key1, String file1, 
				String key2, String file2, String message) {
			super(activity, apiName, handler, message);
			this.file1 = file1;
			this.key1 = key1;
			this.file2 = file2;
			this.key2 = key2;
		}

		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... params)
				throws Exception {

			// key1/file1 and key2/file2 are passed in that order to the two-file upload override.
			IgnitedHttpResponse result = DoveboxClient2.this.upload(mApi, params[0], key1, file1, key2, file2);
			return result;
		}

		@Override
		protected Response2 parseResponse(String jsonData) {
			Response2 response = null;
			try {
				Gson gson = new Gson();
				response = gson.fromJson(jsonData, Response2.class);

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			return response;
		}
		
	}

	/**
	 * Returns null and starts nothing when activity is null; otherwise the activity's application
	 * must be a DoveboxApp, or the cast throws ClassCastException.
	 */
	public static DoveboxHttpTask requestSync(Activity activity, int apiName,
			ApiResponseHandler<Response2> handler, List<ApiParam<?>> params) {

		if (null == activity)
			return null;

		DoveboxClient2 client = DoveboxClient2
				.getInstance((DoveboxApp) activity.getApplication());

		DoveboxHttpTask task = client.new DoveboxHttpTask(activity, apiName,
				handler);

		task.execute(params);

		return task;
	}

	/**
	 * Same as the overload above, but the task is built with a message string for the base
	 * HttpTask.
	 */
	public static DoveboxHttpTask requestSync(Activity activity, int apiName,
			ApiResponseHandler<Response2> handler, List<ApiParam<?>> params,
			String message) {

		if (null == activity)
			return null;

		DoveboxClient2 client = DoveboxClient2
				.getInstance((DoveboxApp) activity.getApplication());

		DoveboxHttpTask task = client.new DoveboxHttpTask(activity, apiName,
				handler, message);

		task.execute(params);

		return task;
	}

	/**
	 * Single-file upload without a message; the same null-activity rule applies.
	 */
	public static DoveboxHttpUploadTask uploadSync(Activity activity,
			int apiName, ApiResponseHandler<Response2> handler,
			List<ApiParam<?>> params, String key, String file) {

		if (null == activity)
			return null;

		DoveboxClient2 client = DoveboxClient2
				.getInstance((DoveboxApp) activity.getApplication());

		DoveboxHttpUploadTask task = client.new DoveboxHttpUploadTask(activity,
				apiName, handler, key, file);

		task.execute(params);

		return task;
	}
	
	/**
	 * Two-file upload; a message is required because DoveboxHttpUploadTasks has only that
	 * constructor.
	 */
	public static DoveboxHttpUploadTasks uploadSync(Activity activity,
			int apiName, ApiResponseHandler<Response2> handler,
			List<ApiParam<?>> params, String key1, String file1, 
			String key2, String file2, String message) {

		if (null == activity)
			return null;

		DoveboxClient2 client = DoveboxClient2
				.getInstance((DoveboxApp) activity.getApplication());

		DoveboxHttpUploadTasks task = client.new DoveboxHttpUploadTasks(activity,
				apiName, handler, key1, file1, key2, file2, message);

		task.execute(params);

		return task;
	}

	/**
	 * Single-file upload with a message passed to the task.
	 */
	public static DoveboxHttpUploadTask uploadSync(Activity activity,
			int apiName, ApiResponseHandler<Response2> handler,
			List<ApiParam<?>> params, String key, String file, String message) {

		if (null == activity)
			return null;

		DoveboxClient2 client = DoveboxClient2
				.getInstance((DoveboxApp) activity.getApplication());

		DoveboxHttpUploadTask task = client.new DoveboxHttpUploadTask(activity,
				apiName, handler, key, file, message);

		task.execute(params);

		return task;
	}
}
