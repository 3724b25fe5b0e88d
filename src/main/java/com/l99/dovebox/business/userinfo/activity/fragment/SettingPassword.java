/*
 * Runs the change-password form: old password, new password and confirmation, each masked and each
 * with a DoveboxTextWatcher. Both the set_password button and the Done action on the confirmation
 * field call login. login runs check, requires the trimmed new and confirm texts to match, and
 * then sends request 4 with the old and new passwords. On status 1 the handler stores the returned
 * user in DoveboxApp and closes the Setting activity. Status 0 shows the server message, and any
 * other status shows the network message.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.contant.DoveboxTextWatcher;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.support.SystemSupport;
import com.l99.widget.EditTextWrapper;

import java.util.ArrayList;
import java.util.List;

public class SettingPassword extends
		BaseFragment<Setting, DoveboxApp, Response> implements
		View.OnClickListener, TextView.OnEditorActionListener {
	private EditTextWrapper old_password;
	private EditTextWrapper new_password;
	private EditTextWrapper new_again_password;
	private View root;
	private InputMethodManager mInputMethodManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.layout_setting_password, null);
		old_password = (EditTextWrapper) root
				.findViewById(R.id.set_old_password);
		EditText old_edit = (EditText) old_password.unwrap();
		old_edit.setHint(R.string.old_password);
		old_edit.setFocusableInTouchMode(true);
		// The old-password field takes focus, and showSoft below toggles the keyboard so typing
		// can start at once.
		old_edit.requestFocus();
		old_edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		old_edit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());// 设置隐藏
		old_edit.addTextChangedListener(new DoveboxTextWatcher(old_edit,
				null, 64));
		old_password.setOnClickListener(this);
		showSoft();
		new_password = (EditTextWrapper) root
				.findViewById(R.id.set_new_password);
		EditText new_edit = (EditText) new_password.unwrap();
		new_edit.setHint(R.string.new_password);
		new_edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		new_edit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());// 设置隐藏
		new_edit.addTextChangedListener(new DoveboxTextWatcher(new_edit,
				null, 64));
		new_password.setOnClickListener(this);
		new_again_password = (EditTextWrapper) root
				.findViewById(R.id.set_again_password);
		EditText again_edit = (EditText) new_again_password.unwrap();
		again_edit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());// 设置隐藏
		again_edit.setHint(R.string.new_password);
		// Only the last field uses IME_ACTION_DONE, which onEditorAction turns into a submit; the
		// first two use NEXT.
		again_edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		again_edit.addTextChangedListener(new DoveboxTextWatcher(again_edit,
				null, 64));
		new_again_password.setOnEditorActionListener(this);
		root.findViewById(R.id.set_password).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_password:
			login();
			break;
		}
	}

	// 弹出输入法
	private void showSoft() {
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it to show.
		mInputMethodManager
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void login() {
		if (check()) {
			EditText new_password_text = (EditText) new_password.unwrap();
			EditText new_again_password_text = (EditText) new_again_password.unwrap();
			// The match is checked on trimmed text, but the untrimmed new password is sent. For
			// example, "abc " and "abc" pass the check, and "abc " is sent.
			if (!new_password_text.getText().toString().trim()
					.equals(new_again_password_text.getText()
							.toString().trim())) {
				DialogFactory.createDialog(
						getActivity(),
						android.R.drawable.ic_dialog_alert,
						android.R.string.dialog_alert_title,
						android.R.string.ok,
						getString(getActivity(), R.string.msg_error_new_psw))
						.show();
			} else {

				final List<ApiParam<?>> mParams = new ArrayList<ApiParam<?>>(4);
				mParams.add(new ApiParam<String>("old_password",
						((EditText) old_password.unwrap()).getText()
								.toString()));// 旧密码;
				mParams.add(new ApiParam<String>("new_password",
						new_password_text.getText().toString()));// 新密码
				String message = getString(R.string.msg_now_loading);
				// The reply goes to the case 4 branch of mApiResultHandler, and the loading
				// message is shown while the request runs.
				DoveboxClient.requestSync(mActivity, mActivity,
						4, mApiResultHandler,
						mParams, false, message);
			}
		}
	}

	private boolean check() {
		boolean result = true;
		EditText old_password_text = (EditText) old_password.unwrap();
		EditText new_password_text = (EditText) new_password.unwrap();
		EditText new_again_password_text = (EditText) new_again_password.unwrap();
		// isEmpty is applied to untrimmed text, so a field holding only spaces passes this check.
		if (TextUtils.isEmpty(old_password_text.getText().toString())
				|| TextUtils.isEmpty(new_password_text
						.getText().toString())
				|| TextUtils.isEmpty(new_again_password_text
						.getText().toString())) {
			DialogFactory.createDialog(
					getActivity(),
					android.R.drawable.ic_dialog_alert,
					android.R.string.dialog_alert_title,
					android.R.string.ok,
					getString(getActivity(), R.string.password_not_null))
					.show();
			result = false;
		}
		return result;
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// Only api 4 is handled; replies for any other api are ignored.
				switch (api) {
				case 4:
					switch (status) {
					case 0:
						DialogFactory
								.createDialog(getActivity(),
										android.R.drawable.ic_dialog_alert,
										android.R.string.dialog_alert_title,
										android.R.string.ok, response.msg)
								.show();
						break;
					case 1:
						// On success the user returned by the server replaces the app's current
						// user before the screen closes.
						DoveboxApp.getInstance().setUser(response.data.user);
						Toast.makeText(getActivity(),
								getString(R.string.password_success), Toast.LENGTH_SHORT)
								.show();
						((Setting) mActivity).finish();
						break;
					default:
						DialogFactory.createDialog(
								getActivity(),
								android.R.drawable.ic_dialog_alert,
								android.R.string.dialog_alert_title,
								android.R.string.ok,
								getActivity().getString(
										R.string.network_no)).show();
						break;
					}
					break;
				}
			}
		};
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns true only for Done on set_again_password, which consumes the event; other
		// actions are left to default handling.
		boolean bResult = false;
		switch (v.getId()) {
		case R.id.set_again_password:
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				// The keyboard is hidden before login runs its checks and sends the request.
				SystemSupport.hideSoftKeyboard(getActivity(), (EditText) new_again_password.unwrap());
				login();
				bResult = true;
				break;
			}
			break;
		}
		return bResult;
	}
}
