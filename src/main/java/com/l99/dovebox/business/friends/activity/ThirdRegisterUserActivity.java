/*
 * Lists the users returned by request 804 in a pull-to-refresh list and opens a user's domain page
 * on tap. onCreate starts the spinner and runs the first load on a background thread. Each load
 * sends the current account id with last_login 0, and the handler built in getApiResultHandler
 * copies the returned relationUsers into editorsUsers for the adapter, or shows the no-friends
 * layout when none come back. Tapping a row registers this activity as a change listener for that
 * user, so userInfoChanged can later swap in the updated user and its invited state. Leaving by
 * back or finish always sets RESULT_OK.
 */
package com.l99.dovebox.business.friends.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseActivity;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.business.friends.adapter.ThirdRegisterAdapter;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.dovebox.common.data.dto.Response2;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient2;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.Start;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThirdRegisterUserActivity extends
		BaseActivity<DoveboxApp, Response2> implements View.OnClickListener, AdapterView.OnItemClickListener,
 PullToRefreshBase.OnRefreshListener, IUserChanged {

	private ThirdRegisterAdapter mAdapter;
	private ListView mListView;
	private ImageView foot;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * List shown by mAdapter; the 804 handler refills it, and onItemClick indexes into it by row
	 * position.
	 */
	private ArrayList<relationUser> editorsUsers = new ArrayList<relationUser>();
	private DoveOpenHelper openHelper = null;
	/**
	 * Written by the request-43 handler in addFriendMethod, then read and reset right after that
	 * request call.
	 */
	public boolean return_flag=false;
	private RelativeLayout thirdregister_no_friends;

	/**
	 * Message 0 pushes editorsUsers to the adapter and ends the refresh spinner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAdapter.updateData(editorsUsers);
				pullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_thirdregister);
		TextView third_back = (TextView) this
				.findViewById(R.id.third_register_back);
		third_back.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.third_register_pull_refresh_list);
		pullToRefreshListView.setOnRefreshListener(this);
		thirdregister_no_friends = (RelativeLayout) findViewById(R.id.thirdregister_no_friends);
		mListView = pullToRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setDivider(new ColorDrawable(0xFF888888));
		mListView.setDividerHeight(2);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.setFocusable(false);
		mAdapter = new ThirdRegisterAdapter(this);
		foot = new ImageView(this);
		foot.setImageResource(R.drawable.foot_empty);
		// The footer image is added before setAdapter and stays hidden until onRefresh finds the
		// list scrolled away from the top.
		mListView.addFooterView(foot);
		foot.setVisibility(View.GONE);
		mListView.setAdapter(mAdapter);
		// The adapter starts on the empty shared list so it has data before the first response
		// arrives.
		mAdapter.updateData(editorsUsers);
		openHelper = DoveOpenHelper.getInstance(this.getApplicationContext());
		pullToRefreshListView.setRefreshing();// 启动刷新
		// Only the first load runs off the UI thread; later loads from onRefresh run on the thread
		// that calls it.
		new Thread() {
			@Override
			public void run() {
				// 请求列表数据
				onLoadDataJoin();

			}
		}.start();
		setSuperView(findViewById(R.id.thirdregisteruser));
	}

	private void onLoadDataJoin() {
		List<ApiParam<?>> list = new ArrayList<ApiParam<?>>(1);
		list.add(new ApiParam<Long>("account_id", DoveboxApp.getInstance()
				.getUser_2().account_id));
		// last_login is always sent as 0 together with the logged-in account id.
		list.add(new ApiParam<Long>("last_login", 0l));
		DoveboxClient2.requestSync(this, 804,
				mApiResultHandler, list);
	}

	@Override
	protected ApiResponseHandler<Response2> getApiResultHandler() {
		return new ApiResponseHandler<Response2>() {

			@Override
			public void onResult(int api, byte status, Response2 response) {
				// The spinner is stopped for every result, before api and status are checked.
				pullToRefreshListView.onRefreshComplete();
				switch (api) {
				case 804:
					switch (status) {
					// Status 0 shows response.msg in an alert and leaves the list as it was;
					// status 1 replaces the list; any other status is ignored.
					case 0:
						DialogFactory.createDialog(
								ThirdRegisterUserActivity.this,
								android.R.drawable.ic_dialog_alert,
								android.R.string.dialog_alert_title,
								android.R.string.ok, response.msg).show();
						return;
					case 1:
						if (response != null) {
							if (response.data != null) {
								if (response.data.relationUsers != null
										&& !response.data.relationUsers
												.isEmpty()) {
									if (editorsUsers == null
											|| editorsUsers.isEmpty()) {
										editorsUsers = new ArrayList<relationUser>();
									}
									// Clearing before addAll makes each successful load replace
									// the rows instead of appending to them.
									editorsUsers.clear();
									editorsUsers
											.addAll(response.data.relationUsers);
									mAdapter.updateData(editorsUsers);
									foot.setVisibility(View.GONE);// 隐藏底部.
									thirdregister_no_friends
											.setVisibility(View.GONE);
								} else {// 没有朋友
									// With no users returned, editorsUsers keeps its previous rows
									// and the empty-state layout is made visible.
									foot.setVisibility(View.GONE);// 隐藏底部.
									thirdregister_no_friends
											.setVisibility(View.VISIBLE);
								}
							}
						}
						return;
					default:
						return;
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.third_register_back:
			finish();
			break;
		}

	}

	@Override
	public void finish() {
		// Set before super.finish so the caller always receives RESULT_OK from this screen.
		setResult(Activity.RESULT_OK);
		super.finish();
		this.overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows at or past editorsUsers.size() have no user behind them and are ignored.
		if (position >= editorsUsers.size()) {
			return;
		}
		// Registered before UserDomain starts so that changes made there reach userInfoChanged.
		UserFull
				.addUserChangeListener(
						ThirdRegisterUserActivity.this,
						editorsUsers.get(
								position).user);
		Bundle extras = new Bundle();
		extras.putSerializable("user",
				editorsUsers.get(position).user);
		Start.start(ThirdRegisterUserActivity.this,
				UserDomain.class, extras);
		overridePendingTransition(com.l99.R.anim.slide_in_from_right,
				com.l99.R.anim.slide_out_to_left);
	}

	/**
	 * Sends request 43 with target_id set to the current account id, or null when no user is
	 * stored, and request_id set to the given user's account id. It returns true only when the
	 * handler has already seen status 1 by the time requestSync returns.
	 */
	public boolean addFriendMethod(relationUser userFull) {
		List<ApiParam<?>> list = new ArrayList<ApiParam<?>>(5);
		if (mApp.getUser_2()!=null) {
			list.add(new ApiParam<Long>("target_id",
					mApp.getUser_2().account_id));
		} else {
			list.add(new ApiParam<Long>("target_id", null));
		}
		list.add(new ApiParam<Long>("request_id",userFull.user.account_id));
		String msg = getString(ThirdRegisterUserActivity.this,
				R.string.msg_loading);
		NYXClient.requestSync(this, 43, new ApiResponseHandler<NYXResponse>() {
					@Override
					public void onResult(int api, byte status,
							NYXResponse response) {
						switch (api) {
						case 43:
							switch (status) {
							case 0:
								return_flag = false;
								return;
							case 1:
								return_flag = true;
								return;
							default:
								return_flag = false;
								return;
							}
						}
					}

				}, list, msg);
		@SuppressWarnings("static-access")
		boolean result = return_flag;
		// Reset so the next call starts from false.
		return_flag = false;
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this,true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this,false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void onBackPressed() {
		// Same RESULT_OK as finish, so the back key and the back button report alike.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
		this.overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onRefresh() {
		// Only a pull made while the first row is visible reloads; otherwise the spinner stops, a
		// last-page toast appears and the footer shows.
		if (pullToRefreshListView.getRefreshableView().getFirstVisiblePosition() == 0) {
			onLoadDataJoin();
		} else {
			pullToRefreshListView.onRefreshComplete();
			Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT)
					.show();
			foot.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void userInfoChanged(UserFull userFull) {
		// No rows to update when the adapter is missing or empty.
		if (mAdapter == null || mAdapter.getData().isEmpty()) {
			return;
		}
		List<relationUser> list = mAdapter.getData();
		for (Iterator<relationUser> iterator = list.iterator(); iterator.hasNext();) {
			relationUser iUserFull = iterator.next();
			if (iUserFull.user!=null) {
				// Matches by account id and stops at the first hit; relationship 1 marks the row
				// invited and any other value clears it. The cast expects the passed UserFull to
				// be an NYXUser.
				if (userFull.account_id==iUserFull.user.account_id) {
					iUserFull.user = (NYXUser) userFull;
					if (userFull.relationship==1) {
						iUserFull.isInvited = true;
					} else {
						iUserFull.isInvited = false;
					}
					break;
				}
			}
			
		}
		// Runs even when no row matched, redrawing the list either way.
		mAdapter.notifyDataSetChanged();
	}
	
}
