/*
 * Lets the user look up other users by mobile number and follow them from the results. onCreate
 * builds a list whose header holds the number field and search button and whose footer is a hidden
 * end-of-results image. The search button validates the number and sends request 8, and a row's
 * follow button sends request 103 for the row index stored in mPosition. Both replies arrive in
 * the handler from getApiResultHandler, which updates header views and the shared mPhoneUsers list
 * behind the adapter. When a profile opened from a row changes that user, userInfoChanged swaps
 * the entry in and onResume redraws it.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.l99.dovebox.common.contant.DoveboxTextWatcher;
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
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchActivity2 extends BaseActivity<DoveboxApp, Response> implements View.OnClickListener,
		AdapterView.OnItemClickListener, IUnnetListener, IUserChanged {
	/**
	 * The adapter is built on this same list instance, so the handler refills it with clear and
	 * addAll instead of assigning a new list.
	 */
	private List<NYXUser> mPhoneUsers = new ArrayList<NYXUser>(); // 手机查询
	private View mHeadView;
	private PullToRefreshListView mPullRefreshList;
	private SearchResultAdapter mAdapter;
	private ImageView mFootImg;
	private ListView mListView;
	/**
	 * Set by userInfoChanged and consumed once in onResume, which redraws and clears it.
	 */
	private boolean mIsRedrawView = false;
	private EditText phoneEdit;
	/**
	 * Index into mPhoneUsers of the last tapped follow button, read again when the follow reply
	 * succeeds.
	 */
	private int mPosition;
	private EditTextWrapper searc_content_phone_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_bylongnum);
		findViewById(R.id.search_back).setOnClickListener(this);
		initHeadView();
		initFootView();
		initListView();
	}

	private void initHeadView() {
		mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_search_bylongnum_item, null);
		mHeadView.findViewById(R.id.title_contacts).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.searc_content_long_name_item).setVisibility(View.GONE);
		searc_content_phone_item = (EditTextWrapper) mHeadView.findViewById(R.id.searc_content_phone_item);
		searc_content_phone_item.setVisibility(View.VISIBLE);
		phoneEdit = searc_content_phone_item.unwrap();
		phoneEdit.setFocusableInTouchMode(true);
		phoneEdit.requestFocus();
		phoneEdit.setHint(R.string.text_tap_enters);
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The 11 passed here matches the eleven digits the search check requires.
		phoneEdit.addTextChangedListener(new DoveboxTextWatcher(phoneEdit, null, 11));
		mHeadView.findViewById(R.id.search).setOnClickListener(this);
		mHeadView.findViewById(R.id.searc_content_phone_item).setOnClickListener(this);
	}

	private void initFootView() {
		mFootImg = new ImageView(this);
		mFootImg.setImageResource(R.drawable.foot_empty);
		mFootImg.setVisibility(View.GONE);
		mFootImg.setOnClickListener(null);
	}

	private void initListView() {
		mPullRefreshList = (PullToRefreshListView) findViewById(R.id.search_pull_refresh_list);
		mPullRefreshList.setDisableScrollingWhileRefreshing(true);
		mListView = mPullRefreshList.getRefreshableView();
		// Header and footer are added before setAdapter, which older Android versions require for
		// addHeaderView.
		mListView.addFooterView(mFootImg);
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setDividerHeight(0);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.addHeaderView(mHeadView);
		/********************* 联系人联网搜索结果 *********************/
		mAdapter = new SearchResultAdapter(this, mPhoneUsers, this, false);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int api, byte status, Response response) {
				// api is the request id given to requestSync (8 for search, 103 for follow);
				// status 0 takes the error path keyed on response.code, status 1 the success path.
				switch (api) {
					case 8:
						switch (status) {
						case 0:
							switch (response.code) {
								// Code 11002 shows the empty-result notice in the header; any
								// other error code shows the generic network dialog.
								case 11002:
									mHeadView.findViewById(R.id.search_null).setVisibility(View.VISIBLE);
									break;
								default:
									DialogFactory.createDialog(SearchActivity2.this, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok, getString(SearchActivity2.this, R.string.network_no)).show();
							}
							break;
						case 1:
							
							if (mHeadView.findViewById(R.id.search_null).getVisibility() == View.VISIBLE) {
								mHeadView.findViewById(R.id.search_null).setVisibility(View.GONE);
							}
							// Results are split into four cases: none shows the empty notice;
							// exactly one whose long_no equals the logged-in user's hides the list
							// and shows the search_self text; fewer than 20, for example 5, shows
							// the footer as the end of results; 20 or more shows the list and
							// title. Pull-to-refresh is turned off in the last two cases.
							if (response.data.users.isEmpty()) {
								// 手机查询无结果
								mHeadView.findViewById(R.id.title_search).setVisibility(View.GONE);
								mHeadView.findViewById(R.id.search_null).setVisibility(View.VISIBLE);
								mFootImg.setVisibility(View.GONE);
							} else if (response.data.users.size() == 1 && response.data.users.get(0).long_no == DoveboxApp.getInstance().getUser_2().long_no) {
								// 查到的是自己
								mPullRefreshList.setVisibility(View.INVISIBLE);
								mHeadView.findViewById(R.id.title_search).setVisibility(View.GONE);
								mHeadView.findViewById(R.id.search_null).setVisibility(View.GONE);
								((TextView) mHeadView.findViewById(R.id.search_null)).setText(getString(R.string.search_self));
								mHeadView.findViewById(R.id.search_null).setVisibility(View.VISIBLE);
							} else if (response.data.users.size() < 20) {
								// 没有更多
								mFootImg.setVisibility(View.VISIBLE);
								mPullRefreshList.setPullToRefreshEnabled(false);
							} else {
								mPullRefreshList.setPullToRefreshEnabled(false);
								mPullRefreshList.setVisibility(View.VISIBLE);
								mHeadView.findViewById(R.id.title_search).setVisibility(View.VISIBLE);
							}
							// Whichever case ran, the list is replaced by the reply, so a lone
							// self result is still stored in mPhoneUsers.
							mPhoneUsers.clear();
							mPhoneUsers.addAll(response.data.users);
							mAdapter.notifyDataSetChanged();
							break;
						}
						break;
					case 103:
						switch (status) {
						case 0:
							switch (response.code) {
								// These two codes show the server's own message instead of the
								// generic network text.
								case 13003:
								case 13004:
									DialogFactory
										.createDialog(SearchActivity2.this,
											android.R.drawable.ic_dialog_alert,
											android.R.string.dialog_alert_title,
											android.R.string.ok, response.msg)
										.show();
									break;
								default:
									DialogFactory
										.createDialog(SearchActivity2.this,
											android.R.drawable.ic_dialog_alert,
											android.R.string.dialog_alert_title,
											android.R.string.ok, getString(SearchActivity2.this, R.string.network_no))
										.show();
									break;
							}
							break;
						case 1:
							// Marks the row tapped in onClick as followed; this relies on
							// mPosition still holding that row when the reply arrives.
							mPhoneUsers.get(mPosition).relationship = 1;
							mAdapter.notifyDataSetChanged();
							break;
						}
						break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws only after userInfoChanged has replaced an entry, then clears the flag so later
		// resumes skip the redraw.
		if (mIsRedrawView && mPhoneUsers != null) {
			mAdapter.notifyDataSetChanged(mPhoneUsers);
			mIsRedrawView = false;
		}
		// Registers this activity as active with the app; onStop registers it as inactive.
		DoveboxApp.getInstance().addActivityState(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list header takes position 0, so rows are shifted by one: position 1 maps to
		// mPhoneUsers index 0. Position 0 is the header and opens nothing.
		if (position < 1)
			return;
		int pos = position - 1;
		NYXUser user = mPhoneUsers.get(pos);
		// Registering here lets userInfoChanged receive changes made to this user on the profile
		// page.
		UserFull.addUserChangeListener(this, user);
		Bundle params = new Bundle();
		params.putSerializable("user", user);
		Start.start(this, UserDomain.class, params);
		overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}

	/**
	 * 手机号码查询
	 * 
	 * @param mNumber 手机号码
	 */
	private void onLoadData(String mNumber) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
		params.add(new ApiParam<String>("phones", mNumber));
		DoveboxClient.requestSync(this, this, 8, mApiResultHandler, params, true, getString(R.string.searching_users));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back: {
			finish();
			break;
		}
		case R.id.search: {
			String phone = phoneEdit.getText().toString().trim();
			// Requires eleven digits starting with 1 whose second digit is 3 to 8: 13812345678
			// passes, 12812345678 fails.
			if (phone.length() > 0 && Pattern.matches("(^[1][3-8]\\d{9}$)", phone)) {
				onLoadData(phone);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else if (phone.length() == 0) {
				Toast.makeText(this, R.string.text_tap_enters, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.mobile_error, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.follow_search: {
			// The tag is taken directly as an index into mPhoneUsers, with no header shift as in
			// onItemClick.
			mPosition = (Integer) v.getTag();
			User user = mPhoneUsers.get(mPosition);
			// Only users with relationship 0 send a follow request; taps on any other value do
			// nothing.
			if (user.relationship == 0) {
				// 关注
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
				params.add(new ApiParam<Long>("target_ids", Long.valueOf(user.account_id)));
				DoveboxClient.requestSync(this, this, 103, mApiResultHandler, params, false);
			}
			break;
		}
		}
	}

	@Override
	public void onReloadUser() {
		DoveboxApp.getInstance().getClass();
		// The stored user entry is removed and committed before Login opens, so the next start has
		// no saved user.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this, getString(this, R.string.error_toast), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reverse slide animation, the opposite of the one used when opening a profile.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void finish() {
		super.finish();
		// Same reverse slide as onBackPressed, so the search button on the back bar leaves the
		// same way.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void userInfoChanged(UserFull user) {
		if (mPhoneUsers == null || mPhoneUsers.isEmpty())
			return;
		int count = mPhoneUsers.size();
		for (int i = 0; i < count; i++) {
			UserFull rUser = mPhoneUsers.get(i);
			if (rUser == null)
				continue;
			// Matches on account_id and stops at the first match; if no entry matches, nothing
			// changes and no redraw is scheduled.
			if (user.account_id == rUser.account_id) {
				// Example: a user with follow 1 and relationship 0 is stored with relationship 1,
				// while relationship 2 is kept as it is.
				if (user.relationship != 2 && user.follow == 1) {
					user.relationship = 1;
				}
				// 关注或者取消关注时重绘VIEW
				mPhoneUsers.set(i, (NYXUser) user);
				mIsRedrawView = true;
				return;
			}
		}
	}
}
