/*
 * Looks up accounts by a typed phone number and lists them, so the user can open a profile or send
 * a follow or join request. Tapping search sends request 8 through DoveboxClient. The handler from
 * getApiResultHandler filters the returned users, copies them into mPhoneUsers and refreshes
 * SearchResultAdapter, which shares that list. A follow tap records the row index in mPosition and
 * then sends either request 103 or, when the Search host has isMuc set, NYXClient request 43. The
 * host activity must be a Search, because most methods cast getActivity() to it.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.fragment.BaseResultFrag;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.userinfo.activity.Search;
import com.l99.dovebox.business.userinfo.adapter.SearchResultAdapter;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.Start;
import com.l99.widget.EditTextWrapper;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchPhone extends BaseResultFrag<Response> implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener{
	private PullToRefreshListView mPullRefreshList;
	private TextView mTitle;
	private SearchResultAdapter mAdapter;
	/**
	 * Shared with mAdapter and only refilled in place with clear and addAll, so the adapter keeps
	 * seeing the same list instance.
	 */
	private List<NYXUser> mPhoneUsers = new ArrayList<NYXUser>();
	/**
	 * Kept so that onClick can find the phone input field again after onCreateView has run.
	 */
	View root;
	private ListView mListView;
	/**
	 * Row index of the last tapped follow button; the reply to request 103 arrives later and uses
	 * this value to find the row to update.
	 */
	private int mPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is shared with other search modes; the visibility calls below leave only the
		// phone title and the phone input showing.
		root = inflater.inflate(R.layout.layout_search, null);
		root.findViewById(R.id.title_long_name).setVisibility(View.GONE);
		root.findViewById(R.id.title_contacts).setVisibility(View.GONE);
		root.findViewById(R.id.title_phone).setVisibility(View.VISIBLE);
		root.findViewById(R.id.searc_content_long_name).setVisibility(
				View.GONE);
		root.findViewById(R.id.searc_content_phone)
				.setVisibility(View.VISIBLE);
		root.findViewById(R.id.search_title_head).setVisibility(View.GONE);
		root.findViewById(R.id.search).setOnClickListener(this);
		root.findViewById(R.id.searc_content_phone).setOnClickListener(this);
		mTitle = (TextView) root.findViewById(R.id.title_search);
		mPullRefreshList = (PullToRefreshListView) root
				.findViewById(R.id.search_pull_refresh_list);
		mPullRefreshList.setDisableScrollingWhileRefreshing(true);
		// The title and the list stay invisible until a search returns at least one user.
		mTitle.setVisibility(View.INVISIBLE);
		mPullRefreshList.setVisibility(View.INVISIBLE);
		mListView = mPullRefreshList.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setDividerHeight(1);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		// This fragment is passed to the adapter as a listener; onClick expects follow_search
		// views to carry their row index as an Integer tag.
		mAdapter = new SearchResultAdapter(getActivity(), mPhoneUsers, this, ((Search) getActivity()).isMuc);
		mListView.setAdapter(mAdapter);
		setSuperView(getActivity(), root);
		return root;
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// Replies can arrive after the fragment has been detached; returning here keeps
				// the code below from using a null activity.
				if (getActivity() == null) {
					return;
				}
				// Case 8 is the reply to the phone search sent by onLoadData; case 103 is the
				// reply to the follow request sent from onClick.
				switch (api) {
				case 8:
					switch (status) {
					case 1:
						// drop the current user, or non-organisation accounts when searching organisations
						Iterator<? extends User> it = response.data.users.iterator(); 
						// Removing through the iterator keeps the loop valid, so every matching
						// user is dropped from the reply.
						while (it.hasNext()) {
						  User user = it.next();
						  if (user.long_no == DoveboxApp.getInstance().getUser_2().long_no || (((Search) getActivity()).isMuc && user.account_type != 100)) {
							  it.remove();
						  }
						}
						// The emptiness check runs after filtering. For example, a reply that
						// holds only the current user ends with zero users and shows the not-found
						// dialog.
						if (response.data.users.isEmpty()) {
							mPullRefreshList.setVisibility(View.INVISIBLE);
							mTitle.setVisibility(View.INVISIBLE);
							DialogFactory.createDialog(
									getActivity(),
									android.R.drawable.ic_dialog_alert,
									android.R.string.dialog_alert_title,
									android.R.string.ok,
									((Search) getActivity()).getString(getActivity(), ((Search) getActivity()).isMuc ? R.string.org_not_found : R.string.account_not_found)).show();
						} else {
							mPullRefreshList.setVisibility(View.VISIBLE);
							mTitle.setVisibility(View.VISIBLE);
						}
						// The list is replaced even when it is empty, so results from an earlier
						// search are cleared.
						mPhoneUsers.clear();
						mPhoneUsers.addAll(response.data.users);
						mAdapter.notifyDataSetChanged();
						break;
					// On status 0, code 11002 shows the server's own message and any other code
					// shows the generic network message.
					case 0:
						switch (response.code) {
						case 11002:
							DialogFactory.createDialog(
									getActivity(),
									android.R.drawable.ic_dialog_alert,
									android.R.string.dialog_alert_title,
									android.R.string.ok,
									response.msg).show();
							break;
						default:
							DialogFactory.createDialog(
									getActivity(),
									android.R.drawable.ic_dialog_alert,
									android.R.string.dialog_alert_title,
									android.R.string.ok,
									((Search) getActivity()).getString(getActivity(),
											R.string.network_no)).show();
							break;
						}
						break;
					}
					break;
				case 103:
					switch (status) {
					case 1:
						((User) mPhoneUsers.get(mPosition)).relationship=1;
						mAdapter.notifyDataSetChanged();
						break;
					case 0:
						// Codes 13003 and 13004 show the server's message; every other code shows
						// the generic network text.
						switch (response.code) {
						case 13003:
						case 13004:
								DialogFactory.createDialog(
										getActivity(),
										android.R.drawable.ic_dialog_alert,
										android.R.string.dialog_alert_title,
										android.R.string.ok, response.msg).show();
								break;
						default:
							DialogFactory.createDialog(
									getActivity(),
									android.R.drawable.ic_dialog_alert,
									android.R.string.dialog_alert_title,
									android.R.string.ok,
									((Search) getActivity()).getString(getActivity(),
											R.string.network_no)).show();
							break;
						}
						break;
					}
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		final List<ApiParam<?>> mParams;
		switch (v.getId()) {
		case R.id.follow_search:
			// The row index is saved before the request is sent, so the 103 reply updates this
			// same row.
			Integer integer = (Integer) v.getTag();
			mPosition = integer;
			final User user = (User) mPhoneUsers.get(integer);
			// For an organisation, the button text changes to the applying text at once, before
			// any reply, and the request goes through onAddFriend.
			if (((Search) getActivity()).isMuc) {//机构
				TextView followRel = (TextView) v;
				followRel.setText(R.string.text_orga_applying);
				onAddFriend(user.account_id);
			} else {//个人
				// A personal follow is sent only when relationship is 0; any other value makes the
				// tap do nothing.
				if(user.relationship==0){
					mParams = new ArrayList<ApiParam<?>>(2);
					mParams.add(new ApiParam<Long>("target_ids", user.account_id));
					DoveboxClient.requestSync(((Search)getActivity()),((Search)getActivity()), 103,
									mApiResultHandler, mParams, false);
				}
			}
			break;
		case R.id.searc_content_phone:
			EditTextWrapper editPhone = (EditTextWrapper) root
					.findViewById(R.id.searc_content_phone);
			editPhone.setFocusable(true);
			break;
		case R.id.search:
			EditTextWrapper mEditPhone = (EditTextWrapper) root
					.findViewById(R.id.searc_content_phone);
			String strPhone = mEditPhone.getText().toString().trim();
			// Input that is empty or only whitespace sends nothing and leaves the keyboard open.
			if (strPhone.length() > 0) {
				onLoadData(strPhone);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					    InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends request 8 with the single "phones" parameter; its reply is handled in the case 8
	 * branch of mApiResultHandler.
	 */
	private void onLoadData(String phone) {
		final List<ApiParam<?>> mParams;
		mParams = new ArrayList<ApiParam<?>>(5);
		mParams.add(new ApiParam<String>("phones", phone));
		DoveboxClient.requestSync(((Search)getActivity()), ((Search)getActivity()), 8, mApiResultHandler, mParams, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is used directly as the index into mPhoneUsers. The user is passed
		// to UserDomain under the key "user", and the new screen slides in from the right.
		NYXUser nmUser = mPhoneUsers.get(position);
		final Bundle args = new Bundle();
		args.putSerializable("user", nmUser);
		Start.start(getActivity(), UserDomain.class, args);
		getActivity().overridePendingTransition(com.l99.R.anim.slide_in_from_right,
					com.l99.R.anim.slide_out_to_left);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns silently when there is no current user. The reply handler below ignores api and
	 * status and shows the validate toast for every reply. It does not touch mPosition or the
	 * list.
	 */
	private void onAddFriend(long user_id) {
		if (DoveboxApp.getInstance().getUser_2() == null)
			return;
		final List<ApiParam<?>> mParamsAddFriend = new ArrayList<ApiParam<?>>(
				5);
		mParamsAddFriend.add(new ApiParam<Long>("target_id",DoveboxApp.getInstance().getUser_2().account_id));// target_id
																	// 当前用户
																	// 的account_id
		mParamsAddFriend.add(new ApiParam<Long>("request_id", user_id));// request_id
																		// 是要添加的用户的account_id

		String message = ((Search) getActivity()).getString(getActivity(),R.string.msg_loading);

		NYXClient.requestSync(getActivity(),
				43,
				new ApiResponseHandler<NYXResponse>() {
					@Override
					public void onResult(int api, byte status,
							NYXResponse response) {
						Toast.makeText(getActivity(),
								R.string.validate, Toast.LENGTH_SHORT)
								.show();
					}
				}, mParamsAddFriend, message);

	}
}
