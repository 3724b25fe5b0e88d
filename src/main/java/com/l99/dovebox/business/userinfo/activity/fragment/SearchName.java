/*
 * Lets the user search accounts by name, shows a recommendation list, pages through results and
 * follows or applies to the users listed. On first launch onCreateView schedules a recommendation
 * request and sets a flag, so later launches rebuild the list from the JSON cached by
 * saveRecommendData. A search tap resets page to 1 and sends api 7, and each pull increments page
 * and repeats the query. The handler from getApiResultHandler merges each page into mUserSearch,
 * the list the adapter shows. A follow tap stores its row in mPosition, which a successful api 103
 * result later uses to set that user's relationship to 1.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.fragment.BaseFragment;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.userinfo.activity.Search;
import com.l99.dovebox.business.userinfo.adapter.SearchResultAdapter;
import com.l99.dovebox.common.contant.SearchNameDumpList;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.widget.EditTextWrapper;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @info 长维名搜索Fragment
 *
 */
public class SearchName extends BaseFragment<Search, DoveboxApp, Response> 
		implements PullToRefreshBase.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullRefreshList;
	private ListView mListView;
	/**
	 * Backing list shared with the adapter; rebuilt by bindList, cleared on a first page or page
	 * mismatch, and appended to by search and recommendation results.
	 */
	private List<NYXUser> mUserSearch = new ArrayList<NYXUser>(20);
	private SearchResultAdapter mAdapter;
	/**
	 * One-based page number sent as nowpage; reset to 1 by a new search or when the list is empty,
	 * and incremented by each pull.
	 */
	private int page = 1;
	/**
	 * Last trimmed search text, reused by onRefresh so the next page queries the same key.
	 */
	private String name;
	private ImageView mFootImg;
	private View mHeadView;
	View root;
	public static final int DIALOG_EXCEPTION = -1;
	private TextView mTitle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mApp.getUser_2();
		root = inflater.inflate(R.layout.layout_search_bylongnum, null);
		root.findViewById(R.id.search_title_head).setVisibility(View.GONE);
		// Header and footer are built before initListView because it attaches both views to the
		// list.
		initHeadView();
		initFootView();
		initListView();
		// The flag is written and committed right away, before the delayed request finishes, so
		// only the first launch fetches recommendations and later launches read the cache instead.
		if (!ConfigWrapper.get("KEY_LOADRECOMMEND", false)) {
			root.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onLoadData();
				}
			}, 1000);
			ConfigWrapper.put("KEY_LOADRECOMMEND", true);
			ConfigWrapper.commit();
		} else {
		    bindList();
		}
		
		setSuperView(root);
		return root;
	}

	private void initFootView() {
        mFootImg = new ImageView(getActivity());
        mFootImg.setImageResource(R.drawable.foot_empty);
        mFootImg.setVisibility(View.GONE);
        mFootImg.setOnClickListener(null);
    }
	
	private void initListView() {
		mPullRefreshList = (PullToRefreshListView)root.findViewById(R.id.search_pull_refresh_list);
		mPullRefreshList.setDisableScrollingWhileRefreshing(true);
		mPullRefreshList.setOnRefreshListener(this);
		// Kept invisible until a response or the cache gives it something to show.
		mPullRefreshList.setVisibility(View.INVISIBLE);
		mListView = mPullRefreshList.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setDividerHeight(1);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		// Footer and header are added before setAdapter, which older Android list views require.
		mListView.addFooterView(mFootImg);
		mListView.addHeaderView(mHeadView);
		mAdapter = new SearchResultAdapter(mActivity, mUserSearch, this, ((Search)mActivity).isMuc);
		mListView.setAdapter(mAdapter);
	}
	
	private void initHeadView() {
		mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_bylongnum_item, null);
		mHeadView.findViewById(R.id.title_contacts).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.searc_content_long_name_item).setVisibility(View.VISIBLE);
		mHeadView.findViewById(R.id.searc_content_phone_item).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.search).setOnClickListener(this);
		mTitle = (TextView)mHeadView.findViewById(R.id.title_search);
	}
	
	/**
	 * Shows the recommendation title with pull-to-refresh off and, when JSON was cached under
	 * SearchNameDumpList's class name, replaces mUserSearch and the adapter with the cached users;
	 * an empty cache leaves the current list as it is.
	 */
	public void bindList() {
		mPullRefreshList.setVisibility(View.VISIBLE);
		mTitle.setText(getString(getActivity(), R.string.title_orga_recommend));
		mPullRefreshList.setPullToRefreshEnabled(false);
		mTitle.setVisibility(View.VISIBLE);
	    String oldJson = ConfigWrapper.get(SearchNameDumpList.class.getName(), null);
	    if (!TextUtils.isEmpty(oldJson)) {
	        SearchNameDumpList saveListDump = new Gson().fromJson(oldJson, SearchNameDumpList.class);
	        mUserSearch = (List<NYXUser>) saveListDump.getmData();
	        mAdapter = new SearchResultAdapter(mActivity, mUserSearch, this, ((Search)mActivity).isMuc);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
	    }
	}
	
	/**
	 * 处理接口返回结果回调函数
	 */
	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte resultCode, Response data) {
				// A detached fragment has no activity, so the callback stops before touching views
				// or resources.
				if(getActivity()==null) return;
				// Stops the refresh spinner for every api result, including failures.
				mPullRefreshList.onRefreshComplete();
				switch (api) {
					case 7:
						switch (resultCode) {
							case 1:
								List<NYXUser> users = new ArrayList<NYXUser>();
								for(NYXUser user : data.data.users) {
									users.add(user);
								}
								// An empty first page means no match; the alert falls back to a
								// toast when DialogFactory returns no dialog.
								if(1==data.data.now_page && data.data.users.isEmpty()) {
									mPullRefreshList.setVisibility(View.VISIBLE);
									int hint = ((Search)mActivity).isMuc? R.string.org_not_found : R.string.account_not_found;
									String message = getString(getActivity(), hint);
									Dialog dialog = DialogFactory.createDialog(getActivity(),
											android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title,
											android.R.string.ok, message);
									if(dialog != null) {
										dialog.show();
									} else {
										Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
									}
								} else {
									// Fewer than 18 users means this is the last page, so the
									// footer is shown and pull-to-refresh stays off.
									if(data.data.users.size() < 18){
										// A first page replaces earlier rows, such as
										// recommendations, instead of adding to them.
										if(1==data.data.now_page) mUserSearch.clear();
										mFootImg.setVisibility(View.VISIBLE);
										mPullRefreshList.setVisibility(View.VISIBLE);
										mTitle.setVisibility(View.VISIBLE);
										mTitle.setText(getString(getActivity(), R.string.title_finduser_cellheader_match));
										mPullRefreshList.setPullToRefreshEnabled(false);
									}else{
										if(1==data.data.now_page) mUserSearch.clear();
										mPullRefreshList.setVisibility(View.VISIBLE);
										mTitle.setVisibility(View.VISIBLE);
										mTitle.setText(getString(getActivity(), R.string.title_finduser_cellheader_match));
										mPullRefreshList.setPullToRefreshEnabled(true);
									}
									
								}
								// If the local page counter differs from the server's now_page,
								// only the returned page is kept. Example: page 2 answered with
								// now_page 2 and 18 users appends them to the first 18, giving 36
								// rows.
								if(page != data.data.now_page)
									mUserSearch.clear();
								mUserSearch.addAll(users);
								mAdapter.notifyDataSetChanged();
								// 获取InputMethodManager对象，其代表软键盘
								InputMethodManager imm = (InputMethodManager) ((Search)mActivity).getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(((Search)mActivity).getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
								break;
							case 0:
								// Code 11002 shows the server's own message; any other failure
								// code shows the generic network message.
								switch (data.code) {
								case 11002:
									DialogFactory.createDialog(getActivity(),
											android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title,
											android.R.string.ok, data.msg).show();
									break;
								default:
									DialogFactory.createDialog(getActivity(),
											android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title,
											android.R.string.ok, getActivity().getString(R.string.network_no)).show();
									break;
								}
								break;
						}
						break;
					case 103:
						switch (resultCode) {
							case 1:
								// mPosition was set by the follow tap in onClick, so this depends
								// on that tap coming before the response.
								User user = mUserSearch.get(mPosition);
								user.relationship = 1;
								mAdapter.notifyDataSetChanged();
								
								break;
							case 0:
								// Codes 13003 and 13004 show the server's message; other codes
								// show the network message.
								switch (data.code) {
								case 13003:
								case 13004:
									DialogFactory.createDialog(getActivity(),
											android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title,
											android.R.string.ok, data.msg).show();
									break;
								default:
									DialogFactory.createDialog(getActivity(),
											android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title,
											android.R.string.ok, getActivity().getString(R.string.network_no)).show();
									break;
								}
								break;
						}
						break;
				}
			}
		};
	}

	private int mPosition; 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.follow_search:
			// The adapter is expected to tag each follow button with its row position as an
			// Integer.
			mPosition = (Integer) v.getTag();
			User user = mUserSearch.get(mPosition);
			if(((Search)mActivity).isMuc){
				// Accounts of type 101, or of type 110 when the target's type is not 100, get an
				// alert and no request.
				if((DoveboxApp.getInstance().getUser_2().account_type == 101) 
						|| (DoveboxApp.getInstance().getUser_2().account_type == 110 && user.account_type != 100)){
					DialogFactory.createDialog(getActivity(),
							android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title,
							android.R.string.ok, getActivity().getString(R.string.dialog_jigou)).show();
					return;
				}
				TextView btn = (TextView) v;
				// The button text changes before the request is sent, so the row shows the
				// applying state at once.
				btn.setText(R.string.text_orga_applying);
				onAddFriend(user.account_id);
			}else {
				// Only users whose relationship is 0 are sent the api 103 request; other values
				// ignore the tap.
				if(user.relationship==0) {
					List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
					params.add(new ApiParam<Long>("target_ids", user.account_id));
					DoveboxClient.requestSync(mActivity, mActivity, 103, mApiResultHandler, params, false);
				}
			}
			break;
		case R.id.search:
			name = ((EditTextWrapper)root.findViewById(R.id.searc_content_long_name_item)).unwrap().getText().toString().trim();
			if(name.length()>0) {
				page = 1;
				onLoadData(name);
				 // 获取InputMethodManager对象，其代表软键盘
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				// An empty search box brings back the cached recommendation list before the hint
				// toast.
				bindList();
				Toast.makeText(getActivity(), getString(getActivity(), R.string.search_name_null), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 加载数据
	 */
	private void onLoadData(String name) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		params.add(new ApiParam<String>("key", name));
		// An empty list always starts again from page 1, whatever onRefresh did to page.
		if(mUserSearch.isEmpty()) page = 1;
		if(((Search)mActivity).isMuc) {
			params.add(new ApiParam<Integer>("type", 100));
		}
		params.add(new ApiParam<Integer>("nowpage", page));
		// Matches the 18-user threshold used in the result handler to detect the last page.
		params.add(new ApiParam<String>("limit", "18"));
		DoveboxClient.requestSync(mActivity, mActivity, 7, mApiResultHandler, params, false, getString(R.string.searching_users));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions count the header view, so one is taken off; position 0 is left unchanged.
		position = position -1 >= 0 ? position -1 : position;
		// Taps that match no user, such as on the footer or on the header of an empty list, are ignored.
		if(position >= mUserSearch.size()) return;
		NYXUser user = mUserSearch.get(position);
		Bundle extras = new Bundle();
		extras.putSerializable("user", user);
		Start.start(mActivity, UserDomain.class, extras);
		mActivity.overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}
	
	/**
	 * Loads the next page for the last searched name; the handler appends it when now_page matches
	 * page.
	 */
	@Override
	public void onRefresh() {
		page++;
		onLoadData(name);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**添加好友*/
	private void onAddFriend(long user_id){
		// No signed-in user means there is no id to send, so nothing is requested.
		if(mApp.getUser_2() == null) return;
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
		params.add(new ApiParam<Long>("target_id", mApp.getUser_2().account_id));
		params.add(new ApiParam<Long>("request_id", user_id));
		String message = getString(getActivity(), R.string.msg_loading);
		NYXClient.requestSync(mActivity, 43, new ApiResponseHandler<NYXResponse>() {
			@Override
			public void onResult(int api, byte resultCode, NYXResponse data) {
				switch (api) {
				case 43:
					switch (resultCode) {
					case 1:
						Toast.makeText(mActivity, R.string.validate, Toast.LENGTH_SHORT).show();
						break;
					case 0:
						break;
					}
					break;
				}
				
			}
		}, params, message);
	}
	
	public final class SearchNameRecommend {
		public String name;
		public int relationship;
		public String photo_path;
	}
	
    /**
     * Wraps the users in SearchNameDumpList and stores the JSON under that class's name, the key
     * bindList reads back.
     */
    public void saveRecommendData(List<NYXUser> mDatas){
		String newJson = new Gson().toJson(new SearchNameDumpList(mDatas));
		ConfigWrapper.put(SearchNameDumpList.class.getName(), newJson);
		ConfigWrapper.commit();
	}
	
	/**
	 * Requests up to 999 recommended users for the current account through NYXClient as api 103,
	 * separate from the follow request of the same number sent through DoveboxClient.
	 */
	public void onLoadData() {
        List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
        params.add(new ApiParam<Long>("target_id", mApp.getUser_2().account_id));
        params.add(new ApiParam<Integer>("count", 999));
        NYXClient.requestSync(mActivity, 103, new ApiResponseHandler<NYXResponse>() {
			@Override
			public void onResult(int api, byte resultCode, NYXResponse data) {
				switch (api) {
					case 103:
						switch (resultCode) {
						case 1:
							// An empty result leaves the list and cache untouched.
							if (data.data.users.size() == 0) {
								break;
							} else {
								mPullRefreshList.setVisibility(View.VISIBLE);
								mTitle.setText(getString(getActivity(), R.string.title_orga_recommend));
								mPullRefreshList.setPullToRefreshEnabled(false);
								mTitle.setVisibility(View.VISIBLE);
								mUserSearch.addAll(data.data.users);
								mAdapter.notifyDataSetChanged();
								// Cached so later launches can rebuild this list through bindList
								// without a request.
								saveRecommendData(data.data.users);
								Log.i("recommendOrgs", data.data.users+"");
					            // 获取InputMethodManager对象，其代表软键盘
								InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(root.findViewById(R.id.searc_content_long_name_item).getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						    }
							break;
						case 0:
							DialogFactory.createDialog(getActivity(), android.R.drawable.ic_dialog_alert, 
									android.R.string.dialog_alert_title, android.R.string.ok, 
									getActivity().getString(R.string.network_no)).show();
							break;
						}
						break;
				}

			}
		}, params, getString(getActivity(), R.string.searching_users));
    }
	
}
