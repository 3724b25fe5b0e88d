/*
 * A contact picker for choosing up to nine users to mention. The list is read from a local
 * database cache through SimpleOpenHelper, or fetched with api 801 when the cache is older than
 * five minutes. In both cases the user list returns through mHandler: what 0 starts
 * UpdateDataThread, which marks users who are already selected, and what 1 shows the marked list.
 * Selections are kept in mSelectedList and shown in the AtView box, and confirm returns them as
 * "num"+i extras. SearchEditText filters the data given to it in syncData and replaces the shown
 * rows through AtOnSearchComplete.
 */
package com.l99.dovebox.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.adapter.AtViewAdapter;
import com.l99.dovebox.base.adapter.ContactAdapter;
import com.l99.dovebox.base.data.SimpleOpenHelper;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.widget.AdaptiveLayout;
import com.l99.dovebox.common.widget.AtView;
import com.l99.dovebox.common.widget.IndexSideBar;
import com.l99.dovebox.common.widget.SearchEditText;
import com.l99.interfaces.IUnnetListener;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SelectAt extends BaseActivity<DoveboxApp, Response> implements PullToRefreshBase.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, IUnnetListener, AdaptiveLayout.OnAdaptiveItemClickListener,SearchEditText.OnTextChange {

	/**
	 * The cap on the selection count, checked in onItemClick before a user is added.
	 */
	private static int AT_MAX_NUM = 9;
	private TextView mConfirm;
	private TextView mCancel;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private AtView mSelectedBox;
	private SearchEditText mSearchEdit;

	private AtOnSearchComplete mSearchCallBack;

	private ImageView mFootImg;
	private IndexSideBar mIndexSideBar;
	private TextView mTextDialog; // 侧边索引

	private ContactAdapter mAdapter;
	/**
	 * The rows currently in the list adapter; list click positions index into this list.
	 */
	private ArrayList<NYXUser> mSearchedList;

	/**
	 * Newest selections go first because onItemClick inserts at index 0; rows are matched by
	 * long_no.
	 */
	private ArrayList<NYXUser> mSelectedList;
	private AtViewAdapter mSelectedAdapter;

	private SimpleOpenHelper mSimpleOpenHelper;
	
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
		setContentView(R.layout.layout_at_list);

		mConfirm = (TextView) findViewById(R.id.confirm);
		mCancel = (TextView) findViewById(R.id.cancel);
		mSelectedBox = (AtView) findViewById(R.id.layout_at_list_atbox);
		mSearchEdit = (SearchEditText) findViewById(R.id.manual_search);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.user_list_refresh);
		mListView = mPullToRefreshListView.getRefreshableView();
		mIndexSideBar = (IndexSideBar) findViewById(R.id.at_side_bar);
		mTextDialog = (TextView) findViewById(R.id.at_side_bar_text_dialog);

		mConfirm.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mSearchCallBack = new AtOnSearchComplete();
		mSearchEdit.setSearchCallBack(mSearchCallBack);
		mSearchEdit.setOnTextChange(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mSelectedBox.setOnAdaptiveItemClickListener(this);

		mFootImg = new ImageView(this);
		mFootImg.setImageResource(R.drawable.foot_empty);
		mFootImg.setVisibility(View.GONE);
		mListView.addFooterView(mFootImg);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(R.drawable.list_noitem_selector);
		mFootImg.setOnClickListener(null);

		mAdapter = new ContactAdapter(this);
		mAdapter.setTag("select_at");
		mListView.setAdapter(mAdapter);

		mSelectedList = new ArrayList<NYXUser>();
		mSelectedAdapter = new AtViewAdapter(SelectAt.this, mSelectedList);
		mSelectedBox.setAdapter(mSelectedAdapter);
		
		mIndexSideBar.setListView(mListView);
		mIndexSideBar.setTextWindow(mTextDialog);
		getIntentData();
		initData();
	}

	/**
	 * The loop count is the whole bundle size, so every extra has to be an "at" key: three extras
	 * are read as at0, at1 and at2.
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.size() != 0) {
			for (int i = 0; i < bundle.size(); i++) {
				if (mSelectedList == null) {
					mSelectedList = new ArrayList<NYXUser>();
				}
				NYXUser user = (NYXUser) bundle.getSerializable("at" + i);
				mSelectedList.add(user);
			}
		}
		updataAtViewUI();
	}
	
	/**
	 * A null or empty list is ignored. Otherwise the search box gets the data for later filtering,
	 * the adapter shows it, and the footer image is shown.
	 */
	private void syncData(List<NYXUser> tempList) {
		if (tempList != null && tempList.size() > 0) {
			if (mSearchedList == null) {
				mSearchedList = new ArrayList<NYXUser>();
			}
			mSearchedList.clear();
			mSearchEdit.updateData(tempList);
			mSearchedList.addAll(tempList);
			mAdapter.updateData(mSearchedList);
			mFootImg.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		mSimpleOpenHelper = new SimpleOpenHelper(this, "dovebox_atlist");
		mPullToRefreshListView.setRefreshing();
		// Integer division makes this whole minutes: a cache from 6 minutes ago gives 6 > 5 and
		// fetches, 5m59s gives 5 and uses the database. The default of 0 means the first run
		// always fetches.
		if ((System.currentTimeMillis() - ConfigWrapper.get("com.l99.Lifeix.currenttiming", 0l)) / 1000 / 60 > 5) {
			onLoadData();
		} else {
			mSimpleOpenHelper.rawQuerySql(mHandler);
		}
	}

	private void onLoadData() {
		DoveboxClient.requestSync(this, this, 801, mApiResultHandler, null);
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {

		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {

				switch (api) {
				case 801:
					// On success the timestamp is saved and the table is replaced, and the helper
					// reports back through mHandler. An empty reply stops the spinner but keeps
					// the old timestamp, so the next open fetches again.
					if (response != null && response.data != null && response.data.users!= null && response.data.users.size() > 0) {
						ConfigWrapper.put("com.l99.Lifeix.currenttiming", System.currentTimeMillis());
						ConfigWrapper.commit();
						mSimpleOpenHelper.deleteAllSql();
						mSimpleOpenHelper.insertAndQuerySql(response.data.users, mHandler);
					} else {
						mPullToRefreshListView.onRefreshComplete();
					}
					break;
				}
			}
		};
	};

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// The returned extras use "num" keys, while the incoming extras use "at" keys.
			Bundle bundle = new Bundle();
			if (mSelectedList.size() != 0) {
				for (int i = 0; i < mSelectedList.size(); i++) {
					bundle.putSerializable("num" + i, mSelectedList.get(i));
				}
			}
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			onBackPressed();
			break;
		case R.id.cancel:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The user's flag marks whether it is selected. Deselecting removes the entry with the
		// same long_no and repaints only that row.
		int selectedSize = mSelectedList.size();
		if (mSearchedList.get(position).isFlag()) {
			mSearchedList.get(position).setFlag(false);
			for (int i = 0; i < selectedSize; i++) {
				if (mSelectedList.get(i).long_no == mSearchedList.get(position).long_no) {
					mSelectedList.remove(i);
					updataListViewUI(position, false);
					break;
				}
			}
		} else {
			// Once nine users are selected, further adds are refused with a toast.
			if (selectedSize == AT_MAX_NUM) {
				Toast.makeText(this, getString(this, R.string.at_max), 0).show();
				return;
			}
			mSelectedList.add(0, mSearchedList.get(position));
			mSearchedList.get(position).setFlag(true);
			updataListViewUI(position, true);
		}
		updataAtViewUI();
	};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onRefresh() {
		onLoadData();
	}

	/**
	 * 接口未授权时清理本地usr对象，并跳转登陆界面
	 */
	@Override
	public void onReloadUser() {
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this, getString(this, R.string.error_toast), 0).show();
	}

	@Override
	public void onAdaptiveItemClick(View view, int position) {
		// The row is found by long_no because list rows and selected entries can be different
		// objects after a reload. The position is read before remove.
		mSelectedList.get(position).setFlag(false);
		for (int i = 0; i < mSearchedList.size(); i++) {
			if (mSearchedList.get(i).long_no == mSelectedList.get(position).long_no) {
				mSearchedList.get(i).setFlag(false);
				updataListViewUI(i, false);
				break;
			}
		}
		mSelectedList.remove(position);
		updataAtViewUI();
	}

	private void updataListViewUI(int position, boolean isShow) {
		// Only on-screen rows are patched here. The child index is relative: with first visible 10
		// and position 12, child 2 is changed.
		if (mListView.getFirstVisiblePosition() <= position && mListView.getLastVisiblePosition() >= position) {
			View itemView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
			if (itemView != null) {
				try {
					if (isShow) {
						itemView.findViewById(R.id.at_arrow).setVisibility(View.VISIBLE);
					} else {
						itemView.findViewById(R.id.at_arrow).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void updataAtViewUI() {
		mSelectedAdapter.notifyDataSetChanged();
		if (mSelectedList != null && mSelectedList.size() > 0) {
			// The 36dp top padding makes room for the selected box; at density 2.0 it is 72
			// pixels.
			findViewById(R.id.layout_at_list_content_rl).setPadding(0,
					(int) (36.0f * getResources().getDisplayMetrics().density), 0, 0);
		} else {
			findViewById(R.id.layout_at_list_content_rl).setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void onTextChange(CharSequence strTemp) {
		// Pull-to-refresh is enabled only while the search text is empty.
		if (strTemp == null || strTemp.length() == 0) {
			mPullToRefreshListView.setPullToRefreshEnabled(true);
		}else {
			mPullToRefreshListView.setPullToRefreshEnabled(false);
		}
	}

	/**
	 * Receives filtered results from the search box and replaces the shown rows with them.
	 */
	class AtOnSearchComplete implements SearchEditText.OnSearchComplete {
		@Override
		public void onSearchComplete(List<NYXUser> users) {
			if (mSearchedList == null) {
				mSearchedList = new ArrayList<NYXUser>();
			}

			// The empty-result view appears only when the search box has data and the result is
			// empty.
			if ((mSearchEdit.getData() != null && !mSearchEdit.getData().isEmpty())
					&& (users == null || users.size() == 0)) {
				findViewById(R.id.at_list_search_empty).setVisibility(View.VISIBLE);
				mFootImg.setVisibility(View.GONE);
			} else {
				findViewById(R.id.at_list_search_empty).setVisibility(View.GONE);
				mFootImg.setVisibility(View.VISIBLE);
			}
			mSearchedList.clear();
			mSearchedList.addAll(users);
			mAdapter.updateData(mSearchedList);
		}
	}

	/**
	 * Works on a copy of the given list and sets the flag on users whose long_no matches a
	 * selected user, then posts the list to mHandler as what 1.
	 */
	class UpdateDataThread extends Thread {
		private List<NYXUser> tempList;

		public UpdateDataThread(List<NYXUser> temp) {
			tempList = new ArrayList<NYXUser>();
			tempList.addAll(temp);
		}

		@Override
		public void run() {
			int selectedSize = mSelectedList.size();
			if (mSelectedList != null && selectedSize > 0) {
				int userSize = tempList.size();
				for (int i = 0; i < selectedSize; i++) {
					for (int j = 0; j < userSize; j++) {
						if (mSelectedList.get(i).long_no == tempList.get(j).long_no) {
							tempList.get(j).setFlag(true);
						}
					}
				}
			}
			Message message = mHandler.obtainMessage();
			message.obj = tempList;
			message.what = 1;
			message.sendToTarget();
		}
	}
	
	/**
	 * Built as a field on the main thread, so both cases run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<NYXUser> tempList = (List<NYXUser>) msg.obj;
				// A non-empty list is marked on the background thread; an empty one just stops the
				// refresh spinner.
				if (tempList != null && tempList.size() > 0) {
					new UpdateDataThread(tempList).start();
				} else {
					mPullToRefreshListView.onRefreshComplete();
				}
				break;
			case 1:
				// Receives the marked list from UpdateDataThread.
				mPullToRefreshListView.onRefreshComplete();
				syncData((List<NYXUser>) msg.obj);
				break;
			}
		}
	};
}
