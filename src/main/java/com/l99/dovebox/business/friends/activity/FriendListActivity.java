/*
 * Shows the signed-in user's friend list with pull-to-refresh, a letter index side bar and a
 * search box, and opens a chat or returns the chosen friend when a row is tapped. Friends are
 * cached in the local table dovebox_friendlist. On start the cache is read if a friend-id cursor
 * has been stored; otherwise API 37 is called for the full list. The response handler clears or
 * extends the cache and stores the last friend_id as the next cursor. Both cache calls are given
 * mHandler, whose message 0 copies the users into mDisplayList for the adapter and the search box;
 * search results also replace mDisplayList, so taps index whatever list was last pushed to the
 * adapter.
 */
package com.l99.dovebox.business.friends.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.l99.dovebox.base.adapter.ContactAdapter;
import com.l99.dovebox.base.data.SimpleOpenHelper;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.common.widget.IndexSideBar;
import com.l99.dovebox.common.widget.SearchEditText;
import com.l99.dovebox.util.AnimationUtil;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class FriendListActivity extends BaseActivity<DoveboxApp, NYXResponse>
		implements PullToRefreshBase.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, SearchEditText.OnTextChange {

	private TextView mFindPeopleBtn;// 找人按钮
	private TextView mBackBtn;// 返回按钮
	private SearchEditText mSearchEditText;// 搜索框
	private PullToRefreshListView mPullToRefreshListView;// 给listview添加下拉刷新效果
	private ListView mListView; // 显示好友列表
	private ContactAdapter mAdapter;
	private AtOnSearchComplete mSearchCallBack;// 好友搜索
	private RelativeLayout mNoDataLayout;// 没有数据的时候的提示
	/**
	 * Rows currently handed to the adapter and indexed by onItemClick; filled from mHandler or
	 * from search results, and created lazily by initDisplayList.
	 */
	private ArrayList<NYXUser> mDisplayList;
	private IndexSideBar mIndexSideBar;// 排序边栏
	private TextView mTextDialog;// 显示的汉字
	private ImageView mFootImg;// 脚部图片
	// 此Doid为标记当前页面是好友列表之后去向,默认值为-1
	public static final int DOWHAT_AS_SHARE_CONTENT = 10;
	public static final int DOWHAT_AS_FORWARD = 11;
	/**
	 * Read from the "card_pick" extra: -1 is plain browsing, 4 returns the tapped friend as a
	 * result, and the two DOWHAT constants open a chat carrying shared content or a forwarded
	 * message.
	 */
	private int mDoWhat;
	// 判断是否为下拉获取最新好友列表
	private boolean mIsPullDownRefresh = false;
	/**
	 * Cursor read from the stored friend id and sent as max_id in an incremental request.
	 */
	private long mFriendIdTag;
	private SimpleOpenHelper mSimpleOpenHelper;

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this activity as visible with the app; onStop marks it hidden again.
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
		setContentView(R.layout.layout_friendlist);
		mFindPeopleBtn = (TextView) findViewById(R.id.layout_friendlist_findpeople);
		mBackBtn = (TextView) findViewById(R.id.back_friendlist);
		mSearchEditText = (SearchEditText) findViewById(R.id.manual_search);
		mNoDataLayout = (RelativeLayout) findViewById(R.id.rl_friendlist_no_message);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_friendlist_contactrefresh);
		mListView = mPullToRefreshListView.getRefreshableView();

		mIndexSideBar = (IndexSideBar) findViewById(R.id.layout_friendlist_side_bar);
		mTextDialog = (TextView) findViewById(R.id.friendlist_side_bar_text_dialog);

		mAdapter = new ContactAdapter(this);
		mAdapter.setTag("friend_list");

		mDoWhat = getIntent().getIntExtra("card_pick", -1);

		mFindPeopleBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mSearchCallBack = new AtOnSearchComplete();
		mSearchEditText.setSearchCallBack(mSearchCallBack);
		mSearchEditText.setOnTextChange(this);

		mFootImg = new ImageView(this);
		mFootImg.setImageResource(R.drawable.foot_empty);
		mFootImg.setVisibility(View.GONE);
		mFootImg.setOnClickListener(null);
		// The footer is added before setAdapter and starts hidden; it is shown when a paging
		// request returns nothing or a search finishes with results.
		mListView.addFooterView(mFootImg);
		mListView.setDivider(new ColorDrawable(0));
		mListView.setCacheColorHint(0);
		mListView.setSelector(R.drawable.list_noitem_selector);
		mListView.setLayoutAnimation(AnimationUtil.getAnimationController());
		mListView.setAdapter(mAdapter);

		mIndexSideBar.setListView(mListView);
		mIndexSideBar.setTextWindow(mTextDialog);

		// Any pick mode hides the find-people button, so the screen only serves to choose a
		// friend.
		if (mDoWhat != -1) {
			mFindPeopleBtn.setVisibility(View.GONE);
		}
		initData();
		setSuperView(findViewById(R.id.id_friendlist));
	}

	private void initData() {
		mSimpleOpenHelper = new SimpleOpenHelper(this, "dovebox_friendlist");
		// The spinner started here is stopped by onRefreshComplete, either in mHandler or in the
		// response handler.
		mPullToRefreshListView.setRefreshing();
		// A stored friend id of -1 means no cursor has been saved, so the full list is downloaded;
		// otherwise the cached rows are read from the local table.
		if (ConfigWrapper
				.get("com.l99.Lifeix.NYX.friendId", (long) -1) == (long) -1) {
			mIsPullDownRefresh = true;
			onLoadData();
		} else {
			mSimpleOpenHelper.rawQuerySql(mHandler);
		}
	}

	/**
	 * Builds the API 37 request for the current user's friends: a full refresh asks for up to 999
	 * friends, while an incremental one also sends max_id set to the stored cursor.
	 */
	public void onLoadData() {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(
				7);
		params.add(new ApiParam<Long>("target_id", mApp.getUser_2().account_id));
		if (mIsPullDownRefresh) {
			params.add(new ApiParam<Integer>("count", 999));
		} else {
			mFriendIdTag = ConfigWrapper
					.get("com.l99.Lifeix.NYX.friendId", (long) -1);
			params.add(new ApiParam<Long>("max_id", mFriendIdTag));
			params.add(new ApiParam<Integer>("count", 999));
		}
		NYXClient.requestSync(FriendListActivity.this,
				37, mApiResultHandler, params);
	}

	private void initDisplayList() {
		if (mDisplayList == null)
			mDisplayList = new ArrayList<NYXUser>();
	}

	/**
	 * Message 0 carries a user list from the cache; a null or empty list keeps the rows already
	 * shown, but the spinner is stopped either way.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if ((List<NYXUser>) msg.obj != null
						&& ((List<NYXUser>) msg.obj).size() > 0) {
					initDisplayList();
					mDisplayList.clear();
					mDisplayList.addAll((List<NYXUser>) msg.obj);
					mSearchEditText.updateData(mDisplayList);
					mAdapter.updateData(mDisplayList);
				}
				mPullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected ApiResponseHandler<NYXResponse> getApiResultHandler() {
		return new ApiResponseHandler<NYXResponse>() {
			@Override
			public void onResult(int api, byte status, NYXResponse response) {
				switch (status) {
				case 1:
					List<NYXUser> tempList = response.data.users;
					// An empty reply on a full refresh means no friends, so the list and side bar
					// are hidden and the cursor is reset to -1 so the next start downloads again;
					// on an incremental refresh it means the end was reached.
					if (tempList == null || tempList.size() == 0) {
						if (mIsPullDownRefresh) {
							mNoDataLayout.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							mIndexSideBar.setVisibility(View.GONE);
							ConfigWrapper.put("com.l99.Lifeix.NYX.friendId",
									(long) -1);
							ConfigWrapper.commit();
						} else {
							mNoDataLayout.setVisibility(View.GONE);
							// 开启底部阴影
							mFootImg.setVisibility(View.VISIBLE);
							Toast.makeText(FriendListActivity.this,
									R.string.last_page, Toast.LENGTH_SHORT)
									.show();
						}
						mPullToRefreshListView.onRefreshComplete();
					} else {
						mNoDataLayout.setVisibility(View.GONE);
						// A full refresh replaces the cache, so the old rows are deleted before
						// the new users are inserted.
						if (mIsPullDownRefresh) {
							mSimpleOpenHelper.deleteAllSql();
						} else {
							Toast.makeText(FriendListActivity.this,
									R.string.last_page, Toast.LENGTH_SHORT)
									.show();
							mFootImg.setVisibility(View.GONE);
						}
						mSimpleOpenHelper.insertAndQuerySql(
								response.data.users, mHandler);
						// The last user's friend_id becomes the cursor; for example, users with
						// friend_id 5, 9 and 12 store 12. That value is sent as max_id next time,
						// and it makes the next start read the cache.
						ConfigWrapper.put(
								"com.l99.Lifeix.NYX.friendId",
								tempList.get(tempList.size() - 1).friend_id);
						ConfigWrapper.commit();
					}
					break;
				// On a failure status, only a full refresh shows the no-data layout; otherwise the
				// current rows stay.
				case 0:
					if (mIsPullDownRefresh) {
						mNoDataLayout.setVisibility(View.VISIBLE);
					}
					mPullToRefreshListView.onRefreshComplete();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onRefresh() {
		findViewById(R.id.friendlist_search_empty)
				.setVisibility(View.GONE);
		// Chooses between a full and an incremental load. A list with one row, such as only the
		// footer, or a list at the top whose last row is off screen, means a pull at the top, so
		// everything is reloaded. With 21 rows and position 20 visible, the list is paged on
		// instead. A list with no child views also forces a full reload.
		if ((mListView.getCount() == 1)
				|| ((mListView.getFirstVisiblePosition() == 0) && (mListView
						.getLastVisiblePosition() != (mListView.getCount() - 1)))) {
			mIsPullDownRefresh = true;
		} else {
			mIsPullDownRefresh = false;
		}
		if (mListView.getChildCount() == 0) {
			mIsPullDownRefresh = true;
		}
		onLoadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_friendlist:
			// The keyboard is hidden first so that it does not stay open after the screen closes.
			hideInputKeyboard();
			onBackPressed();
			break;
		case R.id.layout_friendlist_findpeople:
			Bundle bundle = new Bundle();
			bundle.putInt("activity_type", 2);
			Start.start(this, ThirdPartyActivity.class, bundle,
					com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			break;
		default:
			break;
		}
	}

	private void hideInputKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.manual_search)
				.getWindowToken(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mDisplayList directly, so taps are ignored until it has rows.
		if (mDisplayList == null || mDisplayList.isEmpty())
			return;
		NYXUser friendBean = mDisplayList.get(position);
		if (friendBean != null) {
			// Stamps the tapped friend with the current time before passing it on.
			friendBean.last_contact_time = System.currentTimeMillis();
		}
		// Mode 4 returns the friend as the "card" extra with RESULT_OK and closes. The share and
		// forward modes open a chat carrying the item from this activity's own intent, then close.
		// The default opens a chat and keeps this list on the back stack.
		if (mDoWhat == 4) {
			Intent data = new Intent();
			data.putExtra("card", friendBean);
			setResult(RESULT_OK, data);
			finish();
		} else if (mDoWhat == DOWHAT_AS_SHARE_CONTENT) {
			Content shareContent = (Content) getIntent()
					.getSerializableExtra("share_content");
			Bundle chatBundle = new Bundle();
			if (shareContent != null) {
				chatBundle.putSerializable("share_content",
						shareContent);
			}
			chatBundle.putLong("account_id", friendBean.account_id);
			chatBundle.putSerializable("nyx_account", friendBean);
			Start.start(this, ChattingActivity.class, chatBundle,
					com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			finish();
		} else if (mDoWhat == DOWHAT_AS_FORWARD) {
			ChatMessage chatMessage = (ChatMessage) getIntent()
					.getSerializableExtra("forward");
			Bundle chatBundle = new Bundle();
			if (chatMessage != null) {
				chatBundle.putSerializable("forward",
						chatMessage);
			}
			chatBundle.putLong("account_id", friendBean.account_id);
			chatBundle.putSerializable("nyx_account", friendBean);
			Start.start(this, ChattingActivity.class, chatBundle,
					com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			finish();
		} else {
			Bundle chatBundle = new Bundle();
			chatBundle.putLong("account_id", friendBean.account_id);
			chatBundle.putSerializable("nyx_account", friendBean);
			Start.start(this, ChattingActivity.class, chatBundle,
					com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The reverse slide applies to every close, including the pick, share and forward paths.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onTextChange(CharSequence strTemp) {
		// Pull-to-refresh is off while the search box holds text, so a pull does not start a load
		// while filtered results are shown.
		if (strTemp == null || strTemp.length() == 0) {
			mPullToRefreshListView.setPullToRefreshEnabled(true);
		} else {
			mPullToRefreshListView.setPullToRefreshEnabled(false);
		}
	}

	/**
	 * When the search box has source data but nothing matched, the empty-search view appears and
	 * the footer hides; in every other case the footer shows. The results then replace
	 * mDisplayList, and a null result leaves it empty.
	 */
	class AtOnSearchComplete implements SearchEditText.OnSearchComplete {
		@Override
		public void onSearchComplete(List<NYXUser> users) {
			if (mSearchEditText.getData() != null
					&& !mSearchEditText.getData().isEmpty()
					&& (users == null || users.size() == 0)) {
				findViewById(R.id.friendlist_search_empty).setVisibility(
						View.VISIBLE);
				mFootImg.setVisibility(View.GONE);
			} else {
				findViewById(R.id.friendlist_search_empty).setVisibility(
						View.GONE);
				mFootImg.setVisibility(View.VISIBLE);
			}
			initDisplayList();
			mDisplayList.clear();
			if (users != null) {
				mDisplayList.addAll(users);
			}
			mAdapter.updateData(mDisplayList);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
