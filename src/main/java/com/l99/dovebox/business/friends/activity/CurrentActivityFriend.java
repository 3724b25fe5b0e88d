/*
 * Lists the friends returned by request 105 in a pull-to-refresh list and opens a chat with
 * whichever friend is tapped. onCreate builds the views and sends the first request, then wraps
 * mList in an adapter above a hidden footer image. A non-empty reply clears and refills mList in
 * place; an empty or missing reply shows the no-message layout and leaves mList as it was. There
 * is no paging: a pull made away from the top only stops the spinner, shows a last-page toast and
 * reveals the footer.
 */
package com.l99.dovebox.business.friends.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseActivity;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.friends.adapter.CurrentActivityFriendAdapter;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CurrentActivityFriend extends BaseActivity<DoveboxApp, Response>
		implements View.OnClickListener, PullToRefreshBase.OnRefreshListener,
		AdapterView.OnItemClickListener {
	/**
	 * Shared with mAdapter and only ever changed in place, so notifyDataSetChanged is enough to
	 * redraw it.
	 */
	private List<NYXUser> mList = new ArrayList<NYXUser>();
	/**
	 * Footer image that only onRefresh reveals; every 105 reply hides it again.
	 */
	private ImageView foot;
	private RelativeLayout rl_friendrequest_no_message;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private CurrentActivityFriendAdapter mAdapter;

	/**
	 * Records this activity as visible with the app; onStop records it as no longer visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this, true);
	};

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	};

	private void setupView() {
		rl_friendrequest_no_message = (RelativeLayout) findViewById(R.id.rl_friendrequest_no_message);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_currentacitivefriend_refresh);
		mPullToRefreshListView.setOnRefreshListener(this);
		// Starts the spinner right away; the 105 reply stops it.
		mPullToRefreshListView.setRefreshing();
		mListView = mPullToRefreshListView.getRefreshableView();
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int api, byte status, Response data) {
				switch (api) {
					case 105:
						mPullToRefreshListView.onRefreshComplete();
                        // Only a non-empty users list replaces the rows. clear and addAll keep the
                        // list object the adapter already holds.
                        if (data != null && data.data.users != null && data.data.users.size() != 0) {
                            mList.clear();
                            mList.addAll(data.data.users);
                            mAdapter.notifyDataSetChanged();
                            foot.setVisibility(View.GONE);
                            rl_friendrequest_no_message.setVisibility(View.GONE);
                        } else {
                            foot.setVisibility(View.GONE);
                            rl_friendrequest_no_message.setVisibility(View.VISIBLE);
                        }
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.layout_current_activityfriend);
		setupView();
		findViewById(R.id.back_currentacitivefriend).setOnClickListener(this);
		this.onLoadData(true);
		mAdapter = new CurrentActivityFriendAdapter(this, mList);
		this.foot = new ImageView(this);
		this.foot.setImageResource(R.drawable.foot_empty);
		// The footer is added before setAdapter, which older ListView versions require, and it
		// stays hidden until onRefresh shows it.
		this.mListView.addFooterView(this.foot);
		this.mListView.setAdapter(mAdapter);
		this.foot.setVisibility(View.GONE);
		mListView.setOnItemClickListener(this);
		setSuperView(findViewById(R.id.id_current_friend));
	}

	/**
	 * Both branches send the same request 105 with no parameters; false first redraws the current
	 * rows. onCreate passes true before mAdapter exists, so that branch must not touch the
	 * adapter.
	 */
	private void onLoadData(boolean bool) {
		if (bool) {
			DoveboxClient.requestSync(this, null,
					105, mApiResultHandler, null);
		} else {
			mAdapter.notifyDataSetChanged();
			DoveboxClient.requestSync(this, null,
					105, mApiResultHandler, null);
		}
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
			case R.id.back_currentacitivefriend: {
				this.finish();
			}
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	/**
	 * At the top, a pull reloads the list. Anywhere else it ends at once and marks the last page
	 * with the toast and footer.
	 */
	@Override
	public void onRefresh() {
		if (mPullToRefreshListView.getRefreshableView()
				.getFirstVisiblePosition() == 0) {
			this.onLoadData(false);
		} else {
			mPullToRefreshListView.onRefreshComplete();
			Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
			this.foot.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Ignores taps on the footer row or on any position past the data.
		if (position >= mList.size()) {
			return;
		}
		NYXUser user = mList.get(position);
		// Stamps the current time as the last contact before the user is put in the bundle for the
		// chat screen.
		user.last_contact_time = System.currentTimeMillis();
		Bundle b = new Bundle();
		b.putLong("account_id", user.account_id);
		b.putSerializable("nyx_account", user);
		Start.start(this, ChattingActivity.class, b, com.l99.R.anim.slide_in_from_right,
				com.l99.R.anim.slide_out_to_left);
	}
}
