/*
 * Searches users by a typed key and lists them in a pull-to-refresh list, with a header holding
 * the search box and status texts and a footer end marker. The search button resets paging and
 * calls onLoadData, which sends request 7 with the key, page number and a limit of 18. The handler
 * fills mUserSearch, sets header, footer and pull state from the result size, and each pull
 * fetches the next page. A follow tap sends request 103 and marks the remembered row as followed
 * on success. userInfoChanged swaps changed users into the list for onResume to redraw.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseActivity;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.userinfo.adapter.SearchResultAdapter;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.widget.EditTextWrapper;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity<DoveboxApp, Response> implements OnClickListener,
		OnItemClickListener, PullToRefreshBase.OnRefreshListener, IUnnetListener, IUserChanged {

	private EditText editLong;
	private SearchResultAdapter mAdapter;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshList;
	private ImageView mFootImg;
	private View mHeadView;
	private EditTextWrapper searc_content_long_name_item;
	/**
	 * Backing list shared with the adapter. The handler clears and appends to it, and onItemClick,
	 * onClick and the follow result index it directly, so its order must match the rows after the
	 * header.
	 */
	private List<NYXUser> mUserSearch = new ArrayList<NYXUser>(20);
	/**
	 * The last submitted key; onRefresh reuses it for later pages.
	 */
	private String name;

	/**
	 * Sent as nowpage. It is 0 right after a new search, set to 1 by onLoadData when the list is
	 * empty, and incremented by each pull.
	 */
	private int page = 0;
	/**
	 * Row index of the last follow tap, read when request 103 succeeds.
	 */
	private int mPosition;

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_bylongnum);

		findViewById(R.id.search_back).setOnClickListener(this);
		// The header and footer must exist before initListView attaches them.
		initHeadView();
		initFootView();
		initListView();

	}

	private void initListView() {
		mPullRefreshList = (PullToRefreshListView) findViewById(R.id.search_pull_refresh_list);
		mPullRefreshList.setDisableScrollingWhileRefreshing(false);
		mPullRefreshList.setOnRefreshListener(this);
		mListView = mPullRefreshList.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setDividerHeight(0);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setCacheColorHint(0x00000000);
		mListView.setOnItemClickListener(this);
		mListView.addFooterView(mFootImg);
		// The header shifts every row position by one, which onItemClick undoes.
		mListView.addHeaderView(mHeadView);

		mAdapter = new SearchResultAdapter(this, mUserSearch, this,false);
		mListView.setAdapter(mAdapter);
	}

	private void initFootView() {
		mFootImg = new ImageView(this);
		mFootImg.setImageResource(R.drawable.foot_empty);
		// Hidden until a short last page marks the end of the results.
		mFootImg.setVisibility(View.GONE);
		mFootImg.setOnClickListener(null);
	}

	private void initHeadView() {
		mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_search_bylongnum_item, null);
		mHeadView.findViewById(R.id.title_contacts).setVisibility(View.GONE);
		searc_content_long_name_item = (EditTextWrapper) mHeadView
				.findViewById(R.id.searc_content_long_name_item);
		searc_content_long_name_item.setVisibility(View.VISIBLE);
		mHeadView.findViewById(R.id.searc_content_phone_item).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.search).setOnClickListener(this);
		
		// The inner EditText is the field read when the search button is tapped; it takes focus so
		// typing can start at once.
		editLong = searc_content_long_name_item.unwrap();
		editLong.setFocusableInTouchMode(true);
		editLong.requestFocus();
		editLong.setHint(R.string.text_tap_enter);
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int api, byte status, Response response) {
				switch (api) {
				case 7: // user search
					// Stops the pull indicator first, whatever the outcome.
					mPullRefreshList.onRefreshComplete();
					switch (status) {
					case 0:
						switch (response.code) {
						// Status 0 is a failure. Code 11002 shows the not-found text in the
						// header, and any other code opens a network error dialog.
						case 11002:
							mFootImg.setVisibility(View.GONE);
							mHeadView.findViewById(R.id.title_search).setVisibility(View.GONE);
							((TextView) mHeadView.findViewById(R.id.search_null))
									.setText(SearchActivity.this.getString(R.string.account_not_found));
							mHeadView.findViewById(R.id.search_null).setVisibility(View.VISIBLE);
							break;
						default:
							DialogFactory
									.createDialog(
											SearchActivity.this,
											android.R.drawable.ic_dialog_alert,
											android.R.string.dialog_alert_title,
											android.R.string.ok,
											SearchActivity.this.getString(SearchActivity.this, R.string.network_no))
									.show();
							break;
						}
						break;
					case 1:
						if (mHeadView.findViewById(R.id.search_null).getVisibility() == View.VISIBLE) {
							mHeadView.findViewById(R.id.search_null).setVisibility(View.GONE);
						}
						if (response.data.users.isEmpty()) {
							// An empty result shows not-found. On a later page it also hides the
							// footer and turns pulling off.
							if (page == 0) {
								mHeadView.findViewById(R.id.title_search).setVisibility(View.GONE);
								((TextView) mHeadView.findViewById(R.id.search_null))
										.setText(SearchActivity.this.getString(R.string.account_not_found));
								mHeadView.findViewById(R.id.search_null).setVisibility(View.VISIBLE);

							} else {
								mHeadView.findViewById(R.id.title_search).setVisibility(View.GONE);
								((TextView) mHeadView.findViewById(R.id.search_null))
										.setText(SearchActivity.this.getString(R.string.account_not_found));
								mHeadView.findViewById(R.id.search_null).setVisibility(View.VISIBLE);
								mFootImg.setVisibility(View.GONE);
								mPullRefreshList.setPullToRefreshEnabled(false);
							}
						} else if (response.data.users.size() == 1
								&& response.data.users.get(0).long_no == DoveboxApp.getInstance()
										.getUser_2().long_no) {
							// A single hit whose long_no is the signed-in user's shows the
							// search_self text instead of a result.
							mHeadView.findViewById(R.id.title_search).setVisibility(View.GONE);
							mHeadView.findViewById(R.id.search_null).setVisibility(View.GONE);
							((TextView) mHeadView.findViewById(R.id.search_null))
									.setText(SearchActivity.this.getString(R.string.search_self));
							mHeadView.findViewById(R.id.search_null).setVisibility(View.VISIBLE);
							mFootImg.setVisibility(View.GONE);
						} else if (response.data.users.size() < 18) {
							// Fewer than 18 users, the request's limit, is taken as the last page,
							// so the footer shows and pulling stops.
							mHeadView.findViewById(R.id.title_search).setVisibility(View.VISIBLE);
							mFootImg.setVisibility(View.VISIBLE);
							mPullRefreshList.setPullToRefreshEnabled(false);
						} else {
							// A full page of 18 may have more behind it, so pulling stays on.
							mPullRefreshList.setPullToRefreshEnabled(true);
							mFootImg.setVisibility(View.GONE);
							mHeadView.findViewById(R.id.title_search).setVisibility(View.VISIBLE);
						}

						// If the reply's now_page differs from the local counter, the list is
						// cleared first, so that reply replaces the rows instead of extending
						// them.
						if (page != response.data.now_page)
							mUserSearch.clear();
						if (response.data.users.size() != 1
								|| response.data.users.get(0).long_no != DoveboxApp.getInstance()
										.getUser_2().long_no)// 去掉自己本身
							mUserSearch.addAll(response.data.users);

						mAdapter.notifyDataSetChanged(mUserSearch);
						break;
					default:
						break;
					}
					break;
				case 103: // follow
					switch (status) {
					case 0:
						String errorMsg;
						// Prefers the server's message and falls back to the generic network text.
						if (! TextUtils.isEmpty(response.msg)) {
							errorMsg = response.msg;
						} else {
							errorMsg = SearchActivity.this.getString(SearchActivity.this,
									R.string.network_no);
						}

						DialogFactory.createDialog(SearchActivity.this,
								android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title,
								android.R.string.ok, errorMsg).show();
						break;
					case 1:
						// mPosition was set by the follow tap. Relationship 1 marks that row as
						// followed, and the adapter redraws it.
						User user = mUserSearch.get(mPosition);
						user.relationship = 1;
						mAdapter.notifyDataSetChanged();
						break;
					default:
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
	public void onRefresh() {
		// Each pull asks for the next page with the last key and shows no progress text.
		page++;
		onLoadData(name,false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Removes the header offset: position 3 becomes list index 2. Position 0 is the header and
		// opens nothing.
		if (position < 1)
			return;
		position = position - 1;
		NYXUser user = mUserSearch.get(position);
		UserFull.addUserChangeListener(this, user);

		Bundle extras = new Bundle();
		extras.putSerializable("user", user);
		Start.start(SearchActivity.this, UserDomain.class, extras);

		overridePendingTransition(com.l99.R.anim.slide_in_from_right,
				com.l99.R.anim.slide_out_to_left);
	}

	private void onLoadData(String name,boolean flag) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		params.add(new ApiParam<String>("key", name));
		// An empty list means a fresh search, so paging restarts at 1. After a search tap, page is
		// 0 and the list is cleared, so nowpage 1 is sent.
		if (mUserSearch.isEmpty())// 刚开始加载
			page = 1;
		params.add(new ApiParam<Integer>("nowpage", page));
		// This limit matches the size 18 checks in the handler that decide whether more pages
		// exist.
		params.add(new ApiParam<String>("limit", "18"));

		// Only the search button passes true, which adds the searching_users progress text.
		if (flag) {
			DoveboxClient.requestSync(this, this, 7, mApiResultHandler, params,
					false, getString(R.string.searching_users));
		} else {		
			DoveboxClient.requestSync(this, this, 7, mApiResultHandler, params,
					false);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.follow_search:
			// The follow button carries its row index as an Integer tag. A request goes out only
			// when relationship is 0, so tapping an already-followed user does nothing.
			mPosition = (Integer) v.getTag();
			User user = mUserSearch.get(mPosition);
			if (user.relationship == 0) {
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
				params.add(new ApiParam<Long>("target_ids", user.account_id));
				DoveboxClient.requestSync(this, this, 103, mApiResultHandler, params,
						false);
			}
			break;
		case R.id.search_back:
			finish();
			break;
		case R.id.search: // 搜索key值
			name = editLong.getText().toString().trim();			
			// A blank key only shows a toast and sends nothing.
			if (name.length()>0) {
				// Clearing the list makes onLoadData restart at page 1.
				mUserSearch.clear();
				mAdapter.notifyDataSetChanged();		
				page = 0;			
				onLoadData(name,true);
				
				 InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				 // Hides the keyboard so the results are visible.
				 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				Toast.makeText(this, R.string.text_tap_enter, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Set when a listed user changed; the list is redrawn on the next resume.
	 */
	private boolean mIsRedrawView = false;
	
	@Override
	public void onResume(){
		super.onResume();
		
		if(mIsRedrawView && mUserSearch!=null){
			// Redraws with the list that userInfoChanged updated while a profile was open.
			mAdapter.notifyDataSetChanged(mUserSearch);	
			mIsRedrawView = false;
		}
		
		DoveboxApp.getInstance().addActivityState(this, true);
	}
	@Override
	public void onReloadUser() {
		// Drops the stored user entry and persists the removal before opening the login screen
		// with an error toast.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(SearchActivity.this, Login.class, com.l99.R.anim.slide_in_from_bottom,
				com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this, getString(this, R.string.error_toast), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Overrides the default transition with a slide back to the right.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void finish() {
		// Every finish slides out to the right, including the search_back button.
		super.finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void userInfoChanged(UserFull user) {
		// Matches by account_id, copies follow into relationship, replaces the entry and stops at
		// the first match. The redraw is deferred to onResume through mIsRedrawView.
		if(mUserSearch == null || mUserSearch.isEmpty())
			return;
		
		int count = mUserSearch.size();
		for (int i = 0; i < count; i++) {
			UserFull rUser = (UserFull) mUserSearch.get(i);
			if (rUser != null && user.account_id == rUser.account_id) {
				user.relationship = user.follow;
				mUserSearch.set(i, (NYXUser) user);
				mIsRedrawView = true;
				return;
			}
		}
	}
}
