/*
 * Lists pending friend requests for the signed-in user and lets each one be accepted or declined.
 * API 39 loads up to 999 requests into friends, which the adapter shows. The row buttons call
 * agree or cancle, which store the target user in friend and the action in TAG before sending API
 * 41. The shared response handler branches on the API number; for 41 it uses TAG and friend to
 * remove the row, and on acceptance it also writes the user into the local friend list table on a
 * background thread. Only one pending action is tracked, since each request overwrites friend and
 * TAG.
 */
package com.l99.dovebox.business.friends.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseActivity;
import com.l99.dovebox.business.friends.adapter.FriendRequestsAdapter;
import com.l99.dovebox.business.friends.dao.NumberInfo;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FriendRequests extends BaseActivity<DoveboxApp, NYXResponse>
		implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
	private static final int REQUEST_CANCLE = 0;
	private static final int REQUEST_AGREE = 1;

	/**
	 * Backing list for the adapter: replaced by the server list on each API 39 reply and shrunk as
	 * requests are handled.
	 */
	private List<NYXUser> friends = new ArrayList<NYXUser>();
	private FriendRequestsAdapter adapter;
	private RelativeLayout rlNoLayout;
	private ImageView bg_null;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Together with TAG, this describes the last API 41 request, so the reply knows which row to
	 * drop and whether it was an acceptance.
	 */
	private NYXUser friend;
	private ListView mListView;
	private int TAG = -1;
	private ImageView mFootImg;
	/**
	 * false for the first load; onRefresh sets it and nothing resets it, so every later reply
	 * counts as a refresh.
	 */
	private boolean isRefreshing = false;

	private void setupView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_friendrequests_refresh);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setRefreshing();
		findViewById(R.id.back_friendrequest).setOnClickListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		// 底部视图
		mFootImg = new ImageView(this);
		mFootImg.setImageResource(R.drawable.foot_empty);
		mFootImg.setVisibility(View.GONE);
		mFootImg.setOnClickListener(null);
		mListView.addFooterView(mFootImg);

		rlNoLayout = (RelativeLayout) findViewById(R.id.rl_friendrequest_no_message);
		bg_null = (ImageView) findViewById(R.id.iv_friendrequest_null);
		adapter = new FriendRequestsAdapter(FriendRequests.this, friends, this);
		mListView.setAdapter(adapter);
		setSuperView(findViewById(R.id.id_friendrequest));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friendrequest);
		setupView();
		onLoadData(isRefreshing);
	}

	public void onLoadData(boolean isRefreshing) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		// With no current user, target_id is sent as null.
		if (DoveboxApp.getInstance().getUser_2() != null) {
			params.add(new ApiParam<Long>("target_id",
					Long.valueOf(mApp.getUser_2().account_id)));
		} else {
			params.add(new ApiParam<Long>("target_id",
					null));
		}
		params.add(new ApiParam<Integer>("count", 999));

		NYXClient.requestSync(this, 39,
				mApiResultHandler, params);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	@Override
	protected ApiResponseHandler<NYXResponse> getApiResultHandler() {
		return new ApiResponseHandler<NYXResponse>() {

			@Override
			public void onResult(int api, byte status, NYXResponse response) {
				switch (api) {
				case 39:
					// Stops the spinner whatever the status.
					mPullToRefreshListView.onRefreshComplete();
					switch (status) {
					case 0:
						Toast.makeText(FriendRequests.this,
								getString(R.string.text_error_net),
								Toast.LENGTH_SHORT).show();
						break;
					case 1:
						if (response != null && response.data != null
								&& response.data.users != null) {
							// friends now is response.data.users, so the size check below always
							// matches, and the footer and the no-more toast depend only on
							// isRefreshing.
							friends = response.data.users;
							if (friends.size() == 0) {
								bg_null.setVisibility(View.VISIBLE);
								rlNoLayout.setVisibility(View.VISIBLE);
							} else {
								//当下拉刷新后显示所有内容，显示脚部，提示用户
								if (isRefreshing && friends.size() == response.data.users.size()) {
									mFootImg.setVisibility(View.VISIBLE);
									Toast.makeText(getApplicationContext(), getString(R.string.nomore_friendrequest), 
											Toast.LENGTH_SHORT).show();
								} else {
									mFootImg.setVisibility(View.GONE);
								}
								rlNoLayout.setVisibility(View.GONE);
							}
							// The new list is passed in because friends now refers to a different
							// list from the one the adapter was built with.
							adapter.notifyDataSetChanged(friends);
						}
						break;
					default:
						break;
					}
					break;
				case 41:
					// For a status other than success the list is left as is; only status 0 shows
					// the network error.
					if (status != 1) {
						if (status == 0) {
							Toast.makeText(FriendRequests.this,
									getString(R.string.text_error_net),
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
					switch (TAG) {
					case REQUEST_CANCLE:
						friends.remove(friend);
						adapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(),
								R.string.text_friendrequest_canclerequest_yes,
								Toast.LENGTH_SHORT).show();
						if (friends.size() == 0) {
							bg_null.setVisibility(View.VISIBLE);
							rlNoLayout.setVisibility(View.VISIBLE);
						} else {
							rlNoLayout.setVisibility(View.GONE);
						}
						break;
					case REQUEST_AGREE:
						NumberInfo.onNumberChanged(2,
								true);
						friends.remove(friend);
						adapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(),
								R.string.text_friendrequest_agreerequest_yes,
								Toast.LENGTH_SHORT).show();
						if (friends.size() == 0) {
							bg_null.setVisibility(View.VISIBLE);
							rlNoLayout.setVisibility(View.VISIBLE);
						} else {
							rlNoLayout.setVisibility(View.GONE);
						}
						// The accepted user is written off the main thread into
						// dovebox_friendlist, the cache that the friend list screen reads.
						new Thread() {
							public void run() {
								new DoveOpenHelper(getApplicationContext())
										.insertUser(friend,
												"dovebox_friendlist");
							}
						}.start();
						NumberInfo.onNumberChanged(2,
								true);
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
		// The view tv_friendrequests_delete accepts the request and tv_friendrequests_add declines
		// it; each carries its NYXUser as the view tag.
		case R.id.tv_friendrequests_delete:
			if (DoveboxApp.getInstance().getUser_2() != null) {
				// A user still on a default photo (female.jpg or male.jpg, in any case) cannot
				// accept; a toast is shown and nothing is sent.
				if ("female.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUser_2().photo_path)
						|| "male.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUser_2().photo_path)) {
					Toast.makeText(this, getString(R.string.friend_agree_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				NYXUser user = (NYXUser) v.getTag();
				agree(user);
			}
			break;
		case R.id.tv_friendrequests_add:
			NYXUser user = (NYXUser) v.getTag();
			cancle(user);
			break;
		case R.id.back_friendrequest:
			finish();
			break;
		}
	}

	/**
	 * Declines by sending agree 0, with target_id set to the requester and request_id set to the
	 * current user; friend and TAG are set before the request so the reply can act on them.
	 */
	private void cancle(NYXUser user) {
		friend = user;
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(
				5);
		params.add(new ApiParam<Long>("target_id", user.account_id));
		params.add(new ApiParam<Long>("request_id",
				Long.valueOf(mApp.getUser_2().account_id)));
		params.add(new ApiParam<Integer>("agree", 0));
		String message = getString(this, R.string.msg_processing);
		TAG = REQUEST_CANCLE;
		NYXClient.requestSync(FriendRequests.this, 41,
				mApiResultHandler, params, message);
	}

	/**
	 * Same request as cancle but with agree 1, which marks the reply as an acceptance.
	 */
	private void agree(NYXUser user) {
		friend = user;
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(
				5);
		params.add(new ApiParam<Long>("target_id", user.account_id));
		params.add(new ApiParam<Long>("request_id",
				Long.valueOf(mApp.getUser_2().account_id)));
		params.add(new ApiParam<Integer>("agree", 1));
		String message = getString(this, R.string.msg_processing);
		TAG = REQUEST_AGREE;
		NYXClient.requestSync(FriendRequests.this, 41,
				mApiResultHandler, params, message);
	}

	@Override
	public void onBackPressed() {
		// Back always returns RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	@Override
	protected void onDestroy() {
		friends.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Flags later replies as refreshes, then reloads the whole request list.
		isRefreshing = true;
		onLoadData(isRefreshing);
	}

}
