/*
 * Shows the signed-in account's blacklist in a pull-to-refresh list and lets the user remove
 * people from it. onCreate builds the views and calls onLoadData, which sends request 40. The
 * handler from getApiResultHandler then replaces or extends friends and attaches a new adapter.
 * Removal goes through onClick, which toggles a delete button on a row; that button calls delete,
 * which records the user in friend and sends request 42. userInfoChanged also drops a row once a
 * profile opened from here reports block 0.
 */
package com.l99.dovebox.business.friends.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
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
import com.l99.dovebox.business.friends.adapter.BlacklistAdapter;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.Start;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends BaseActivity<DoveboxApp, NYXResponse> implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener, IUserChanged {
	private TextView btn_back;
	private TextView btn_edit;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private BlacklistAdapter adapter;
	/**
	 * Holds the user whose unblock request 42 is pending. The reply removes this exact object from
	 * friends, so it must be set before the request is sent.
	 */
	private NYXUser friend;
	private RelativeLayout rlNoLayout;
	/**
	 * Set by onLoadData so the 40 reply knows whether to append or replace. It reflects only the
	 * most recent request.
	 */
	private boolean isPageLoad;

	public List<NYXUser> friends = new ArrayList<NYXUser>();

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
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_blacklist_refresh);
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		rlNoLayout = (RelativeLayout) findViewById(R.id.rl_blacklist_no_message);
		btn_edit = (TextView) findViewById(R.id.btn_blacklist_edit);
		btn_edit.setOnClickListener(this);
		btn_back = (TextView) findViewById(R.id.btn_blacklist_back);
		btn_back.setOnClickListener(this);

		// Opening a profile registers this activity as that user's change listener, so
		// userInfoChanged can drop the row if the user is unblocked there.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NYXUser u = friends.get(position);
				UserFull.addUserChangeListener(BlacklistActivity.this, u);
				Bundle b = new Bundle();
				b.putSerializable("user", u);
				Start.start(BlacklistActivity.this, UserDomain.class, b);
				overridePendingTransition(com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
			}
		});

		mListView.setTag(this.friends);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_blacklist);
		setupView();
		onLoadData(true);
		setSuperView(findViewById(R.id.id_blacklist));
	}

	/**
	 * Builds the parameters for request 40. target_id is the signed-in account, or null when there
	 * is none. A refresh with rows loaded sends only target_id. A page load with rows also sends
	 * max_id, taken from the last row's friend_id, plus count 19. An empty list always sends count
	 * 19, whatever isRefresh is.
	 */
	public void onLoadData(boolean isRefresh) {
		mPullToRefreshListView.setRefreshing();
		List<ApiParam<?>> mApiParams = new ArrayList<ApiParam<?>>();

		if (mApp.getUser_2() != null) {
			mApiParams.add(new ApiParam<Long>("target_id", mApp.getUser_2().account_id));
		} else {
			mApiParams.add(new ApiParam<Long>("target_id", null));
		}

		if (!this.friends.isEmpty()) {
			if (!isRefresh) {
				mApiParams.add(new ApiParam<Long>("max_id", this.friends.get(
						this.friends.size() - 1).friend_id));
				mApiParams.add(new ApiParam<Integer>("count", 19));
			}
		} else {
			mApiParams.add(new ApiParam<Integer>("count", 19));
		}

		// A request made while the list is empty is never a page load, so its reply replaces the
		// list.
		isPageLoad = !isRefresh && !this.friends.isEmpty();
		NYXClient.requestSync(this, 40, this.mApiResultHandler, mApiParams);
	}

	@Override
	protected ApiResponseHandler<NYXResponse> getApiResultHandler() {
		return new ApiResponseHandler<NYXResponse>() {

			@Override
			public void onResult(int api, byte status, NYXResponse data) {
                // The spinner is stopped for every reply, including unblock replies and failed
                // ones.
                mPullToRefreshListView.onRefreshComplete();
				switch (api) {
					case 40:
						if (data != null && data.data != null && data.data.users != null) {
							// A refresh replaces the list and a page load appends to it. The adapter
							// is rebuilt on this same object, so later removals from friends show
							// after notifyDataSetChanged.
							if (isPageLoad && !friends.isEmpty()) {
								friends.addAll(data.data.users);
							} else {
								friends = data.data.users;
							}
							if (friends.size() == 0) {
								showEmptyLayout();
							} else {
								rlNoLayout.setVisibility(View.GONE);
								mPullToRefreshListView.setVisibility(View.VISIBLE);
								btn_edit.setVisibility(View.VISIBLE);
							}
							// A new adapter is built on each successful load reply, so nothing
							// held by the previous adapter is carried over.
							adapter = new BlacklistAdapter(BlacklistActivity.this, friends, BlacklistActivity.this);
							adapter.setListNyxuser(friends);
							mListView.setAdapter(adapter);
						}
					break;
					// For the unblock reply, status 1 means success and status 0 shows a network
					// error toast. Any other value ends the case with no message.
					case 42:
						if (status != 1) {
							if (status == 0) {
								Toast.makeText(BlacklistActivity.this,
										getString(R.string.text_error_net),
										Toast.LENGTH_SHORT).show();
							}
							break;
						}
						// Removes the user that delete recorded; if that object is not in friends,
						// the list is unchanged.
						friends.remove(friend);
						Toast.makeText(BlacklistActivity.this, R.string.text_userinfo_deleteblacklist_yes, Toast.LENGTH_SHORT).show();
	                    adapter.notifyDataSetChanged();
					break;
				}
			}
		};
	}

	/**
	 * Swaps the list and edit button for the empty view. Tapping the empty image calls
	 * onLoadData(false); with friends empty, this sends count 19 and the reply replaces the list.
	 */
	private void showEmptyLayout() {
		rlNoLayout.setVisibility(View.VISIBLE);
		mPullToRefreshListView.setVisibility(View.GONE);
		btn_edit.setVisibility(View.GONE);
		findViewById(R.id.empty_black_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onLoadData(false);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_blacklist_back:
				finish();
				break;
	        // Flips the adapter's icon mode. The button reads btn_done while icons are shown and
	        // btn_edit once they are hidden.
	        case R.id.btn_blacklist_edit:
	                boolean isShowicon = adapter.isShowIcon();
	                btn_edit.setText(isShowicon?R.string.btn_edit:R.string.btn_done);
	                adapter.setShowIcon(!isShowicon);					
                break;

			// Row status icons carry their list position as their tag. getChildAt counts only
			// visible children, so the first visible position is subtracted: position 12 with
			// first visible 10 gives child 2.
			case R.id.img_blacklist_statue:
                int index = (Integer)v.getTag();
                View view = mListView.getChildAt(index-mListView.getFirstVisiblePosition());
                View rlBtn = view.findViewById(R.id.tv_blacklist_delete);
                // The delete flag is kept on the NYXUser itself and decides whether the row's
                // delete button fades in or fades out.
                friends.get(index).delete = !friends.get(index).delete;
                if(friends.get(index).delete){
                    ((ImageView)v).setImageResource(R.drawable.follow_cancel_end);
                    rlBtn.setVisibility(View.VISIBLE);
                    rlBtn.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete_fadein));
                }else{
                    ((ImageView)v).setImageResource(R.drawable.follow_cancel_start);
                    rlBtn.setVisibility(View.GONE);
                    rlBtn.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete_fadeout));
                }
            break;
			// The row's delete button carries its NYXUser as its tag.
			case R.id.tv_blacklist_delete:
			    NYXUser mIconUser =  (NYXUser)v.getTag();
			    delete(mIconUser);
	        break;
		}
	}

	/**
	 * Sends request 42 with block 0 for the given user on behalf of the signed-in account. Unlike
	 * onLoadData, this needs getUser_2() to be non-null. The row is removed only when the reply
	 * arrives.
	 */
	private void delete(NYXUser user) {
		this.friend = user;
		List<ApiParam<?>> mApiParams = new ArrayList<ApiParam<?>>(5);
		mApiParams.add(new ApiParam<Long>("target_id", mApp.getUser_2().account_id));
		mApiParams.add(new ApiParam<Long>("request_id", user.account_id));
		mApiParams.add(new ApiParam<Integer>("block", 0));
		String showmessage = BlacklistActivity.this.getString(BlacklistActivity.this, R.string.msg_loading);
		NYXClient.requestSync(this, 42, mApiResultHandler, mApiParams, showmessage);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A pull with the first row visible reloads from the top; otherwise it asks for the page after
	 * the last row.
	 */
	@Override
	public void onRefresh() {
        if (mListView.getFirstVisiblePosition() == 0) {
            onLoadData(true);
        } else {
            onLoadData(false);
        }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	/**
	 * Only the first row with the same account_id is removed, and only when the reported block is
	 * 0. Any other value leaves the list as it is. The empty layout appears once no rows remain.
	 */
	@Override
	public void userInfoChanged(UserFull user) {
		if (user == null || friends == null || friends.isEmpty()) {
			return;
		}
		int size = friends.size();
		for (int i = 0;i < size; i++) {
			if (friends.get(i) != null && user.account_id == friends.get(i).account_id) {
				if (((NYXUser)user).block == 0) {
					friends.remove(i);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
		if (friends.size() == 0) {
			showEmptyLayout();
		}
	}

}
