/*
 * Runs a third-party login inside a WebView and returns the resulting credentials to the calling
 * activity. onCreate picks a server login page from the int extra KEY_OTHER_LOGIN_TYPE and loads
 * it. ThirdPartyWebClient watches each navigation. A success-scheme URL has its username and
 * password cut out and sent as login request 2, while denial or cancel URLs close the screen. The
 * result handler stores the returned user and sets RESULT_OK, unless back was pressed first
 * (isReturn). Every exit goes through finish or onDestroy, which tear down the WebView and clear
 * its cookies.
 */
package com.l99.dovebox.business.login.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.base.BaseActivity;
import com.l99.base.BaseApplication;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class LoginPartner extends BaseActivity<DoveboxApp, Response> implements IUnnetListener {

	public static final String KEY_OTHER_LOGIN_TYPE = "com.l99.wwere.activity.thirdpartyloginactivity.logintype";
	public static final int TYPE_OTHER_LOGIN_QZONE = 1;
	public static final int TYPE_OTHER_LOGIN_SINAWEIBO = 2;
	public static final int TYPE_OTHER_LOGIN_QWEIBO = 3;
	public static final int TYPE_OTHER_LOGIN_SOHUWEIBO = 4;
	public static final int TYPE_OTHER_LOGIN_RENREN = 5;
	public static final int TYPE_OTHER_LOGIN_NETEASTWEIBO = 6;

	private WebView webview;
	private String mUser;
	private String mPass;

	/**
	 * Appended after the oauthType query parameter, so it must begin with '&'.
	 */
	private final String CLIENT_SOURCE = "&client=key:YOUR_CLIENT_KEY";
	/**
	 * Uses the configured server over http when one is set, else the fixed https page; read once
	 * per instance at construction.
	 */
	private final String THIRDPARTY_INPUT = BaseApplication.getServer() != null ? "http://" + BaseApplication.getServer()
			+ "/thirdparty_input.action" : "https://www.partner-portal.example/thirdparty_input.action";
	/**
	 * Custom-scheme redirect the login page makes on success; its query carries "?u=" and "&p="
	 * values parsed by split.
	 */
	private final String LOGIN_SUCCESS_FLAG = "lxconnect://success?";
	/**
	 * Matched as a URL suffix in shouldOverrideUrlLoading; a match closes the screen.
	 */
	private final String USER_DENEY = "?error=login_denied&error_description=The+end-user+denied+logon.";
	private final String USER_RETURN = "?error=login_denied&error_description=The+end-user+denied+logon.";
	public final static String KEY_BADLOGIN = "badlogin";

	/**
	 * Set only by onBackPressed; once true, a successful login result is dropped instead of being
	 * stored and returned.
	 */
	private boolean isReturn = false;

	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this, true);
	}

	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_syncweibo);

		webview = (WebView) findViewById(R.id.syncweibo);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAppCacheEnabled(false);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setDatabaseEnabled(false);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(true);
		webview.setWebViewClient(new ThirdPartyWebClient());

		// The default 0 matches no case, so an absent or unknown type loads nothing and leaves the
		// page blank.
		int type = getIntent().getIntExtra(KEY_OTHER_LOGIN_TYPE, 0);

		switch (type) {
		case TYPE_OTHER_LOGIN_QZONE:
			webview.loadUrl(THIRDPARTY_INPUT + "?oauthType=QZONE" + CLIENT_SOURCE);
			break;
		case TYPE_OTHER_LOGIN_SINAWEIBO:
			webview.loadUrl(THIRDPARTY_INPUT + "?oauthType=LXSINAWEIBO" + CLIENT_SOURCE);
			break;
		case TYPE_OTHER_LOGIN_QWEIBO:
			webview.loadUrl(THIRDPARTY_INPUT + "?oauthType=QWEIBO_DOVEBOX" + CLIENT_SOURCE);
			break;
		case TYPE_OTHER_LOGIN_SOHUWEIBO:
			webview.loadUrl(THIRDPARTY_INPUT + "?oauthType=SOHU_DOVEBOX" + CLIENT_SOURCE);
			break;
		case TYPE_OTHER_LOGIN_RENREN:
			webview.loadUrl(THIRDPARTY_INPUT + "?oauthType=RENREN_DOVEBOX" + CLIENT_SOURCE);
			break;
		case TYPE_OTHER_LOGIN_NETEASTWEIBO:
			webview.loadUrl(THIRDPARTY_INPUT + "?oauthType=NETEASE_DOVEBOX" + CLIENT_SOURCE);
			break;
		}

	}

	/**
	 * Sends username, password and encrypt_flag=true as request id 2, the id the handler from
	 * getApiResultHandler switches on.
	 */
	private void onLoginIn(String user, String pass_word) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		params.add(new ApiParam<String>("username", user));
		params.add(new ApiParam<String>("password", pass_word));
		params.add(new ApiParam<Boolean>("encrypt_flag", true));
		getString(this, R.string.msg_now_logining);
		DoveboxClient.requestSync(this, null, 2, mApiResultHandler,
				params, true);
	}

	private static String[] split(String value, String key1, String key2) {

		int index1 = value.indexOf(key1);
		int index2 = value.indexOf(key2);

		String username = value.substring(index1 + key1.length(), index2);
		String password = value.substring(index2 + key2.length());
		return new String[] { username, password };

	}

	private class ThirdPartyWebClient extends WebViewClient {

		/**
		 * Returning true stops the WebView from loading the URL itself; the success, deny and
		 * cancel patterns are handled here and never shown as pages.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// the success url carries the credentials, so only its prefix is logged
			String logUrl = url.startsWith(LOGIN_SUCCESS_FLAG) ? LOGIN_SUCCESS_FLAG : url;
			Log.d("l99", String.format("WeiboWebClient.shouldOverrideUrlLoading(url=%s)", logUrl));

			boolean handled = true;

			if (url.startsWith(LOGIN_SUCCESS_FLAG)) {

				// Both values are kept in fields so loginSuccess can return them once the server
				// confirms.
				String[] result = split(url, "?u=", "&p=");
				mUser = result[0];
				mPass = result[1];
				onLoginIn(result[0], result[1]);
			} else if (url.endsWith(USER_DENEY)) {
				finish();
			} else if (url.startsWith("lxconnect://cancel")) {
				finish();
			} else if (url
					.contains("error_uri=%2Foauth2%2Fauthorize&error=access_denied&error_description=user%20denied%20your%20request.")) {
				finish();
			} else {
				view.loadUrl(url);
				handled = false;
			}

			return handled;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("l99", String.format("WeiboWebClient.onPageStarted(url=%s)", url));

			findViewById(R.id.progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("l99", String.format("WeiboWebClient.onPageFinished(url=%s)", url));

			findViewById(R.id.progress).setVisibility(View.GONE);
		}

		/**
		 * Redirect loops are always cancelled rather than followed.
		 */
		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
			cancelMsg.sendToTarget();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		/**
		 * A page asking to repost form data is never resent.
		 */
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			dontResend.sendToTarget();
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		}

		/**
		 * HTTP auth challenges are cancelled, so no credential prompt reaches the user.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
				String realm) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return false;
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {

		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {

		}

	}

	/**
	 * Only id 2 is handled: state 1 is success, and any other state closes the screen without a
	 * result.
	 */
	protected ApiResponseHandler<Response> getApiResultHandler() {
		ApiResponseHandler<Response> handler = new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int id, byte state, Response result) {
				switch (id) {
				case 2:
					switch (state) {
					case 1:
						if (isReturn != true) {
							loginSuccess(result);
						}
						break;
					default:
						finish();
					}
					break;
				}
			}
		};

		return handler;
	}

	/**
	 * Saves the returned user as JSON under "com.l99.dovebox.user", then hands back the
	 * credentials captured from the success URL under "username" and "password" extras.
	 */
	public void loginSuccess(Response result) {
		final Gson gson = new Gson();
		final String userJson = gson.toJson(result.data.user);

		ConfigWrapper.put("com.l99.dovebox.user", userJson);
		ConfigWrapper.commit();

		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("username", mUser);
		bundle.putString("password", mPass);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Drops the stored user, reopens the Login screen and shows an error toast.
	 */
	public void onReloadUser() {
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();

		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this, getString(this, R.string.error_toast), Toast.LENGTH_SHORT).show();
	}

	/**
	 * CookieSyncManager.createInstance must run before getInstance, which throws otherwise;
	 * removing all cookies makes the next third-party login start without a session.
	 */
	private void clearCookies() {
		CookieSyncManager.createInstance(getApplication());
		CookieManager cookie = CookieManager.getInstance();
		cookie.setAcceptCookie(true);
		cookie.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * The flag is set before super, which finishes the activity, so a response arriving afterwards
	 * is ignored.
	 */
	public void onBackPressed() {
		isReturn = true;
		super.onBackPressed();
	}

	/**
	 * Overridden so every close path, including the result handler's, destroys the WebView first.
	 */
	public void finish() {
		destroyWebView();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		destroyWebView();
		super.onDestroy();
	}

	/**
	 * The null check and reset make this idempotent: finish and then onDestroy both call it, and
	 * only the first does work.
	 */
	private void destroyWebView() {
		if (webview != null) {
			clearCookies();

			webview.setVisibility(View.GONE);
			webview.destroy();
			webview = null;
		}
	}

}
