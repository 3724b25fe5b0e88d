/*
 * Builds a sign-up screen with a phone tab and an e-mail tab, checks the visible form locally and
 * sends the registration as request id 1 through DoveboxClient; the reply comes back to the
 * handler built in getApiResultHandler. onCreateView inflates the layout, routes every clickable
 * view to onClick, caches the edit fields through initEdit, and selects the starting tab, which it
 * may prefill from the launching Intent. The shared fields mTab and mGender are set by
 * onTabSelected and onGenderSelected, and they decide which form onRegister reads and which gender
 * it sends. mFlag blocks a second submit until a reply arrives or a validation dialog is
 * confirmed. On success the returned user is saved as JSON in ConfigWrapper, and the IM service
 * may be started.
 */
package com.l99.dovebox.business.register.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.common.contant.DoveboxTextWatcher;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.ConnectivitySupport;
import com.l99.widget.EditTextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The generic arguments give the base fragment its host activity, application and response types;
 * the fragment also handles its own clicks and takes the IUnnetListener callback onReloadUser.
 */
public class RegisterFragment extends BaseFragment<RegisterFatherActivity, DoveboxApp, Response> implements View.OnClickListener,IUnnetListener {
	private ImageView mGenderImg; // 性别图像
	private TextView mGenderTex;  // 性别文本
	private EditTextWrapper mUserName; // 用户名
	private EditTextWrapper mPassword; // 密码
	private EditTextWrapper mRePassword; // 密码确认
	private EditTextWrapper mPhone; // 手机号码
	private EditTextWrapper mPhoUserName; // 手机用户名
	private EditTextWrapper mPhoPassword; // 手机密码
	private TextView mTitle; // 标题文本
	private ImageView mPhoGenderImg; // 手机性别图像
	private TextView mPhoGenderTex; // 手机性别文本

	/** 注册方式 邮箱 */
	public final static int REG_EMAIL = 1;
	/** 注册方式 手机 */
	public final static int REG_PHONE = 2;
	
	/**
	 * 默认Tab
	 */
	public static int DEFAULT_TAB = REG_PHONE;
	  	
	/**
	 * 当前Tab,用于选中操作前的检查 
	 */
	private int mTab = 0;
	
	/**
	 * 性别,默认false:女 true:男
	 */
	private boolean mGender;
	
	/**
	 * ClickListener flag
	 */
	private boolean mFlag = true;
	
	/**
	 * Root of the inflated layout, and every later findViewById goes through it, so initEdit and
	 * onTabSelected must only run after onCreateView has set it.
	 */
	private View view;

	/**
	 * Last phone number read by onRegister in phone mode; the 11016 dialog hands it back to the
	 * caller, so in e-mail mode it holds whatever an earlier phone attempt left, or null.
	 */
	private String phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			view = inflater.inflate(R.layout.layout_register_m, container, false);

			((RadioButton) view.findViewById(R.id.phone_register))
					.setOnClickListener(this);
			((RadioButton) view.findViewById(R.id.email_register))
					.setOnClickListener(this);
			((ImageView) view.findViewById(R.id.gender_img))
					.setOnClickListener(this);
			((ImageView) view.findViewById(R.id.phone_gender_img))
					.setOnClickListener(this);
			((TextView) view.findViewById(R.id.back)).setOnClickListener(this);
			((TextView) view.findViewById(R.id.register))
					.setOnClickListener(this);
			((RelativeLayout) view.findViewById(R.id.gender_group))
					.setOnClickListener(this);
			((RelativeLayout) view.findViewById(R.id.phone_gender_group))
					.setOnClickListener(this);
			
			// Must run before the tab selection and the Intent prefill below, since both use
			// mPhone, mPassword and mPhoPassword.
			initEdit();
			
			// The title and gender views are cached before the first onTabSelected call, which
			// writes the title and calls onGenderSelected on them; in any other order those calls
			// would hit null fields.
			mTitle = ((TextView) view.findViewById(R.id.title_content));
			mPhoGenderImg = ((ImageView) view.findViewById(R.id.phone_gender_img));
			mGenderImg = ((ImageView) view.findViewById(R.id.gender_img));
			mPhoGenderTex = ((TextView) view.findViewById(R.id.gender_text));
			mGenderTex = ((TextView) view.findViewById(R.id.phone_gender_text));
			
			/** Default Tab */
			onTabSelected(DEFAULT_TAB);
			// Login sends an unknown account (code 11001) here with what was typed: an e-mail goes to
			// the e-mail form, anything else to the phone form.
			String account = getActivity().getIntent().getStringExtra("username");
			// mTab already equals DEFAULT_TAB here, so with the default REG_PHONE an address
			// containing @ makes onTabSelected redraw once for the e-mail form.
			if (account != null && account.contains("@")) {
				onTabSelected(REG_EMAIL);
				((EditTextWrapper) view.findViewById(R.id.register_email)).unwrap().setText(account);
				// Only the first e-mail password field is filled; the confirmation stays empty, so
				// onRegister will ask for a password before it submits.
				mPassword.unwrap().setText(getActivity().getIntent().getStringExtra("password"));
			} else if (account != null) {
				// The phone form is filled without calling onTabSelected, so it is only visible if
				// DEFAULT_TAB is REG_PHONE.
				mPhone.unwrap().setText(account);
				mPhoPassword.unwrap().setText(getActivity().getIntent().getStringExtra("password"));
			}
			
		return view;
	}
	
	/**
	 * 初始化 编辑框
	 */
	private void initEdit() {
		// The e-mail form's username, password and confirmation fields are cached first, then the
		// phone form's number, username and password, each with a hint, an input type or masking.
		mUserName = ((EditTextWrapper) view.findViewById(R.id.register_username));
		mPassword = ((EditTextWrapper) view.findViewById(R.id.register_password));
		mRePassword = ((EditTextWrapper) view.findViewById(R.id.register_password_again));
		// Both username fields get a DoveboxTextWatcher built with 24, and the phone number field
		// one built with 11, the same count of digits the phone pattern in onRegister requires.
		mUserName.unwrap().addTextChangedListener(new DoveboxTextWatcher(mUserName.unwrap(), null, 24));
		mUserName.unwrap().setHint(R.string.text_tape_enter_name);
		mPassword.unwrap().setHint(R.string.text_tap_enter_password);
		mRePassword.unwrap().setHint(R.string.text_tap_enter_password_again);
		((EditTextWrapper) view.findViewById(R.id.register_email)).unwrap().setHint(R.string.text_tap_enter_email);
		
		((EditTextWrapper) view.findViewById(R.id.register_email)).unwrap().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		// Done on the last field of each form (the confirmation here, the password in the phone
		// form) gives a finish action instead of moving focus.
		mRePassword.unwrap().setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Masking changes only what is shown; getText still returns the plain text that onRegister
		// checks.
		mRePassword.unwrap().setTransformationMethod(PasswordTransformationMethod.getInstance());
		mPassword.unwrap().setTransformationMethod(PasswordTransformationMethod.getInstance());
		mPhone = ((EditTextWrapper) view.findViewById(R.id.phone_register_num));
		mPhoUserName = ((EditTextWrapper) view.findViewById(R.id.phone_register_username));
		mPhoPassword = ((EditTextWrapper) view.findViewById(R.id.phone_register_password));
		mPhone.unwrap().addTextChangedListener(new DoveboxTextWatcher(mPhone.unwrap(), null, 11));
		mPhoUserName.unwrap().addTextChangedListener(new DoveboxTextWatcher(mPhoUserName.unwrap(), null, 24));
		mPhone.unwrap().setHint(R.string.text_tap_enter_phone);
		mPhoUserName.unwrap().setHint(R.string.text_tape_enter_name);
		mPhoPassword.unwrap().setHint(R.string.text_tap_enter_password);
		// TYPE_CLASS_PHONE brings up the dial-pad keyboard, and the value is still matched against
		// the pattern in onRegister because the pad also offers symbols such as + and #.
		mPhone.unwrap().setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_CLASS_PHONE);
		mPhoPassword.unwrap().setImeOptions(EditorInfo.IME_ACTION_DONE);
		mPhoPassword.unwrap().setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// onResult receives the id given to requestSync and a byte result, which the branches
		// below treat as 1 success, 0 rejection with response.code, and -1 network failure.
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int id, byte resultNumber, Response response) {
				// The register button is unlocked before any branching, so every reply, even one
				// with an unknown id, allows a new attempt.
				mFlag = true;
				switch (id) {

				// Only id 1, the registration sent by onRegister, is handled; any other id reaches
				// default and does nothing more.
				case 1:
					switch (resultNumber) {

					case 1:
						// 注册成功
						UserFull mUser = response.data.user;
						// The user is stored as JSON under the key that onReloadUser removes, and
						// is committed at once so it is saved before the fragment changes.
						String json = new Gson().toJson(mUser);
						ConfigWrapper.put("com.l99.dovebox.user", json);
						ConfigWrapper.commit();
						// The IM service starts only when the app already holds a user and the
						// device has some connection; otherwise IMConnectionService.onLine is left
						// as it was.
						if (((DoveboxApp)mApp).getUser_2() != null&&
								ConnectivitySupport.getConnectivityState(getActivity()) != ConnectivitySupport.NetState.NET_NOT_CONNECT) {
							getActivity().startService(
									new Intent(getActivity(),
											IMConnectionService.class));
							IMConnectionService.onLine = true;
						}
						// The value passed to onChangedFragment depends on which form was
						// submitted; what it means is up to RegisterFatherActivity.
						switch (mTab) {
						case REG_EMAIL:
							((RegisterFatherActivity) getActivity()).onChangedFragment(REG_PHONE);
							break;

						case REG_PHONE:
							((RegisterFatherActivity) getActivity()).onChangedFragment(REG_EMAIL);
							break;
						}						
						break;

					// A rejection picks a localized message by response.code; the confirm
					// callbacks are empty because mFlag was already reset above.
					case 0:
						switch(response.code){
						
						case 11011://昵称有误
							DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.user_no), 0, new OnConfirmListener() {
								
								@Override
								public void confirmListener() {
								}
							}).show();
							break;
							
						case 11012://邮箱有误
							DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.email_no), 0, new OnConfirmListener() {
								
								@Override
								public void confirmListener() {
								}
							}).show();
							break;
							
						case 11013://手机号码有误
							DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.handset_number_no), 0, new OnConfirmListener() {
								
								@Override
								public void confirmListener() {
								}
							}).show();
							break;
							
						case 11014://密码有误
							DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.passwrod_no), 0, new OnConfirmListener() {
								
								@Override
								public void confirmListener() {
								}
							}).show();
							break;
							
						case 11015://邮箱已被占用
							DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.email_have), 0, new OnConfirmListener() {
								
								@Override
								public void confirmListener() {
								}
							}).show();
							break;
							
						// A phone number that is already taken gets a dialog leading to login, not
						// just a notice.
						case 11016://手机号码已被占用
							DialogFactory.createCommDialogTologin(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.handset_number_have), 0, new OnConfirmListener() {
								
								@Override
								public void confirmListener() {
									// Confirming returns RESULT_OK with the submitted number under
									// register_to_login_phone and closes this activity, so whoever
									// started it for a result receives the number.
									Intent intent = new Intent();
									Bundle mBundle = new Bundle();
									mBundle.putString("register_to_login_phone",phone);
									intent.putExtras(mBundle);
									getActivity().setResult(Activity.RESULT_OK, intent);
									getActivity().finish();
								}
							},null).show();
							break;
							
						// Any other code shows the server's own response.msg text.
						default: 
							DialogFactory.createCommDialogSingle(getActivity(),
									getActivity().getString(R.string.clew),
									response.msg, 0, new OnConfirmListener() {
										@Override
										public void confirmListener() {

										}
									}).show();
							break;
						}
						break;
						
					// A result of -1 is treated as a network failure and shows the library's
					// generic HTTP error text.
					case -1:
						// 网络错误
						DialogFactory.createCommDialogSingle(getActivity(),
								getActivity().getString(R.string.clew),
								getActivity().getString(com.l99.R.string.http_error_message), 0, new OnConfirmListener() {
									@Override
									public void confirmListener() {
									}
								}).show();
						break;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onReloadUser() {
		// Drops the cached user JSON written after a successful registration and commits right
		// away.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((RegisterFatherActivity) getActivity()).onBackPressed();
			break;
		// mFlag makes a second tap do nothing while a request or a validation dialog is pending;
		// the keyboard is hidden on every tap either way.
		case R.id.register :
             if(mFlag){
            	 mFlag = false;
            	 onRegister();
             }
              ((BaseFragmentActivity)getActivity()).hideIM();
			  break;
		// Both gender rows toggle the one shared mGender, so a choice made in one form carries
		// over to the other until a tab switch resets it.
		case R.id.gender_group:
			onGenderSelected(!mGender);
			break;
		case R.id.phone_gender_group:
			onGenderSelected(!mGender);
			break;
		// The tab buttons go through onTabSelected, which ignores a tap on the tab that is already
		// current.
		case R.id.phone_register:
			onTabSelected(REG_PHONE);
			break;

		case R.id.email_register:
			onTabSelected(REG_EMAIL);
			break;
		default:
			break;
		}

	}

	/**
	 * Current Tab
	 * @param tab
	 */
	private void onTabSelected(int tab) {
			// mTab starts at 0, which matches neither constant, so the first call from
			// onCreateView always draws a tab; a later call with the current tab returns without
			// touching the views.
			if(mTab != tab){
				this.mTab = tab;
				switch (tab) {
				case REG_EMAIL:
					// Only the e-mail table is shown; the e-mail radio gets the pressed icon and
					// the phone radio the normal one.
					mTitle.setText(getString(mActivity,R.string.btn_email_register));
					((TableLayout) view.findViewById(R.id.table_email))
							.setVisibility(View.VISIBLE);
					((TableLayout) view.findViewById(R.id.table_phone))
							.setVisibility(View.GONE);
					// Bounds are set to the minimum size because setCompoundDrawables, unlike the
					// WithIntrinsicBounds variant, draws nothing for a drawable with empty bounds.
					Drawable drawableE1 = getResources().getDrawable(R.drawable.email_register_pressdown_m);
					drawableE1.setBounds(0, 0,drawableE1.getMinimumWidth(), drawableE1.getMinimumHeight());
					((RadioButton) view.findViewById(R.id.email_register)).setCompoundDrawables(drawableE1, null, null, null);
					Drawable drawableP1 = getResources().getDrawable(R.drawable.phone_register_m);
					drawableP1.setBounds(0, 0,drawableP1.getMinimumWidth(), drawableP1.getMinimumHeight());
					((RadioButton) view.findViewById(R.id.phone_register)).setCompoundDrawables(drawableP1, null, null, null);
					
					// Every tab switch resets gender to female, so 0 is sent unless the user taps
					// a gender row after switching.
					onGenderSelected(false);
					break;

				case REG_PHONE:
					// Mirror of the e-mail branch: only the phone table is shown, and the phone
					// radio gets the pressed icon.
					mTitle.setText(getString(mActivity,R.string.btn_phone_register));
					((TableLayout) view.findViewById(R.id.table_email))
							.setVisibility(View.GONE);
					((TableLayout) view.findViewById(R.id.table_phone))
							.setVisibility(View.VISIBLE);
					Drawable drawableP2 = getResources().getDrawable(R.drawable.phone_register_pressdown_m);
					drawableP2.setBounds(0, 0,drawableP2.getMinimumWidth(), drawableP2.getMinimumHeight());
					((RadioButton) view.findViewById(R.id.phone_register)).setCompoundDrawables(drawableP2, null, null, null);
					Drawable drawableE2 = getResources().getDrawable(R.drawable.email_register_m);
					drawableE2.setBounds(0, 0,drawableE2.getMinimumWidth(), drawableE2.getMinimumHeight());
					((RadioButton) view.findViewById(R.id.email_register)).setCompoundDrawables(drawableE2, null, null, null);
					onGenderSelected(false);
					break;

				default:
					break;
				}
			}

	}

	/**
	 * Gender
	 * @param gender
	 */
	private void onGenderSelected(boolean gender) {
			// Both forms' icon and label change together, so whichever table is visible matches
			// mGender.
			if (gender) {
				mPhoGenderImg.setImageResource(R.drawable.item_gender_male);
				mGenderImg.setImageResource(R.drawable.item_gender_male);
				mPhoGenderTex.setText(getString(mActivity,R.string.label_male));
				mGenderTex.setText(getString(mActivity,R.string.label_male));
			} else {

				mPhoGenderImg.setImageResource(R.drawable.item_gender_female);
				mGenderImg.setImageResource(R.drawable.item_gender_female);
				mPhoGenderTex.setText(getString(mActivity,R.string.label_female));
				mGenderTex.setText(getString(mActivity,R.string.label_female));
			}
			// mGender is written last, and onRegister sends it as 1 for true and 0 for false.
			mGender = gender;
	}

	private void onRegister() {
			// Capacity 8 only sizes the list; a valid submission adds six parameters, four from
			// the form plus account_type and gender.
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(8);

			// Checks run field by field and stop at the first failure; each failure dialog resets
			// mFlag on confirm, so the register button stays locked until the user dismisses it.
			switch (mTab) {
			
			case REG_PHONE:
				// Kept in a field instead of a local so the 11016 dialog in the result handler can
				// return it.
				phone = mPhone.getText().toString();
				if(TextUtils.isEmpty(phone)){
					DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.handspike_no_air), 0, new OnConfirmListener() {
						
						@Override
						public void confirmListener() {
							mFlag = true;
						}
					}).show();
					return;
				}
				
				// The number must be exactly 11 digits, with 1 first and 3 to 8 second:
				// 13812345678 passes, 12812345678 fails on its second digit and 1381234567 fails
				// on length.
				if (!Pattern.matches("(^[1][3-8]\\d{9}$)",phone)){
					DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.handspike_erroe), 0, new OnConfirmListener() {
						
						@Override
						public void confirmListener() {
							mFlag = true;
						}
					}).show();
					return;
				}
				
				// Unlike in the e-mail form this username is not trimmed, so a leading space makes
				// the pattern check below fail.
				String username = mPhoUserName.getText().toString();
				if(TextUtils.isEmpty(username)){
					
						DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.name_no_air), 0, new OnConfirmListener() {
							
							@Override
							public void confirmListener() {
								mFlag = true;
							}
						}).show();
						return;
				}
				
				// Needs 2 to 64 runs of word characters, the escaped Unicode characters, hyphen,
				// parentheses, square brackets, dot or colon, each run followed by at most one
				// space; every run takes at least one character, so a fails, ab passes, and a
				// followed by two spaces and b fails.
				if( !Pattern.matches("(^([\\w\u4e00-\u9fa5\\-\\(\\)\\[\\]\\.\u3010\u3011\uff08\uff09\uff1a:]+?( ?)){2,64}$)", username)){
					 DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.name_error), 0, new OnConfirmListener() {
							
							@Override
							public void confirmListener() {
								mFlag = true;
							}
						}).show();
						return;
				}
				
				// Trimmed before the check, so surrounding spaces are dropped instead of rejected,
				// and the trimmed value is what gets sent.
				String password_str = mPhoPassword.getText().toString().trim();
				if(TextUtils.isEmpty(password_str)){
					
						DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.password_no_air), 0, new OnConfirmListener() {
							
							@Override
							public void confirmListener() {
								mFlag = true;
							}
						}).show();
						return;
				}
				
				// Needs 6 to 64 characters from letters, digits and ~!@#$%&*_+-: abc123 passes,
				// abc12 is too short and abc 123 fails on the space.
				if(!Pattern.matches("(^[a-zA-Z0-9~!@#$%&*_+-]{6,64}$)", password_str)){
					 DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.password_error), 0, new OnConfirmListener() {
							
							@Override
							public void confirmListener() {
								mFlag = true;
							}
						}).show();
						return;
				}
				
				// auth_type 20 goes with the phone number as auth_key; the e-mail form sends 10
				// with the address instead.
				params.add(new ApiParam("auth_type", 20));
				params.add(new ApiParam("auth_key", phone));
				params.add(new ApiParam("name", username));
				params.add(new ApiParam("password", password_str));

				break;
				
			case REG_EMAIL:
				// The e-mail field is looked up again here instead of being cached like the other
				// fields.
				String email_str = ((EditTextWrapper) view.findViewById(R.id.register_email)).getText().toString().trim();
				if (TextUtils.isEmpty(email_str)) {
					DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.email_no_air), 0, new OnConfirmListener() {
						
						@Override
						public void confirmListener() {
							mFlag = true;
						}
					}).show();
					return;
				}
				if (!Pattern.matches("^(([A-Za-z0-9]+_+-+)|([A-Za-z0-9]+\\-+)|([A-Za-z0-9]+\\.+)|([A-Za-z0-9]+\\++)|([A-Za-z0-9]+\\_+))*[A-Za-z0-9]+@((\\w+\\-+)|(\\w+\\.))*\\w{1,63}\\.[a-zA-Z]{2,6}$",email_str)) {
					DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.email_error), 0, new OnConfirmListener() {
						
						@Override
						public void confirmListener() {
							mFlag = true;
						}
					}).show();
					return;
				}
				
				// Trimmed before it is checked and sent, unlike the phone form's username.
				String username_str = mUserName.getText().toString().trim();
				if(TextUtils.isEmpty(username_str)){
						DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.name_no_air), 0, new OnConfirmListener() {
							
							@Override
							public void confirmListener() {
								mFlag = true;
							}
						}).show();
						return;
				}
				
				if( !Pattern.matches("(^([\\w\u4e00-\u9fa5\\-\\(\\)\\[\\]\\.\u3010\u3011\uff08\uff09\uff1a:]+?( ?)){2,64}$)", username_str)){
					 DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.name_error), 0, new OnConfirmListener() {
							
							@Override
							public void confirmListener() {
								mFlag = true;
							}
						}).show();
						return;
				}
				
				// Both password entries are trimmed before they are compared and checked, and the
				// first one is the value sent.
				String password_str_one = mPassword.getText().toString()
						.trim();
				String password_str_two = mRePassword.getText().toString()
						.trim();

				// If either entry is empty, the else branch asks for a password; otherwise the
				// entries must match, then follow the same 6 to 64 character rule as the phone
				// form.
				if (!TextUtils.isEmpty(password_str_one) && !TextUtils.isEmpty(password_str_two)) {

					// The match is checked before the format, so a mismatch is reported even when
					// both entries are too short.
					if (!password_str_one.equals(password_str_two)) {
						DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.check_password), 0, new OnConfirmListener() {
							
							@Override
							public void confirmListener() {
								mFlag = true;
							}
						}).show();
						return;
					}
					if(TextUtils.isEmpty(password_str_one)){
						DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.password_no_air), 0, new OnConfirmListener() {
							
							@Override
							public void confirmListener() {
								mFlag = true;
							}
						}).show();
						return;
					}
					if(!Pattern.matches("(^[a-zA-Z0-9~!@#$%&*_+-]{6,64}$)", password_str_one)){
						DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.password_error), 0, new OnConfirmListener() {
							
							@Override
							public void confirmListener() {
								mFlag = true;
							}
						}).show();
						return;
					}

				}else{
					DialogFactory.createCommDialogSingle(getActivity(), getActivity().getString(R.string.clew), getActivity().getString(R.string.password_no_air), 0, new OnConfirmListener() {
						
						@Override
						public void confirmListener() {
							mFlag = true;
						}
					}).show();
					return;
				}
				
				// The same four parameter names as the phone form, with auth_type 10 and the
				// e-mail address as auth_key.
				params.add(new ApiParam("auth_type", 10));
				params.add(new ApiParam("auth_key", email_str));
				params.add(new ApiParam("name", username_str));
				params.add(new ApiParam("password", password_str_one));

				
				break;

			default:
				break;
			}

			// Both forms add these after the switch; account_type is always 0 here, and gender is
			// 1 for male and 0 for female.
			params.add(new ApiParam("account_type", 0));
			params.add(new ApiParam("gender", mGender ? 1 : 0));

			// Request id 1 is what the handler's outer switch matches; the loading string is
			// passed along, and the result arrives in onResult.
			DoveboxClient.requestSync( mActivity, null, 1,
					mApiResultHandler, params, false,  getString(R.string.loading), false);
	}

}
