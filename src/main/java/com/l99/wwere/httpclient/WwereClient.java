/*
 * Sends requests to a location-based API through the shared HttpClient base. The static
 * requestSync gets the lazily created singleton, builds an inner WwereHttpTask bound to it, adds
 * location, device, source and language parameters, and starts the task. The task's run calls back
 * into the outer request method, and parseResponse turns the reply body into a Response with Gson.
 * basicAuth sets credentials from the current user on the shared s_http client for each host and
 * port.
 */
package com.l99.wwere.httpclient;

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
import com.l99.dovebox.common.httpclient.DoveboxHttpTaskError;
import com.l99.map.LatLng;
import com.l99.support.ConfigWrapper;
import com.l99.support.SystemSupport;
import com.l99.wwere.data.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.AbstractHttpClient;

public class WwereClient extends HttpClient {

	/**
	 * Created on the first getInstance call; later calls ignore their app argument and reuse the
	 * first one.
	 */
	private static WwereClient s_instance = null;
	public static final String CLIENT = "key:TownFileForGPhone";
	private DoveboxApp mApp;

	private WwereClient(DoveboxApp app) {
		mApp = app;
	}

	public static WwereClient getInstance(DoveboxApp app) {
		if (s_instance == null) {
			s_instance = new WwereClient(app);
		}
		return s_instance;
	}

	/**
	 * 通用请求数据接口
	 */
	public static WwereHttpTask requestSync(Activity activity, int api,
			ApiResponseHandler<? extends ErrorResponse> handler, List<ApiParam<?>> params) {
		WwereHttpTask mTask = null;
		// Returns null without sending when there is no activity or the network state is unknown,
		// so callers must check the result.
		if (activity != null && DoveboxApp.mNetState != SystemSupport.DoveBoxNetState.UNKOWN) {
			mTask = getInstance(((DoveboxApp) activity.getApplication())).new WwereHttpTask(
					activity, api, handler);
			// A caller's list is changed in place by the additions below; five slots fit the most
			// that get added.
			if (params == null) {
				params = new ArrayList<ApiParam<?>>(5);
			}
			
			String json = ConfigWrapper.get("l99.com.key_latlng",null);
			Gson gson = new Gson();
			LatLng mLatLng = gson.fromJson(json,LatLng.class);
			// With no stored location the JSON is null and Gson returns null, so lat and lng are
			// left out.
			if (mLatLng!=null) {// 如果定位过 则请求 否则不请求 请求普通城镇
				params.add(new ApiParam<String>(ApiParamKey.LAT,mLatLng.getLat()));
				params.add(new ApiParam<String>(ApiParamKey.LNG,mLatLng.getLng()));
			}
			
			params.add(new ApiParam<String>(ApiParamKey.MECHINE_CODE, BaseApplication.getDeviceId_2()));
			params.add(new ApiParam<String>(ApiParamKey.CHECK_SOURCE, WwereClient.CLIENT));
			params.add(new ApiParam<String>(ApiParamKey.LANGUAGE, "zh_CN"));
			// The list becomes the first varargs element that run reads as apiParams[0].
			mTask.execute(params);
			return mTask;
		}
		return null;
	}

	@Override
	protected IApi getApi() {
		return new WwereApi();
	}

	@Override
	protected IgnitedHttpResponse getCache(String url, int api) {
		return null;
	}

	@Override
	protected void basicAuth(AbstractHttpClient httpclient, HttpRequest request,
			String host, int port) {
		UserFull mUserFull = mApp.getUser_2();
		// For long_no 12345 and password "pw" this gives "12345:pw", which the credentials
		// constructor splits at the colon.
		String authString = new StringBuilder(String.valueOf(mUserFull.long_no)).append(":").append(mUserFull.password).toString();
		
		Credentials mCredentials = new UsernamePasswordCredentials(authString);
		AuthScope mAuthScope = new AuthScope(host, port);
		// Set on s_http's client rather than on the httpclient argument.
		s_http.getHttpClient().getCredentialsProvider().setCredentials(mAuthScope, mCredentials);
	}

	public class WwereHttpTask extends DoveboxHttpTaskError<ErrorResponse> {

		public WwereHttpTask(Activity activity, int api, ApiResponseHandler<? extends ErrorResponse> handler) {
			super(activity, api, (ApiResponseHandler<ErrorResponse>) handler);
		}

		@Override
		public IgnitedHttpResponse run(List<ApiParam<?>>... apiParams)
				throws Exception {
			return WwereClient.this.request(mApi, apiParams[0]);
		}

		@Override
		protected Response parseResponse(String str) {
			Response mResponse =null;
			// Malformed JSON is only logged, leaving the result null.
			try {
				mResponse = (new Gson()).fromJson(str, Response.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return mResponse;
		}
	}

}
