/*
 * Matches the phone's address-book numbers against server accounts and lists the matches with
 * follow buttons. onStartSearch reads contacts on a background DialogTask, joins the numbers and
 * sends request 8. The shared response handler filters the returned users, fills the list and may
 * offer to follow every listed user, one request 103 each. Follow-button taps reach onClick
 * through the adapter, which either follows one user with request 103 or, in the host's isMuc
 * mode, sends an organization request through NYXClient. mContactUsers, flag and mPosition are
 * shared between these callbacks so that each 103 result updates the right rows.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.DialogTask;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.fragment.BaseFragment;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.business.userinfo.activity.Search;
import com.l99.dovebox.business.userinfo.adapter.SearchResultAdapter;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.ContactSupport;
import com.l99.support.Start;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜手机联系人
 */
public class SearchContacts extends BaseFragment<Search, DoveboxApp, Response>
		implements AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView mPullRefreshList;
	private SearchResultAdapter mAdapter;

	private View root;
	private ListView mListView;
	/**
	 * Filtered result list shared by the adapter, both click handlers and the 103 handler;
	 * positions from taps index into it, so it must be the same list the adapter shows.
	 */
	private List<NYXUser> mContactUsers;
	/**
	 * Set once the bulk-follow dialog is confirmed; from then on 103 results take the bulk branch
	 * instead of the single-row branch.
	 */
	private boolean flag = false;
	/**
	 * Row of the last follow tap, read back when its 103 result arrives.
	 */
	private int mPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is shared with other search modes, so only the contacts title is left visible
		// and the other titles, inputs and the search button are hidden.
		root = inflater.inflate(R.layout.layout_search, null);
		root.findViewById(R.id.title_long_name).setVisibility(View.GONE);
		root.findViewById(R.id.title_contacts).setVisibility(View.VISIBLE);
		root.findViewById(R.id.title_phone).setVisibility(View.GONE);
		root.findViewById(R.id.search_title_head).setVisibility(View.GONE);
		root.findViewById(R.id.searc_content_long_name).setVisibility(
				View.GONE);
		root.findViewById(R.id.searc_content_phone).setVisibility(View.GONE);
		root.findViewById(R.id.search).setVisibility(View.GONE);

		mPullRefreshList = (PullToRefreshListView) root
				.findViewById(R.id.search_pull_refresh_list);
		mPullRefreshList.setDisableScrollingWhileRefreshing(true);
		mListView = mPullRefreshList.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setDividerHeight(1);
		// 设置缓存加速
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);

		// The contact search starts as soon as the view is built, and onHiddenChanged repeats it
		// each time the fragment is shown again.
		onStartSearch();
		setSuperView(root);
		return root;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			onStartSearch();
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// Results that arrive after the fragment is detached are dropped, because every
				// branch needs the activity for dialogs or adapters.
				if (getActivity() == null)
					return;
				switch (api) {
				// Request 8 is the phone-number match started by onStartSearch.
				case 8:
					switch (status) {
					case 0:
						// With status 0 only two codes are handled: code 0 shows the network
						// message and 11002 shows the server's msg; other codes show nothing.
						switch (response.code) {
						case 0:
							DialogFactory.createDialog(
									getActivity(),
									android.R.drawable.ic_dialog_alert,
									android.R.string.dialog_alert_title,
									android.R.string.ok,
									getString(getActivity(), R.string.network_no))
									.show();
							break;

						case 11002:
							DialogFactory.createDialog(getActivity(),
									android.R.drawable.ic_dialog_alert,
									android.R.string.dialog_alert_title,
									android.R.string.ok, response.msg).show();
							break;
						}
						break;

					case 1:

						// 过滤掉自己(机构模式下还有非机构账号)
						for (Iterator<NYXUser> it = response.data.users.iterator(); it.hasNext();) {
							// A user is dropped when it has the same long_no as the signed-in
							// user, or, in isMuc mode, when its account_type is not 100.
							User user = it.next();
							// Removing through the iterator keeps the loop valid, so every
							// matching user is dropped from the response.
							if (user.long_no == mApp.getUser_2().long_no
									|| (((Search) mActivity).isMuc && user.account_type != 100)) {
								it.remove();
							}
						}

						// An empty list after filtering shows a "not found" message chosen by
						// isMuc and leaves the previous list in place.
						if (response.data.users.size() == 0) {
							DialogFactory
									.createDialog(
											getActivity(),
											android.R.drawable.ic_dialog_alert,
											android.R.string.dialog_alert_title,
											android.R.string.ok,
											((Search) mActivity).isMuc ? getString(
													getActivity(),
													R.string.contact_org_not_exist)
													: getString(getActivity(),
															R.string.contact_not_exit))
									.show();
						} else {
							mContactUsers = response.data.users;
							mAdapter = new SearchResultAdapter(mActivity,
									mContactUsers, SearchContacts.this,
									((Search) mActivity).isMuc);
							mListView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();

							// Despite its name, this counts users whose relationship is non-zero.
							// For example, with 3 users of which 2 have non-zero relationships,
							// the count is 2, which differs from 3, so the follow-all dialog is
							// offered.
							int nullRelationTimes = 0;
							for (User user : response.data.users) {
								if (user.relationship != 0) {
									nullRelationTimes = nullRelationTimes + 1;
								}
							}
							if (nullRelationTimes != response.data.users.size()) {
								DialogFactory
										.createCommDialog(
												getActivity(),
												getString(getActivity(),
														android.R.string.dialog_alert_title),
												getString(getActivity(),
														R.string.contact_message),
												android.R.drawable.ic_dialog_alert,
												new OnConfirmListener() {

													@Override
													public void confirmListener() {
														// Setting flag before sending makes each following
														// 103 result take the bulk branch below.
														flag = true;
														for (User user : mContactUsers) {
															// One follow request is sent per listed user, so n
															// users give n separate 103 results, each handled on
															// its own.
															List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(
																	2);
															params.add(new ApiParam<Long>(
																	"target_ids",
																	user.account_id));
															String loading = getString(
																	getActivity(),
																	R.string.msg_loading);
															DoveboxClient
																	.requestSync(
																			mActivity,
																			null,
																			103,
																			mApiResultHandler,
																			params,
																			true,
																			loading);
														}
													}
												}, null);
							}
						}
						break;

					default:
						break;
					}
					break;

				// Request 103 is a follow, sent either from onClick for one row or from the bulk
				// dialog.
				case 103:
					// i becomes 1 only when status is 1, which is the only status treated as
					// success here.
					int i = 0;
					switch (status) {
					case 1:
						i = i + 1;
						break;
					}

					if (flag) {
						if (i != 0) {
							// A bulk success rebuilds the list through the adapter constructor
							// that takes true and null in place of this fragment.
							mAdapter = new SearchResultAdapter(mActivity,
									mContactUsers, true, null,
									((Search) mActivity).isMuc);
							mListView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						} else {
							DialogFactory.createDialog(
									getActivity(),
									android.R.drawable.ic_dialog_alert,
									android.R.string.dialog_alert_title,
									android.R.string.ok, response.msg).show();
						}
					} else {
						// Single follow from onClick: only the tapped row is marked as followed,
						// and only when the request succeeded, before the list is rebuilt.
						if (i != 0) {
							// A single follow marks only the tapped row as followed, and only on
							// success; the list is then rebuilt.
							mContactUsers.get(mPosition).relationship = 1;
						}
						mAdapter = new SearchResultAdapter(mActivity,
								mContactUsers, SearchContacts.this,
								((Search) mActivity).isMuc);
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
					break;
				}

			}
		};
	}

	/** 搜手机联系人 **/
	private void onStartSearch() {
		DialogTask<Search, Void, Void, String> task = new DialogTask<Search, Void, Void, String>(
				this.mActivity, true, true) {
			@Override
			public String run(Void... params) throws Exception {
				// Runs on the task's background side, where the contacts are read.
				List<ContactSupport.Contact> contacts = ContactSupport
						.getAllContacts(mActivity);
				if (!contacts.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (ContactSupport.Contact c : contacts) {
						sb.append(c.getPhone());
						sb.append(",");
					}
					// Drops the trailing comma, so the phones "111" and "222" become "111,222".
					// The list is known to be non-empty here, so there is at least one comma to
					// remove.
					sb.deleteCharAt(sb.length() - 1);
					return sb.toString().trim();
				}

				// A null result means no contacts, which onTaskCompleted turns into the
				// contact_is_null dialog instead of a request.
				return null;
			}

			@Override
			public boolean onTaskCompleted(String value) {
				if (value != null) {
					List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
					params.add(new ApiParam<String>("phones", value));
					// The host activity is cast to IUnnetListener, so the host must implement that
					// interface.
					DoveboxClient.requestSync(mActivity, (IUnnetListener) mActivity,
							8,
							mApiResultHandler, params, false);
				} else {
					if (getActivity() != null) {
						DialogFactory.createDialog(getActivity(),
								android.R.drawable.ic_dialog_alert,
								android.R.string.dialog_alert_title,
								android.R.string.ok,
								getString(getActivity(),
										R.string.contact_is_null)).show();
					}

				}
				return true;
			}
		};
		// Message and title are set before execute so the task's progress dialog shows them.
		task.setMessage(getString(getActivity(), R.string.msg_loading));
		task.setTitle(getString(getActivity(), R.string.title_find_title));
		task.execute((Void) null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is used directly as an index into mContactUsers to pick the profile to open.
		NYXUser user = mContactUsers.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		Start.start(mActivity, UserDomain.class, bundle);
		mActivity.overridePendingTransition(com.l99.R.anim.slide_in_from_right,
				com.l99.R.anim.slide_out_to_left);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.follow_search:
			// The adapter stores the row position as the button's tag, and it is kept in mPosition
			// for the 103 result.
			mPosition = (Integer) v.getTag();
			User user = mContactUsers.get(mPosition);
			if (((Search) mActivity).isMuc) {
				((TextView) v).setText(R.string.text_orga_applying);
				onAddFriend(user.account_id);
			} else {
				// Users with a non-zero relationship are skipped, so no follow request is sent for
				// them.
				if (user.relationship == 0) {
					List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
					params.add(new ApiParam<Long>("target_ids", user.account_id));
					DoveboxClient.requestSync(mActivity, mActivity,
							103, mApiResultHandler,
							params);
				}
			}
			break;
		default:
			break;
		}

	}

	private void onAddFriend(long user_id) {
		// Returns without sending anything when no user is signed in or the fragment is detached.
		if (mApp.getUser_2() == null || getActivity() == null) {
			return;
		}
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
		// target_id is the signed-in account and request_id is the tapped user.
		params.add(new ApiParam<Long>("target_id", mApp.getUser_2().account_id));
		params.add(new ApiParam<Long>("request_id", user_id));

		String loading = getString(getActivity(), R.string.msg_loading);
		NYXClient.requestSync(mActivity, 43,
				new ApiResponseHandler<NYXResponse>() {
					@Override
					public void onResult(int api, byte status,
							NYXResponse response) {
						// The toast is shown for every result, whatever the status or response.
						Toast.makeText(mActivity, R.string.validate,
								Toast.LENGTH_SHORT).show();
					}
				}, params, loading);
	}
}
