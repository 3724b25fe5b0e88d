/*
 * Runs the sign-in screen. It reads a user name and password, sends them through DoveboxClient
 * under api id 2, and the handler from getApiResultHandler acts on the status that comes back. On
 * success, loginSuccess stores the returned user as JSON in ConfigWrapper and may divert to a
 * verification screen through check(). Otherwise it starts the chat service, fetches friends, sets
 * a result for the caller and finishes. Partner sign-in (request code 2) and registration (request
 * code 3) run as child activities, and their results return through onActivityResult. The static
 * changType flag is shared by every instance: while it is set, closing the screen or signing in
 * first starts Main and then clears the flag.
 */
package com.l99.dovebox.business.login.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.base.BaseActivity;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.base.interfaces.OnSizeChangedListener;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.friends.FriendUtils;
import com.l99.dovebox.business.login.layout.LoginCustomLayout;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.util.GMUtils;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.ConnectivitySupport;
import com.l99.support.Start;
import com.l99.support.SystemSupport;
import com.l99.widget.EditTextWrapper;

import java.util.ArrayList;
import java.util.List;

public class Login extends BaseActivity<DoveboxApp, Response> implements
		OnEditorActionListener, OnClickListener, IUnnetListener,
		OnTouchListener, OnSizeChangedListener {

	public static final String FIND_PASSWORD_URL = "http://www.site.example/profile/findpassword";

	public static final int GET_PASSWORD = 10009;
	public static final int DIALOG_NAMEPASS_NULL = 10010;

	private EditTextWrapper mUserName;
	private EditTextWrapper mPassword;
	/**
	 * Stays -1 unless the launching intent carried a "login_tab" value. A successful sign-in hands
	 * it back to the caller under "account_tab".
	 */
	private int mTab = -1;// TabMy

	private LoginCustomLayout loginCustomLayout;

	private boolean mIsMoveUp = false;
	private int mLoginBoxHeight = 0;
	private int mBottomBoxHeight = 0;

	private BitmapDrawable mBackgroundDrawable = null;
	/**
	 * Static, so it survives across Login instances. Close, back, successful sign-in and the
	 * child-activity results all clear it after acting on it.
	 */
	public static boolean changType = false;
	private int mDeltY;
	private int mCriticalY;
	private String mMsg;

	private boolean mIsShowRegisterPage = false;
	/**
	 * When non-null, success sets a bare RESULT_OK. Otherwise the result intent carries mTab.
	 */
	private Dashboard mDashboard;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with addActivityState(this, true) in onResume, so the app sees this screen as
		// inactive while it is stopped.
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	private RelativeLayout rela_louy;
	private LinearLayout rela_ly;
	private TextView guide_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		// Dashboard界面点登陆过来的登陆
		if (bundle != null
				&& bundle.getSerializable("key_login_dashboard") != null) {
			mDashboard = (Dashboard) bundle
					.getSerializable("key_login_dashboard");

			// TabMy界面点登陆过来的登陆
		} else if (bundle != null
				&& bundle.getInt("login_tab", -1) != -1) {
			mTab = bundle.getInt("login_tab", -1);
		}

		// The root view is built in code rather than inflated, and this activity receives its size
		// changes. onSizeChanged currently does nothing with them.
		loginCustomLayout = new LoginCustomLayout(this);
		setContentView(loginCustomLayout);
		if (loginCustomLayout != null) {
			loginCustomLayout.setListener(this);
		}

		findViewById(R.id.layout_login_close).setOnClickListener(this);

		// 校验
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.getpassword).setOnClickListener(this);
		guide_register = (TextView) findViewById(R.id.guide_register);
		guide_register.setOnClickListener(this);

		TextView getpassword = (TextView) findViewById(R.id.getpassword);
		getpassword.setOnClickListener(this);
		Spanned text2 = Html.fromHtml("<u>"
				+ getString(R.string.title_forgot_password) + "</u>");
		getpassword.setText(text2);
		getpassword.setMovementMethod(LinkMovementMethod.getInstance());

		findViewById(R.id.third_qq_image).setOnClickListener(this);
		findViewById(R.id.third_sina_image).setOnClickListener(this);
		findViewById(R.id.third_tengxun_image).setOnClickListener(this);
		findViewById(R.id.username_prev).setOnClickListener(this);
		findViewById(R.id.password_prev).setOnClickListener(this);
		// Touches on these outer areas reach onTouch, which hides the keyboard.
		findViewById(R.id.rela_out).setOnTouchListener(this);
		rela_ly = (LinearLayout) findViewById(R.id.relatv_ly);
		rela_louy = (RelativeLayout) findViewById(R.id.rela_ly);
		rela_ly.setOnTouchListener(this);

		// Must run after setContentView, because it looks up views in the layout just set.
		initEditText();
	}

	private void initEditText() {
		mUserName = (EditTextWrapper) findViewById(R.id.username_login);
		mUserName.unwrap().setHint(R.string.text_tap_enter_username);
		// NEXT on the user name moves focus to the password field. DONE on the password field
		// reaches onEditorAction, which signs in.
		mUserName.unwrap().setImeOptions(EditorInfo.IME_ACTION_NEXT);

		mPassword = (EditTextWrapper) findViewById(R.id.password_login);
		mPassword.unwrap().setImeOptions(EditorInfo.IME_ACTION_DONE);
		mPassword.unwrap().setHint(R.string.text_tap_enter_password);
		mPassword.unwrap().setTransformationMethod(
				PasswordTransformationMethod.getInstance());

		mPassword.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 注册
		case R.id.guide_register:
			// Blocks a second registration launch from repeated taps until onResume clears the
			// flag. Request code 3 routes the result to the registration branch of
			// onActivityResult.
			if (mIsShowRegisterPage == false) {
				mIsShowRegisterPage = true;
				Bundle extras = new Bundle();
				extras.putInt("key_registerfather", 0);
				Start.start(Login.this, RegisterFatherActivity.class, extras,
						3,
						com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
			}
			break;

		case R.id.username_prev:
			// The keyboard is shown only when focus moves to the field and
			// SystemSupport.toggleSoftKeyboard returns true.
			if (mUserName.unwrap().requestFocus()
					&& SystemSupport
							.toggleSoftKeyboard(getApplicationContext())) {
				SystemSupport.showSoftKeyboard(getApplicationContext(),
						getCurrentFocus());
			}
			break;
		case R.id.password_prev:
			if (mPassword.unwrap().requestFocus()
					&& SystemSupport
							.toggleSoftKeyboard(getApplicationContext())) {
				SystemSupport.showSoftKeyboard(getApplicationContext(),
						getCurrentFocus());
			}
			break;

		case R.id.login:

			// Both fields are trimmed first, so a field holding only spaces, such as "  ", counts
			// as empty and shows the alert instead of sending a request.
			if (!mUserName.getText().toString().trim().equals("")
					&& !mPassword.getText().toString().trim().equals("")) {
				SystemSupport.hideSoftKeyboard(this, mPassword.unwrap());
				onLoginIn();
			} else {
				DialogFactory.createDialog(this,
						android.R.drawable.ic_dialog_alert,
						android.R.string.dialog_alert_title,
						android.R.string.ok,
						getString(this, R.string.name_pass_null)).show();
			}
			break;
		case R.id.getpassword:
			// Only confirming the dialog opens the password-recovery page, through an ACTION_VIEW
			// intent on FIND_PASSWORD_URL.
			DialogFactory.createCommDialog(this,
					getString(this, R.string.prompt),
					getString(this, R.string.msg_web_find_password),
					android.R.drawable.ic_dialog_alert,
					new OnConfirmListener() {
						@Override
						public void confirmListener() {
							Uri uri = Uri.parse(FIND_PASSWORD_URL);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}, null).show();
			break;

		// The three partner buttons differ only in the login-type extra (1, 2 or 3). All use
		// request code 2, so one branch of onActivityResult handles every partner result.
		case R.id.third_qq_image: {
			Intent intent = new Intent(this, LoginPartner.class);
			intent.putExtra("com.l99.wwere.activity.thirdpartyloginactivity.logintype",
					1);
			startActivityForResult(intent, 2);
		}
			break;
		case R.id.third_sina_image: {
			Intent intent = new Intent(this, LoginPartner.class);
			intent.putExtra("com.l99.wwere.activity.thirdpartyloginactivity.logintype",
					2);
			startActivityForResult(intent, 2);
		}
			break;
		case R.id.third_tengxun_image: {
			Intent intent = new Intent(this, LoginPartner.class);
			intent.putExtra("com.l99.wwere.activity.thirdpartyloginactivity.logintype",
					3);
			startActivityForResult(intent, 2);
		}
			break;
		// If changType is set, Main is started before this screen closes.
		case R.id.layout_login_close:
			if (changType) {
				Start.start(Login.this, Main.class);
				changType = false;
			}
			finish();
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A successful partner sign-in refreshes user info, then either starts Main or requests
		// float service 0, and finishes. A cancelled or other result leaves the screen open.
		case 2:
			switch (resultCode) {
			case RESULT_OK: {

				UserFull.onMyInfoChanged();
				if (changType) {
					Start.start(Login.this, Main.class);
					changType = false;
				} else {
					DoveboxApp.getInstance().getFloatService(0);
				}
				finish();
				return;
			}
			case RESULT_CANCELED:
				break;
			default:
				break;
			}
			break;

		// On RESULT_OK with data, the phone number returned by registration is copied into the
		// user-name field and the screen stays open. RESULT_OK without data is treated as a
		// finished sign-in. On RESULT_CANCELED, the screen finishes unless "returnLogin" is true.
		// A cancel with no data keeps it open.
		case 3:
			switch (resultCode) {
			case RESULT_OK: {
				if (data != null) {
					if (mUserName != null) {
						if (data != null) {
							mUserName.unwrap().setText(
									data.getStringExtra("register_to_login_phone"));
						}
					}
				} else {
					if (changType) {
						Start.start(Login.this, Main.class);
						changType = false;
					} else {
						UserFull.onMyInfoChanged();
						setResult(RESULT_OK);
						DoveboxApp.getInstance().getFloatService(0);
					}
					finish();
					return;
				}
				return;
			}
			case RESULT_CANCELED:
				if (data != null) {
					boolean returnLogin = data.getBooleanExtra(
							"returnLogin", false);
					if (!returnLogin) {
						finish();
					}
				}
				return;
			default:
				break;
			}
			break;

		// Request codes other than 2 and 3 go to the base class.
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns true only when the DONE action was handled here, so every other action keeps its
		// default handling.
		boolean bResult = false;

		switch (v.getId()) {
		case R.id.layout_edit_text:
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				SystemSupport.hideSoftKeyboard(this, mPassword.unwrap());
				onLoginIn();
				bResult = true;
				break;
			}
			break;
		}

		return bResult;
	}

	private void onLoginIn() {
		String username = mUserName.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		// Three parameters are sent: the trimmed user name, the trimmed password, and encrypt_flag
		// set to false. The capacity of 7 is only an initial size.
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		params.add(new ApiParam<String>("username", username));
		params.add(new ApiParam<String>("password", password));
		params.add(new ApiParam<Boolean>("encrypt_flag", false));
		String message = getString(R.string.msg_now_logining);
		// Api id 2 must match the case 2 branch in the handler, or the result is ignored.
		DoveboxClient.requestSync(this, null,
				2, mApiResultHandler, params,
				false, message);
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int api, byte statusCode, Response response) {
				// Status -1 shows a generic exception dialog. Status 0 carries a server refusal.
				// Status 1 is success, but it is acted on only when both response and data are
				// present. Any other status is ignored.
				switch (api) {
				case 2:
					switch (statusCode) {
					case -1:
						DialogFactory
								.createDialog(
										Login.this,
										android.R.drawable.ic_dialog_alert,
										android.R.string.dialog_alert_title,
										android.R.string.ok,
										getString(Login.this,
												R.string.exception_string))
								.show();
						break;
					case 0:
						// Code 11001 sends the typed credentials to the registration screen under
						// request code 3. Any other code shows the server's own message.
						if (response.code == 11001) {
							String name = mUserName.getText().toString().trim();
							String pass = mPassword.getText().toString().trim();
							Bundle bundle = new Bundle();
							bundle.putInt("key_registerfather", 0);
							bundle.putString("username", name);
							bundle.putString("password", pass);
							Start.start(Login.this,
									RegisterFatherActivity.class, bundle,
									3,
									com.l99.R.anim.slide_in_from_right,
									com.l99.R.anim.slide_out_to_left);

						} else {
							DialogFactory
									.createDialog(
											Login.this,
											android.R.drawable.ic_dialog_alert,
											android.R.string.dialog_alert_title,
											android.R.string.ok, response.msg)
									.show();
						}

						break;
					case 1:
						if (response != null && response.data != null) {
							loginSuccess(response);
						}
						break;
					default:
						break;
					}
					break;
				}
			}
		};
	}

	private void loginSuccess(Response response) {
		if (response.data != null) {
			// 保存用户信息至sharedpreferences文件中，供整个应用调用
			String userStr = new Gson().toJson(response.data.user);
			ConfigWrapper.put("com.l99.dovebox.user", userStr);
			ConfigWrapper.commit();

			UserFull.onMyInfoChanged();
			// When check() returns false, it has already launched the verification screen, so this
			// screen stays open and sets no result.
			if (check()) {
				if (changType) {
					Start.start(Login.this, Main.class);
					changType = false;
				}
				// The chat service starts only when a user is available and the network state is
				// not NET_NOT_CONNECT. IMConnectionService.onLine is set right after it starts.
				if ((DoveboxApp.getInstance().getUser_2() != null)
						&& (ConnectivitySupport.getConnectivityState(this) != ConnectivitySupport.NetState.NET_NOT_CONNECT)) {
					startService(new Intent(this, IMConnectionService.class));
					IMConnectionService.onLine = true;
				}

				if (DoveboxApp.getInstance().getUser_2() != null) {
					FriendUtils.getFriendList(this,
							DoveboxApp.getInstance().getUser_2().account_id);
				}
				// Dashboard界面点登陆过来的登陆
				if (mDashboard != null) {
					// 登陆成功以后setResult便于在onActiivtyResult方法中跳转
					this.setResult(RESULT_OK);
					// TabMy界面点登陆过来的登陆
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("account_tab", mTab);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
				}
				// Runs before finish, while this activity is still a valid context.
				GMUtils.onFirst(this);
				finish();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Managed dialogs keyed by id. Each case stores its text in mMsg and builds the dialog
		// through the contant DialogFactory.
		switch (id) {
		case 11001:
			mMsg = getString(this, R.string.error_login_fail);
			dialog = com.l99.dovebox.common.contant.DialogFactory
					.createDialog(this, id, mMsg, false);
			break;
		case 10007:
			mMsg = getString(this, R.string.error_auth_fail);
			dialog = com.l99.dovebox.common.contant.DialogFactory
					.createDialog(this, id, mMsg, false);
			break;
		// Positive opens FIND_PASSWORD_URL in a browser, and negative just dismisses.
		case GET_PASSWORD:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.prompt);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(R.string.msg_web_find_password);
			builder.setPositiveButton(R.string.btn_alert_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse(FIND_PASSWORD_URL);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					});
			builder.setNegativeButton(R.string.btn_ActionSheet_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		case 10008:
			mMsg = getString(this, R.string.error_client_version);
			dialog = com.l99.dovebox.common.contant.DialogFactory
					.createDialog(this, id, mMsg, false);
			break;
		case DIALOG_NAMEPASS_NULL:
			mMsg = getString(this, R.string.name_pass_null);
			dialog = com.l99.dovebox.common.contant.DialogFactory
					.createDialog(this, id, mMsg, false);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Android builds a managed dialog once per id and then reuses it, so the message for
		// 11001, 10007 and 10008 is reapplied here each time one is shown. GET_PASSWORD and
		// DIALOG_NAMEPASS_NULL are not refreshed.
		switch (id) {
		case 11001:
			((AlertDialog) dialog).setMessage(getString(this,
					R.string.error_login_fail));
			break;
		case 10007:
			((AlertDialog) dialog).setMessage(getString(this,
					R.string.error_auth_fail));
			break;
		case 10008:
			((AlertDialog) dialog).setMessage(getString(this,
					R.string.error_client_version));
			break;
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {

	}

	@Override
	public void finish() {
		// Every exit, including those from onActivityResult and loginSuccess, slides the screen
		// out toward the bottom.
		super.finish();
		overridePendingTransition(0, com.l99.R.anim.slide_out_to_bottom);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the registration screen re-enables the register button. The app is told
		// this screen is active, and float service 8 is requested only when a user exists.
		mIsShowRegisterPage = false;
		DoveboxApp.getInstance().addActivityState(this, true);
		if (DoveboxApp.getInstance().getUser_2() != null) {
			DoveboxApp.getInstance().getFloatService(8);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden only when SystemSupport.toggleSoftKeyboard returns true.
		if (SystemSupport.toggleSoftKeyboard(getApplicationContext()))
			SystemSupport.hideSoftKeyboard(getApplicationContext(),
					getCurrentFocus());
	}

	@Override
	public void onReloadUser() {
		// Drops the stored user, opens a fresh Login and shows a short toast. The duration 0
		// equals Toast.LENGTH_SHORT.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom,
				com.l99.R.anim.slide_out_to_bottom);

		Toast.makeText(this, this.getString(this, R.string.error_toast), 0)
				.show();
	}

	@Override
	public void onBackPressed() {
		// Clearing the flag stops a later close or success from starting Main.
		if (changType) {
			changType = false;
		}
		super.onBackPressed();
		overridePendingTransition(0, com.l99.R.anim.slide_out_to_bottom);
	}

	private boolean check() {
		boolean result = true;
		// 检测是否需要手机验证码
		UserFull user = mApp.getUser_2();
		// A user whose status is 2 and who has a non-null mobile phone goes to registration mode 1
		// with "isCheckFlag", under request code 3. A null user passes the check, and the method
		// returns true.
		if ((user != null) && (user.status == 2) && user.mobile_phone != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("key_registerfather", 1);
			bundle.putBoolean("isCheckFlag", true);
			Start.start(Login.this, RegisterFatherActivity.class, bundle,
					3);
			result = false;
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN hides the keyboard. Returning false leaves the touch to be handled
		// normally.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (SystemSupport.toggleSoftKeyboard(getApplicationContext())) {
				SystemSupport.hideSoftKeyboard(getApplicationContext(),
						getCurrentFocus());
			}
			break;
		}
		return false;
	}
}
