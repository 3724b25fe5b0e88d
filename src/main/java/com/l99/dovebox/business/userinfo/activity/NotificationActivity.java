/*
 * Shows the user's notifications in a pull-to-refresh list, fetched in pages of 18 from API 602,
 * and offers actions on a tapped item. onCreate builds the list around the shared mNotifys list
 * and requests page 1. onRefresh and onLoadData choose the page, and the handler from
 * getApiResultHandler replaces, appends or drops the result depending on scroll position. A tap
 * stores the item in mNotify and either opens the post or shows an OperateDialog3. The dialog's
 * slot callbacks (onTop, onBottom, onLeftTop, onRightTop) act on that stored item, so they depend
 * on onItemClick having run first.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IOperateDialogListener;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.post.activity.OperateDoveActionFrag;
import com.l99.dovebox.business.userinfo.adapter.NotifyAdapter;
import com.l99.dovebox.common.data.dao.Notify;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.OperateDialog3;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseFragmentActivity<DoveboxApp, Response> implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, IUnnetListener, IOperateDialogListener {

	/**
	 * Backing list shared with NotifyAdapter; the handler clears, replaces or appends to it in
	 * place and then notifies the adapter, so it must not be reassigned.
	 */
	private List<Notify> mNotifys = new ArrayList<Notify>(20);
	private NotifyAdapter mAdapter;
	private ListView mListView;
	private com.stay.pull.lib.PullToRefreshListView mPullRefreshList;
	/**
	 * Page last requested; onLoadData sets it to 1 or increments it before each request, and the
	 * handler resets it to 1 or steps it back.
	 */
	private int mPage_er = 1;
	/**
	 * Footer image added once a loaded page ends with the same item the list already ends with; it
	 * ignores taps.
	 */
	private ImageView foot_img;
	/**
	 * Item picked in onItemClick; the dialog callbacks below read it.
	 */
	private Notify mNotify;
	private FrameLayout content_root;
	public static final int DIALOG_OPERATE = 0;
	public static final int DIALOG_INPUT_REPLY_COMMENT = 1;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_back);
		foot_img = new ImageView(this);
		foot_img.setImageResource(R.drawable.foot_empty);

		findViewById(R.id.back).setOnClickListener(this);
		foot_img.setOnClickListener(null);
		((TextView) findViewById(R.id.title)).setText(R.string.btn_message);
		content_root = (FrameLayout) findViewById(R.id.content_root);

		mPullRefreshList = new PullToRefreshListView(this, 3);
		mPullRefreshList.setOnRefreshListener(this);
		// Shows the refreshing indicator at once; the handler calls onRefreshComplete on every
		// result to hide it.
		mPullRefreshList.setRefreshing();
		mListView = mPullRefreshList.getRefreshableView();
		// The alpha byte is zero, so the divider is transparent and the 10 pixel height only
		// spaces the rows apart.
		mListView.setDivider(new ColorDrawable(0x000000));
		mListView.setDividerHeight(10);
		mListView.setBackgroundColor(0xFFFFFFFF);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.drawable.list_noitem_selector);
		mListView.setOnItemClickListener(this);
		mAdapter = new NotifyAdapter(this, mNotifys);
		mListView.setAdapter(mAdapter);
		content_root.addView(mPullRefreshList);
		// The list is still empty here, so this always asks for page 1.
		onLoadData(true, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back :
			finish();
			break;
		}

	}

	/**
	 * Page choice: an empty list or a refresh asks for page 1, otherwise the page advances, e.g. a
	 * list holding page 2 that is pulled from the bottom sends nowpage=3 with limit 18. The result
	 * arrives in mApiResultHandler as API 602.
	 */
	public void onLoadData(boolean refresh, boolean showDialog) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		if (!mNotifys.isEmpty()) {
			if (refresh) {
				mPage_er = 1;
				params.add(new ApiParam("nowpage", mPage_er));
				params.add(new ApiParam("limit", "18"));
			} else {
				mPage_er++;
				params.add(new ApiParam("nowpage", mPage_er));
				params.add(new ApiParam("limit", "18"));
			}
		} else {
			mPage_er = 1;
			params.add(new ApiParam("nowpage", mPage_er));
			params.add(new ApiParam("limit", "18"));
		}
		DoveboxClient.requestSync(this, this, 602, mApiResultHandler, params);
	}

	@Override
	protected com.l99.client.ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// Runs before the switch so the pull indicator stops for every API and status,
				// including failures.
				mPullRefreshList.onRefreshComplete();
				switch (api) {
				case 502 :
				case 504 :
					Toast.makeText(NotificationActivity.this, R.string.msg_reply_sucess, Toast.LENGTH_SHORT).show();
					break;
				case 602 :
					if (status == 1) {
						int count = response.data.notifys.size();
						// An empty page returns before notifyDataSetChanged, so the held items are
						// left unchanged and the empty_notify view is made visible.
						if (count == 0) {
							content_root.findViewById(R.id.empty_notify).setVisibility(View.VISIBLE);
							mPullRefreshList.setEmptyView(findViewById(R.id.empty_notify));
							return;
						} else {
							content_root.findViewById(R.id.empty_notify).setVisibility(View.INVISIBLE);

							// Scroll position, not the refresh flag, picks what happens. At the
							// top the list is replaced; at the bottom the page is appended;
							// anywhere else the response is dropped and the page number stepped back.
							if (mListView.getFirstVisiblePosition() == 0) {
								mPage_er = 1;
								// Replacing the whole list also drops the end-of-list footer,
								// since a fresh first page may have more pages after it.
								mListView.removeFooterView(foot_img);
								mNotifys.clear();
								mNotifys.addAll(0, response.data.notifys);
							} else if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
								// The last feed_id of the new page is compared with the last one
								// held: different means new items, which are appended; equal is
								// treated as the end of the list, so nothing is added.
								if (response.data.notifys.get(count - 1).feed_id != mNotifys.get(mNotifys.size() - 1).feed_id) {
									mNotifys.addAll(response.data.notifys);
								} else {

									// Removing before adding keeps a single footer when the end is
									// reached more than once; setting the adapter again lets the
									// ListView wrap it with the footer, and the selection keeps
									// the view on the last item.
									mListView.removeFooterView(foot_img);
									mListView.addFooterView(foot_img);
									mListView.setAdapter(mAdapter);
									mListView.setSelection(mNotifys.size() - 1);
									mAdapter.notifyDataSetChanged();
									Toast.makeText(NotificationActivity.this, getString(R.string.last_page),
											Toast.LENGTH_SHORT).show();
								}
							} else if (mPage_er > 1) {
								mPage_er--;
							}
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
			}
		};
	}

	@Override
	public void onRefresh() {
		// A pull at the top reloads page 1; a pull from anywhere else loads the next page.
		if (mListView.getFirstVisiblePosition() == 0) {
			onLoadData(true, false);
		} else {
			onLoadData(false, false);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The read state changes only in the row view and the local item; nothing is sent to the
		// server here.
		view.findViewById(R.id.icon_new).setVisibility(View.GONE);
		mNotify = mNotifys.get(position);
		mNotify.read_flag = true;
		// video (30) and music (40) mentions can't be opened here
		if (mNotify.type_id == 400 && (mNotify.dashboard_type == 30 || mNotify.dashboard_type == 40)) {
			String text = "";
			if (mNotify.dashboard_type == 30) {
				text = getString(R.string.video_notify);
			} else if (mNotify.dashboard_type == 40) {
				text = getString(R.string.music_notify);
			}
			Toast.makeText(NotificationActivity.this, text, Toast.LENGTH_SHORT).show();
		} else {
			// Statuses 0, 1, 10 and 11 open the action dialog, 12 opens the post directly, and any
			// other status does nothing.
			switch (mNotify.status) {
			case 0 :
			case 1 :
			case 10 :
			case 11 :
				OperateDialog3 dialog3 = new OperateDialog3(this, this);

				// Slot layout: no comment id gives only a view button, no dashboard id gives only
				// a reply button, and both ids give reply at left-top and view at right-top; the
				// bottom slot always shows the actor's avatar and leads to onBottom.
				if (mNotify.comment_id == 0) {
					dialog3.initOperateView(OperateDialog3.mTop, false, "", R.drawable.btn_comment_look,
							R.string.btn_view);
					dialog3.initOperateView(OperateDialog3.mBottom, true, mNotify.actor.photo_path, 0, 0);
				} else if (mNotify.dashboard_id == 0) {
					dialog3.initOperateView(OperateDialog3.mTop, false, "", R.drawable.btn_comment_reply,
							R.string.btn_reply);
					dialog3.initOperateView(OperateDialog3.mBottom, true, mNotify.actor.photo_path, 0, 0);
				} else {
					dialog3.initOperateView(OperateDialog3.mBottom, true, mNotify.actor.photo_path, 0, 0);
					dialog3.initOperateView(OperateDialog3.mLeftTop, false, "", R.drawable.btn_comment_reply,
							R.string.btn_reply);
					dialog3.initOperateView(OperateDialog3.mRightTop, false, "", R.drawable.btn_comment_look,
							R.string.btn_view);
				}
				dialog3.showOperate();
				break;
			case 12 :
				Bundle bundle = new Bundle();
				bundle.putLong("dashboard_id", mNotify.dashboard_id);
				bundle.putInt("dashboard_type", 0);
				bundle.putLong("dashboard_data", 0);
				Start.start(this, DashboardContent.class, bundle, com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				break;
			}
		}
	}

	@Override
	public void onReloadUser() {
		// 清空该应用原有的数据即可
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		// 重新登录
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(NotificationActivity.this, getString(R.string.error_toast), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Gives a back press the same slide-out pair as finish().
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onTop() {
		// Mirrors the two single-button layouts: a notice without a comment opens the post as
		// onRightTop does, and one without a dashboard opens the reply form as onLeftTop does.
		// When both ids are set the dialog has no top slot, so neither branch applies.
		if (mNotify.comment_id == 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("dashboard_type", 0);
			bundle.putLong("dashboard_data", 0);
			bundle.putLong("dashboard_id", mNotify.dashboard_id);
			Start.start(this, DashboardContent.class, bundle, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.hold);
		} else if (mNotify.dashboard_id == 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("operate_dove_type", 20);
			bundle.putLong("comment_id", mNotify.comment_id);
			bundle.putString("target_name", mNotify.actor.name);
			bundle.putString("target_title", mAdapter.getNotifyContent(mNotify));
			bundle.putString("target_avatar", mNotify.actor.photo_path);
			OperateDoveActionFrag mOpearteDoveTopFrag = new OperateDoveActionFrag();
			mOpearteDoveTopFrag.setArguments(bundle);

			// The reply fragment is laid over the whole window and put on the back stack so Back
			// removes it; only pop animations are given, and executePendingTransactions runs the
			// add at once.
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(0, 0, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.hold);
			fragmentTransaction.add(android.R.id.content, mOpearteDoveTopFrag);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public void onBottom() {
		Bundle bundle = new Bundle();
		// The actor object is passed serialized in the bundle, and the transition is overridden
		// right after the start.
		bundle.putSerializable("user", mNotify.actor);
		Start.start(this, UserDomain.class, bundle);
		overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}

	/**
	 * The dialog built in onItemClick never fills the left or right slot, so these stay empty.
	 */
	@Override
	public void onLeft() {
	}

	@Override
	public void onRight() {
	}

	@Override
	public void onLeftTop() {
		Bundle bundle = new Bundle();
		bundle.putInt("operate_dove_type", 20);
		bundle.putLong("comment_id", mNotify.comment_id);
		bundle.putString("target_name", mNotify.actor.name);
		bundle.putString("target_title", mAdapter.getNotifyContent(mNotify));
		bundle.putString("target_avatar", mNotify.actor.photo_path);
		OperateDoveActionFrag mOpearteDoveTopFrag = new OperateDoveActionFrag();
		mOpearteDoveTopFrag.setArguments(bundle);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(0, 0, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.hold);
		fragmentTransaction.add(android.R.id.content, mOpearteDoveTopFrag);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();

	}

	@Override
	public void onRightTop() {
		Bundle bundle = new Bundle();
		bundle.putInt("dashboard_type", 0);
		bundle.putLong("dashboard_data", 0);
		bundle.putLong("dashboard_id", mNotify.dashboard_id);
		Start.start(this, DashboardContent.class, bundle, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.hold);
	}

}
