/*
 * Shows the user's recent chat contacts, loaded through RecentHelper, and opens a chat screen when
 * a row is tapped. The list is reloaded on every resume, and also whenever a
 * "dovebox_action_update_latest_view" broadcast arrives while the receiver is registered, between
 * onResume and onStop. Typing in the search box sets a searching flag that stops refresh from
 * overwriting the filtered rows; the search callback then puts the matches into the adapter. Two
 * action providers build the action bar: a fixed text label, and a drop-down that starts either
 * the friend list or the third-party screen.
 */
package com.l99.dovebox.business.chat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.business.userdomain.widget.DropDownMenu;
import com.l99.dovebox.business.chat.adapter.RecentContactsAdapter;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.business.friends.activity.ThirdPartyActivity;
import com.l99.dovebox.common.widget.SearchEditText;
import com.l99.dovebox.util.AnimationUtil;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.utils.Utils;
import com.stay.pull.lib.PullToRefreshBase;

import java.util.List;

/***
 * description 最近聊天列表
 */
public class RecentContactsActivity extends SherlockFragmentActivity implements PullToRefreshBase.OnRefreshListener,
		SearchEditText.OnTextChange {

	private ListView mListView;
	private SearchEditText mSearchEdit;
	private RelativeLayout mNoRecent;
	/**
	 * Holds the last loaded recents, or the filtered list after a search, because the search
	 * callback overwrites it with its results.
	 */
	public List<NYXUser> mUsers = null;
	public RecentContactsAdapter mAdapter;
	/**
	 * Built once, on the first initReceiver call, and reused on each later resume.
	 */
	private IntentFilter mFilter = null;
	/* 是否在搜索状态 */
	private boolean mIsSearching = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setLogo(R.drawable.logo_a);
		setContentView(R.layout.layout_latest);
		mListView = (ListView) findViewById(R.id.latest_contact_list);
		mListView.setLayoutAnimation(AnimationUtil.getAnimationController());
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// A cache colour hint of 0 stops the list drawing a solid background behind its rows while
		// it scrolls.
		mListView.setCacheColorHint(0);
		// 搜索
		mSearchEdit = (SearchEditText) findViewById(R.id.manual_search);
		mSearchEdit.setSearchCallBack(new AtOnSearchComplete());
		mSearchEdit.setOnTextChange(this);
		mNoRecent = (RelativeLayout) findViewById(R.id.no_recent_id);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read from the list's current adapter, not from mUsers, so the
				// position matches the rows on screen, including search results.
				NYXUser nyxUser = (NYXUser) (mListView.getAdapter()).getItem(position);
				// start chatting Activity
				Bundle bundle = new Bundle();
				bundle.putLong("account_id", nyxUser.account_id);
				bundle.putSerializable("nyx_account", nyxUser);
				bundle.putBoolean("muc", nyxUser.orga);
				Start.start(RecentContactsActivity.this, ChattingActivity.class, bundle,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			}
		});
		initData();
	}

	/**
	 * Fills the list once at creation; if getRecents throws, mUsers keeps its old value (null on
	 * the first call), so the empty-state view is shown instead of the list.
	 */
	private void initData() {
		try {
			mUsers = RecentHelper.getRecents();
		} catch (Exception e) {

		}
		if (mUsers != null && mUsers.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mNoRecent.setVisibility(View.GONE);
			// The search box gets the full list, so later filtering works on all recents and not
			// on the rows currently visible.
			mSearchEdit.updateData(mUsers);
			mAdapter = new RecentContactsAdapter(this, mUsers, false);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.setVisibility(View.GONE);
			mNoRecent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on every onResume; onStop does the matching unregister, so the receiver is only active
	 * while the screen is started.
	 */
	private void initReceiver() {
		if (mFilter == null) {
			mFilter = new IntentFilter();
			mFilter.addAction("dovebox_action_update_latest_view");
		}
		registerReceiver(receiver, mFilter);

	}

	/**
	 * Reloads recents and updates list visibility and the search data. While mIsSearching is true
	 * the adapter is left alone, so a broadcast that arrives after the user typed "a" keeps the
	 * filtered rows on screen.
	 */
	public void refresh() {
		try {
			mUsers = RecentHelper.getRecents();
		} catch (Exception e) {
		}
		if (mUsers != null && mUsers.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mNoRecent.setVisibility(View.GONE);
			mSearchEdit.updateData(mUsers);
			if (!mIsSearching) {
				// The adapter is null when onCreate found no recents; the first non-empty reload
				// creates and attaches it.
				if (mAdapter == null) {
					mAdapter = new RecentContactsAdapter(this, mUsers, false);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setData(mUsers);
				}
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mListView.setVisibility(View.GONE);
			mNoRecent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onResume() {
		super.onResume();
		initReceiver();
		refresh();
		DoveboxApp.getInstance().addActivityState(this, true);
		// The float service is requested only when getUser_2 returns a non-null value.
		if (null != DoveboxApp.getInstance().getUser_2()) {
			DoveboxApp.getInstance().getFloatService(8);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch absorbs that case.
		try {
			if (null != receiver) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first means repeated calls never add the two menu resources twice.
		menu.clear();
		getSupportMenuInflater().inflate(R.menu.menu_recent_left, menu);
		getSupportMenuInflater().inflate(R.menu.menu_recent_sub_right, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every menu selection is reported as handled, and nothing else is done with it here.
		return true;
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 刷新最近聊天列表页面
			if ("dovebox_action_update_latest_view".equals(action)) {
				refresh();
				// Removing the sticky broadcast stops a later registerReceiver call in onResume
				// from delivering the same update again.
				removeStickyBroadcast(intent);
			}
		}
	};

	@Override
	public void onTextChange(CharSequence strTemp) {
		// Null or empty text ends search mode, and any character starts it, which decides whether
		// refresh may touch the adapter.
		if (strTemp == null || strTemp.length() == 0) {
			mIsSearching = false;
		} else {
			mIsSearching = true;
		}
	}

	/**
	 * 搜索回调
	 */
	class AtOnSearchComplete implements SearchEditText.OnSearchComplete {

		@Override
		public void onSearchComplete(List<NYXUser> nysUsers) {
			// Results are only applied once an adapter exists, meaning recents loaded at least
			// once; until then they are ignored. The next refresh reloads mUsers from
			// RecentHelper.
			if (mUsers != null && mAdapter != null) {
				mUsers = nysUsers;
				mAdapter.setData(mUsers);
				mAdapter.notifyDataSetChanged();
				// An empty result hides the list and shows the recent_search_empty view instead.
				if (nysUsers == null || nysUsers.size() == 0) {
					mListView.setVisibility(View.GONE);
					findViewById(R.id.recent_search_empty).setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					findViewById(R.id.recent_search_empty).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Action-bar view that shows the chat label in a text view with a fixed width.
	 */
	public static class RecentLeftTextProvider extends ActionProvider {

		private final Context mContext;

		public RecentLeftTextProvider(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		public View onCreateActionView() {
			LayoutInflater layout = LayoutInflater.from(mContext);
			View lefttext_View = layout.inflate(R.layout.item_menu_left_text, null);
			TextView lefttext = (TextView) lefttext_View.findViewById(R.id.menu_right_blank_view2);
			// The width comes from 66 dip passed through Utils.dip2DeviceWidthPx.
			lefttext.setWidth(Utils.dip2DeviceWidthPx(mContext, 66.0F));
			TextView lText = (TextView) lefttext_View.findViewById(R.id.btn_actionbar_left_text);
			lText.setText(mContext.getText(R.string.menu_chat));
			return lefttext_View;
		}

		@Override
		public boolean onPerformDefaultAction() {
			// Returning true reports the tap as handled, so no further default action runs.
			return true;
		}
	}

	/**
	 * Action-bar view whose click opens a two-item drop-down anchored to that view.
	 */
	public static class RecentRefreshProvider extends ActionProvider implements
			DropDownMenu.OnDropDownMenuItemListener, View.OnClickListener {
		private final Context mContext;
		private DropDownMenu mDropDownMenu;
		public RecentRefreshProvider(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		public View onCreateActionView() {
			LayoutInflater layout = LayoutInflater.from(mContext);
			View subActionView = layout.inflate(R.layout.item_sub_actionbar, null);

			mDropDownMenu = (DropDownMenu) subActionView.findViewById(R.id.refresh_sub);
			mDropDownMenu.setShowIcon(this);
			mDropDownMenu.setOnDropDownMenuItemListener(this);
			// The menu is emptied before its items are added, so a recreated action view still
			// holds exactly item 0 (single chat) and item 1 (find friends).
			mDropDownMenu.removeAllItem();
			mDropDownMenu.addItem(mContext.getString(R.string.menu_single_chat), 0);
			mDropDownMenu.addItem(mContext.getString(R.string.menu_find_friends), 1);
			return subActionView;
		}

		@Override
		public boolean onPerformDefaultAction() {
			return true;
		}

		@Override
		public void onDropDownMenuItemSelected(DropDownMenu.Menu item) {
			// Item 0 opens FriendListActivity and item 1 opens ThirdPartyActivity; the cast
			// requires the provider to have been built with an Activity context.
			switch (item.itemId) {
			case 1:
				Start.start((Activity) mContext, ThirdPartyActivity.class, null,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				break;
			case 0:
				Start.start((Activity) mContext, FriendListActivity.class, null,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				break;
			}
			// The drop-down is dismissed after any selection, including ids that match neither
			// case.
			mDropDownMenu.dismiss();
		}

		@Override
		public void onClick(View v) {
			// mDropDownMenu is only assigned in onCreateActionView, so this needs that call first;
			// a click while the menu is already open does nothing.
			if (!mDropDownMenu.isShowing()) {
				mDropDownMenu.showMenuAsAnchor(v);
			}
			
		}
	}

}
