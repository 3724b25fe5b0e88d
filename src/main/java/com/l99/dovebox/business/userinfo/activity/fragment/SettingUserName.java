/*
 * Lets the user edit their display name. onCreateView builds a single-line, centred field capped
 * at 24 characters with a live counter, opens the keyboard and fills in the name held by the app's
 * user object. onHiddenChanged refills that name each time the fragment is shown again. A tap on
 * the set_name view runs two checks in onClick and sends request 3 with a "username" parameter.
 * The handler from getApiResultHandler then writes the trimmed field text into that same user
 * object, persists it and goes back.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.contant.DoveboxTextWatcher;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.support.ConfigWrapper;
import com.l99.widget.EditTextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Edits the current user's name. A valid submit sends the name; once the server has saved it, it
 * is stored locally, the listeners are told and the screen closes.
 */
public class SettingUserName extends BaseFragment<Setting, DoveboxApp, Response> implements View.OnClickListener{

	private InputMethodManager mInputMethodManager;
	private EditTextWrapper name;
	private View root;
	private TextView text_left;
	private IUserChanged mUserChangedListener;//personal changed

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.layout_setting_username, null);
		name = (EditTextWrapper) root.findViewById(R.id.set_content_name);
		text_left = (TextView) root.findViewById(R.id.set_text_size);
		EditText editText = name.unwrap();
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// The cap of 24 matches the limit given to the counter watcher and the upper bound checked
		// in onClick, so changing one means changing all three.
		InputFilter[] filters = { new InputFilter.LengthFilter(24) }; //限制输入24个字符
		editText.setFilters(filters);    
		editText.setSingleLine(true);
		editText.addTextChangedListener(new DoveboxTextWatcher(editText, text_left,24));
		editText.setEllipsize(TextUtils.TruncateAt.END);
		editText.setGravity(Gravity.CENTER);
		showSoft();
		showOriginalUserName();
		((TextView)root.findViewById(R.id.set_name)).setOnClickListener(this);
		return root;
	}
	
	private void showSoft() {
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state rather than forcing it open, so it shows the
		// keyboard only if it is hidden at this point.
		mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Refilling from the stored user drops any unsaved edit made before the fragment was
			// hidden.
			showOriginalUserName();
		}
	}
	private void showOriginalUserName() {
		// Reads the app-wide user that the result handler updates, so after a save the field shows
		// the new name.
		name.unwrap().setText(mApp.getUser_2().name);
	}

	@Override	
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			
			@Override
			public void onResult(int api, byte status, Response responseObject) {
				// Errors are processed (shown as a toast) by the task, so only a success gets here.
				mApp.getUser_2().name = name.getText().toString().trim();
				//修改本地存储
				Gson gson = new Gson();
				// The whole user object is written as JSON under one config key and committed, so
				// the new name is kept across restarts.
				String userJson	= gson.toJson(mApp.getUser_2());
				ConfigWrapper.put("com.l99.dovebox.user", userJson);
				ConfigWrapper.commit();
				
				UserFull.onMyInfoChanged();
				if(mUserChangedListener!=null){
					mUserChangedListener.userInfoChanged(mApp.getUser_2());
				}
				// The screen closes only on success.
				mActivity.onBackPressed();
			}
		};
	}
	
	public void setUserChangeListener(IUserChanged listener){
		mUserChangedListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_name:
			String str = name.getText().toString().trim();
			// Counts UTF-16 units after trimming: " a " becomes "a", of length 1, and is refused,
			// while 2 to 24 units go on to the pattern check.
			if(str.toCharArray().length<2||str.toCharArray().length>24){
				DialogFactory.createDialog(getActivity(), android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok, getString(getActivity(), R.string.name_error)).show();
			}else{ 
				// Each repetition is one or more letters, digits, underscores, CJK characters or
				// the listed punctuation, followed by at most one space, and it must repeat 2 to
				// 64 times. So "Tom Lee" and "Tom_1" pass, while "Tom  Lee" (two spaces) and
				// "Tom!" are refused.
				Pattern pattern = Pattern
						.compile("(^([\\w\u4e00-\u9fa5\\-\\(\\)\\[\\]\\.【】（）：:]+?( ?)){2,64}$)");
				if (!pattern.matcher(str).matches()) {
					DialogFactory.createDialog(getActivity(), android.R.drawable.ic_dialog_alert,
							android.R.string.dialog_alert_title, android.R.string.ok,
							getString(getActivity(), R.string.name_error)).show();
					return;
				}
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(4);
				params.add(new ApiParam<String>("username",str));
				// The handler keeps the new name only when the server has saved it; a refusal is
				// shown as a toast and leaves the screen open.
				DoveboxClient.requestSync(mActivity, mActivity, 3, mApiResultHandler, params, true);
			}
			break;
		}
	}
}
