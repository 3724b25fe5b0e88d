/*
 * Runs the phone verification step of registration through two requests that share one response
 * handler. Tapping the foot text sends API 11 with auth_type 20, and the submit button sends API
 * 12 with the user's mobile phone and the typed code. The handler picks a dialog or a toast from
 * the api id and the status. When API 12 succeeds, the cached user's status is changed and saved
 * as JSON through ConfigWrapper, and then the activity switches to fragment 2.
 */
package com.l99.dovebox.business.register.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.widget.EditTextWrapper;

import java.util.ArrayList;
import java.util.List;

public class RegisterVertificationFragment extends
		BaseFragment<RegisterFatherActivity, DoveboxApp, Response> implements View.OnClickListener,IUnnetListener{
	
	
	/**
	 * Set in onCreateView and kept so onClick can find the code input and its window token later.
	 */
	private View view;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_vertification, container, false);
		TextView back = (TextView) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		// 手机验证
		TextView vertification = (TextView) view
				.findViewById(R.id.vertification);
		vertification.setOnClickListener(this);
		TextView guide_vertification = (TextView) view
				.findViewById(R.id.text_foot);
		guide_vertification.setOnClickListener(this);
		// Wraps the guide text in <u> so that Html.fromHtml renders it underlined.
		String underlineGuide = "<u>" + getString(mActivity, R.string.text_foot2) + "</u>";
		Spanned text = Html.fromHtml(underlineGuide);
		guide_vertification.setText(text);
		// getUser_2() may be null, and then the header shows a message without a phone number.
		if(mApp.getUser_2() != null){
			((TextView)view.findViewById(R.id.text_head_ver)).setText(getString(
				mActivity, R.string.msg_phone_verify,mApp.getUser_2().mobile_phone));
		}else{
			((TextView)view.findViewById(R.id.text_head_ver)).setText(getString(
					mActivity, R.string.msg_phone_verify3));
		}
		return view;
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// Results arrive keyed by api id (11 sends the code, 12 checks it) and by status: 1 is
		// success, -1 shows the exception toast, and 0 reads resp.code.
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response resp) {
				switch (api) {
				
				case 11:
					switch (status) {
					case 1:
						// Repeats the null check from onCreateView, so the dialog still has text
						// when no user is cached.
						String message = mApp.getUser_2() != null
								? RegisterVertificationFragment.this.getString(
								mActivity, R.string.msg_phone_verify2,
								((DoveboxApp) mApp).getUser_2().mobile_phone)
								: RegisterVertificationFragment.this.getString(
								mActivity, R.string.msg_phone_verify3);
						DialogFactory
								.createDialog(
										RegisterVertificationFragment.this.getActivity(),
										android.R.drawable.ic_dialog_info,
										android.R.string.dialog_alert_title,
										android.R.string.ok,
										message).show();
						
						break;
			
					case -1:
						Toast.makeText(
								RegisterVertificationFragment.this.getActivity(),
								RegisterVertificationFragment.this.getString(
										RegisterVertificationFragment.this.getActivity(),
										R.string.exception_string), Toast.LENGTH_SHORT)
								.show();
						break;

					// Only error code 11017 shows a dialog; any other code at status 0 is ignored
					// without a message.
					case 0:
						// 错误处理
						if (resp.code == 11017) {
							//被绑定过
							DialogFactory
								.createDialog(
										RegisterVertificationFragment.this.getActivity(),
										android.R.drawable.ic_dialog_info,
										android.R.string.dialog_alert_title,
										android.R.string.ok,
										RegisterVertificationFragment.this.getActivity().getString(R.string.confirmed))
								.show();
						}
						break;

					default:
						break;
					}
					break;
			
				case 12:
					switch (status) {
					case 1:
						//手机号绑定成功,updata本地手机验证状态
						((DoveboxApp) mApp).getUser_2().status = 4;
						Gson gson = new Gson();
						String jsonUser = gson.toJson(((DoveboxApp) mApp).getUser_2());
						// put only stages the value; commit is what writes it out, and it writes
						// to the same key that onReloadUser removes.
						ConfigWrapper.put("com.l99.dovebox.user", jsonUser);
						ConfigWrapper.commit();
						((RegisterFatherActivity)RegisterVertificationFragment.this.getActivity()).onChangedFragment(2);;
						break;
					// A failed check request does nothing here.
					case -1:
						
						break;
						
					case 0:
						// Reads getUser_2() without a null check; onClick only sends API 12 when a
						// user exists.
						String creatorTypeMessage = RegisterVertificationFragment.this.getString(mActivity, 
							R.string.msg_fail_check_code,((DoveboxApp) mApp).getUser_2().mobile_phone);
						DialogFactory.createDialog(RegisterVertificationFragment.this.getActivity(),
								android.R.drawable.ic_dialog_info,
								android.R.string.dialog_alert_title,
								android.R.string.ok,
								creatorTypeMessage).show();
						break;
					}
					break;
			}
			}
		};
	}
	
  @Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			 ((RegisterFatherActivity)RegisterVertificationFragment.this.getActivity()).onBackPressed();
			break;
		// 引导
		case R.id.text_foot:
			onVertification();
			break;
		// 提交
		case R.id.vertification:
			// Hides the keyboard using the code field's window token before the code is read and
			// sent.
			InputMethodManager imm = (InputMethodManager) RegisterVertificationFragment.this.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view
					.findViewById(R.id.text_center_ver)
					.getWindowToken(), 0);
			
			// Trimming makes whitespace-only input count as empty in the check below.
			String vertification_num = ((EditTextWrapper) view
					.findViewById(R.id.text_center_ver)).getText()
					.toString().trim();
			
			// Input that is empty after trimming sends no request and shows nothing.
			// Without a current user there is no phone number to check the code against.
			if(!TextUtils.isEmpty(vertification_num) && mApp.getUser_2() != null){
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(8);
				params.add(new ApiParam("auth_type", 20));
				params.add(new ApiParam("auth_key",
						((DoveboxApp) mApp).getUser_2().mobile_phone));
				params.add(new ApiParam("rand_code",
						vertification_num));
				String message = this.getString(mActivity, R.string.msg_success_get_verification_code);
				// The result comes back through mApiResultHandler under api id 12.
				DoveboxClient.requestSync(mActivity, null,
						12, mApiResultHandler, params, false, message);
			}
			break;
		}
	}
	
	
	
	private void onVertification(){
		// Sends only auth_type and not the phone number, unlike the API 12 request in onClick.
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
		params.add(new ApiParam("auth_type", 20));
		DoveboxClient.requestSync(mActivity, null,
				11, mApiResultHandler, params, false,this.getString(R.string.loading));
	}
	
	@Override
	public void onReloadUser() {
		// Drops the cached user JSON that case 12 writes under this same key.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
	}
}
