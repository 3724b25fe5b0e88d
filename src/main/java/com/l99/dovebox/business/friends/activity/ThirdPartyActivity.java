/*
 * Shows a fixed list of friend-finding entries and, on creation, fetches the user's linked
 * third-party accounts with request 808 so that entries 1 and 2 can show the bound account names.
 * The 808 handler sets the sina and tengxu flags. The item click listener reads those flags to
 * choose between opening SearchContactActivity2 with a weibotype extra and opening
 * BindWeiboActivity for a result with code 23. When that bind screen returns RESULT_OK,
 * onActivityResult repeats the 808 fetch so the flags and labels catch up. Leaving through finish
 * or back plays the left-to-right slide animation.
 */
package com.l99.dovebox.business.friends.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.business.friends.adapter.Operate2Adapter;
import com.l99.dovebox.business.friends.dao.Oauth;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.userinfo.activity.BindWeiboActivity;
import com.l99.dovebox.business.userinfo.activity.SearchActivity;
import com.l99.dovebox.business.userinfo.activity.SearchActivity2;
import com.l99.dovebox.business.userinfo.activity.SearchContactActivity2;
import com.l99.dovebox.common.contant.DialogFactory;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyActivity extends
		BaseFragmentActivity<DoveboxApp, Response> implements
		View.OnClickListener,IUnnetListener {
	
	/**
	 * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog each map them to their
	 * message string.
	 */
	public static final int DIALOG_ERROR = 1000;
	public static final int DIALOG_NULL = 1001;
	private Operate2Adapter mAdapter;
	private ListView mListView;
	/**
	 * Backing array for the adapter, loaded from R.array.list_third3; indexes 1 and 2 are
	 * overwritten in place with account names, so the array needs at least three entries.
	 */
	public String[] labels = null;
	private List<Oauth> oauths = new ArrayList<Oauth>();
	/**
	 * Message codes for handler: all three dismiss progressDialog when it is showing, and only
	 * CONTACTERROR also raises DIALOG_ERROR.
	 */
	private final int SHOWPROGRESSDIALOG = 0;
	private final int CONTACTERROR = 1;
	private final int CONTACTNULL = 2;
	private ProgressDialog progressDialog;
	/**
	 * Flags read by itemClickListener2: 1 means a matching oauth entry was returned
	 * (QWEIBO_DOVEBOX for tengxu, LXSINAWEIBO for sina), and 0 sends the tap to the bind screen
	 * instead.
	 */
	private int tengxu = 0;
	private int sina = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_thirdparty);
		labels = this.getResources().getStringArray(R.array.list_third3);
		mAdapter = new Operate2Adapter(this, labels);
		mListView = (ListView) this.findViewById(R.id.third_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClickListener2);
		TextView third_back = (TextView) this.findViewById(R.id.third_back);
		third_back.setOnClickListener(this);
		// Fetching here means the labels and flags are normally filled before the user taps a row.
		onSynOauth();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this activity as visible with the app; onStop marks it not visible again.
		DoveboxApp.getInstance().addActivityState(this,true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this,false);
		DoveboxApp.getInstance().isActivityAlive();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWPROGRESSDIALOG:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case CONTACTERROR:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					showDialog(DIALOG_ERROR);
				}
				break;
			case CONTACTNULL:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;

			}
		}
	};

	private void onSynOauth() {
		List<ApiParam<?>> list = new ArrayList<ApiParam<?>>(0);
		// Request 808 takes an empty parameter list; the handler acts only for api 808 and leaves
		// labels unchanged when the oauth list is null or empty.
		DoveboxClient.requestSync(this, null, 808,new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				switch (api) {
				case 808:
					if (response.data.oauths != null
							&& response.data.oauths.size() != 0) {
						oauths = response.data.oauths;
						// Example: an LXSINAWEIBO entry with username X sets sina to 1 and
						// labels[1] to xinlang_friend_string formatted with X; entries with other
						// providers are skipped.
						for (Oauth oauth : oauths) {
							if (oauth.provider.equals("QWEIBO_DOVEBOX")) {// 腾讯
								tengxu = 1;
								labels[2] = getString(
										R.string.tengxun_friend_string,
										oauth.username);
							} else if (oauth.provider.equals("LXSINAWEIBO")) {// 新浪
								sina = 1;
								labels[1] = getString(
										R.string.xinlang_friend_string,
										oauth.username);
							}
						}
						// Hands the mutated labels array back to the adapter so the row texts
						// redraw.
						mAdapter.notifyDataSetChanged(ThirdPartyActivity.this, labels);
					}
					Log.d("l99", "success");
					break;
				}
			}
		}, list);
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// The 808 call passes its own handler to requestSync rather than using this one.
		return null;
	}

	@Override
	public void onClick(View v) {
		// third_back is the only view registered with this listener, so any click here closes the
		// screen.
		finish();

	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// 23 is the request code used when launching BindWeiboActivity; only RESULT_OK refetches,
		// and every other result goes to the superclass.
		case 23:// 绑定返回
			switch (resultCode) {
			case Activity.RESULT_OK:
				onSynOauth();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	/**
	 * Position 0 opens SearchContactActivity2 with weibotype 0, positions 1 and 2 depend on the
	 * sina and tengxu flags, 4 opens SearchActivity and 5 opens SearchActivity2; position 3 and
	 * any other position do nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Bundle extras = null;
			switch (position) {
			case 0:
				extras = new Bundle();
				extras.putInt("weibotype", 0);
				Start.start(ThirdPartyActivity.this, SearchContactActivity2.class,
						extras, com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
				break;
			case 1:// 新浪微博
				if (sina == 1) {
					extras = new Bundle();
					extras.putInt("weibotype", 1);
					Start.start(ThirdPartyActivity.this,
							SearchContactActivity2.class, extras,
							com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
					Log.d("l99", "1");
				} else {
					// Not linked yet: opening the bind screen with code 23 lets onActivityResult
					// refetch the accounts once binding succeeds.
					Bundle bundle = new Bundle();
					bundle.putBoolean("panduan", true);
					Start.start(ThirdPartyActivity.this,
							BindWeiboActivity.class, bundle, 23,
							com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
				}
				break;
			case 2:// 腾讯微博
				if (tengxu == 1) {
					extras = new Bundle();
					// The linked Tencent entry passes weibotype 3, not 2.
					extras.putInt("weibotype", 3);
					Start.start(ThirdPartyActivity.this,
							SearchContactActivity2.class, extras,
							com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
					Log.d("l99", "3");
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("panduan", true);
					Start.start(ThirdPartyActivity.this,
							BindWeiboActivity.class, bundle, 23,
							com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
				}
				break;
			case 4:
				Start.start(ThirdPartyActivity.this,
						SearchActivity.class,com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				Log.d("l99", "5");
				break;
			case 5:
				Start.start(ThirdPartyActivity.this,SearchActivity2.class,
						com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
				Log.d("l99", "6");
				break;
			}

		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		String msg = "";
		switch (id) {
		
		case DIALOG_ERROR:
			msg = ThirdPartyActivity.this.getString(R.string.dialog_error_string);
			dialog = DialogFactory.createDialog(this, id, msg, false);
			break;
		
		case DIALOG_NULL:
			msg = ThirdPartyActivity.this.getString(R.string.dialog_null_string);
			dialog = DialogFactory.createDialog(this, id, msg, false);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		String msg = "";
		switch (id) {
		case DIALOG_ERROR:
			msg = ThirdPartyActivity.this.getString(R.string.dialog_error_string);
			((AlertDialog) dialog).setMessage(msg);
			break;
		case DIALOG_NULL:
			msg = ThirdPartyActivity.this.getString(R.string.dialog_null_string);
			((AlertDialog) dialog).setMessage(msg);
			break;
		}
	}

	/**
	 * Clears the stored user and sends the user back to the login screen.
	 */
	@Override
	public void onReloadUser() {
		// Committing the removal before Login starts means the stored user is already gone when
		// the login screen opens.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(ThirdPartyActivity.this,Login.class,com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this,this.getString(R.string.error_toast), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

}
