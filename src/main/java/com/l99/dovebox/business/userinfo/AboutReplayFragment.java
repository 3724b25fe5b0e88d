/*
 * Lists the user's replies in a pull-to-refresh list backed by AboutLineAdapter, in pages of up to
 * 18 Dashboard entries from request 205. Creating the view loads the first page. Pulling while the
 * first row is visible resets the activity's last_dashboard_id_reply and reloads from the start.
 * Pulling from further down asks for the next page from that cursor. The handler from
 * getApiResultHandler shows a dialog on failure and an empty-state panel when nothing has ever
 * loaded. Otherwise getMyPinData replaces or extends myReplyList, as isUpRefresh chooses, and
 * moves the cursor to the last entry's comment_id.
 */
package com.l99.dovebox.business.userinfo;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.fragment.BaseFragment;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AboutReplayFragment extends
		BaseFragment<AboutDoveboxActivity2, DoveboxApp, Response> implements
		PullToRefreshBase.OnRefreshListener {
	private View view;

	private PullToRefreshListView mPullList; // 拉到更新的listview

	private AboutLineAdapter mAdapter; // 适配器
	private ArrayList<Dashboard> myReplyList; // 实体类集合

	/**
	 * Starts true, so the first load from initData replaces the list; onRefresh sets it again
	 * before each later load.
	 */
	private boolean isUpRefresh = true;
	/**
	 * Footer image, shown when a next-page load brings back no entries.
	 */
	private ImageView foot; // 到底部提示显示

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		initView(inflater);
		initData();
		setSuperView(view);
		return view;
	}

	public void initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.layout_aboutdove, null);
		mPullList = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// A cache color hint of 0 is transparent, so scrolling does not paint a solid background
		// behind the rows.
		mPullList.getRefreshableView().setCacheColorHint(0);
		mPullList.getRefreshableView().setSelector(
				R.drawable.list_noitem_selector);

		foot = new ImageView(getActivity());
		foot.setImageResource(R.drawable.foot_empty);

	}

	private void initData() {
		mPullList.setOnRefreshListener(this);

		if (mAdapter == null) {
			mAdapter = new AboutLineAdapter(getActivity());
		}

		// The footer is added before setAdapter, which older ListView versions require, and is
		// hidden until the last page is reached.
		mPullList.getRefreshableView().addFooterView(foot);
		foot.setVisibility(View.GONE);

		mPullList.getRefreshableView().setAdapter(mAdapter);
		onLoadData(true);

	}

	private void onLoadData(boolean refreshingFlag) {
		if (getActivity() != null) {

			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(4);

			// A refresh leaves out start_id; a next-page load sends the cursor that the last
			// successful response stored in the activity.
			if (!refreshingFlag)
				params.add(new ApiParam("start_id",
						((AboutDoveboxActivity2) getActivity()).last_dashboard_id_reply));
			params.add(new ApiParam("limit", "18"));
			params.add(new ApiParam("smart_flag", true));

			// Shows the refresh indicator; onResult clears it with onRefreshComplete whatever the
			// status.
			mPullList.setRefreshing();

			DoveboxClient.requestSync(getActivity(), null,
					205, mApiResultHandler, params,
					true);
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				if (getActivity() != null) {
					mPullList.onRefreshComplete();

					switch (status) {

					// Statuses 0 and -1 both show the response's msg in an alert and differ only
					// in the log line; both need a non-null response.
					case 0:
						Log.d("l99", "failure");
						DialogFactory.createDialog(getActivity(),
								android.R.drawable.ic_dialog_alert,
								android.R.string.dialog_alert_title,
								android.R.string.ok, response.msg).show();
						break;
					case -1:
						Log.d("l99", "exception");
						DialogFactory.createDialog(getActivity(),
								android.R.drawable.ic_dialog_alert,
								android.R.string.dialog_alert_title,
								android.R.string.ok, response.msg).show();
						break;

					case 1:
						// The empty state is used only when this response and the list held so far
						// are both empty. An empty next page after earlier pages goes to
						// getMyPinData, which shows the footer and a last_page toast.
						if ((response.data.dashboards == null || response.data.dashboards
								.size() == 0)
								&& (myReplyList == null || myReplyList.size() == 0)) {
							showEmptyBack();
						} else {
							getMyPinData(status, response);
						}

						break;
					}
				}
			}
		};

	}

	protected void getMyPinData(byte status, Response response) {
		if (getActivity() != null && response != null && response.data != null
				&& response.data.dashboards != null) {

			if (isUpRefresh) {
				
				if(foot.getVisibility() == View.VISIBLE){
					foot.setVisibility(View.GONE);
				}
				// The cast requires the response list to be an ArrayList, and that same list is
				// kept, so later pages are appended to it.
				myReplyList = (ArrayList<Dashboard>) response.data.dashboards;
				mAdapter.updateData(myReplyList);
			} else {
				if (myReplyList == null) {
					myReplyList = new ArrayList<Dashboard>();
				}
				
				myReplyList.addAll(response.data.dashboards);
				if (response.data.dashboards.size() == 0) {
					foot.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), getString(R.string.last_page),
							Toast.LENGTH_SHORT).show();
				}
				mAdapter.updateData(myReplyList);
			}

			// The cursor becomes the comment_id of the last entry held. For example, after two
			// pages of 18, entry 35's comment_id is sent as start_id on the next load.
			if (myReplyList != null && myReplyList.size() != 0
					&& getActivity() != null) {
				((AboutDoveboxActivity2) getActivity()).last_dashboard_id_reply = myReplyList
						.get(myReplyList.size() - 1).comment_id;
			}
		}

	}

	protected void showEmptyBack() {

		if (getActivity() != null) {

			String empty_text1 = getString(R.string.empty_myreplies_title);
			String empty_text2 = getString(R.string.empty_myreplies_subtitle);

			// Hides the timeline and the list and shows the empty panel with the reply texts;
			// nothing in this class shows the list again.
			view.findViewById(R.id.timeline).setVisibility(View.GONE);
			view.findViewById(R.id.pull_refresh_list).setVisibility(View.GONE);
			view.findViewById(R.id.layout_timeline_empty).setVisibility(
					View.VISIBLE);
			((TextView) view.findViewById(R.id.layout_timeline_empty_text1))
					.setText(empty_text1);
			((TextView) view.findViewById(R.id.layout_timeline_empty_text2))
					.setText(empty_text2);

		}

	}

	@Override
	public void onRefresh() {
		mPullList.computeScroll();
		// A first visible position of 0 means the pull started at the top, so it counts as a full
		// refresh rather than a next-page load.
		if (mPullList.getRefreshableView().getFirstVisiblePosition() == 0) {
			if (getActivity() != null) {
				((AboutDoveboxActivity2) getActivity()).last_dashboard_id_reply = 0;
			}
			isUpRefresh = true;
			onLoadData(true);
		} else {
			isUpRefresh = false;
			onLoadData(false);
		}
	}
}
