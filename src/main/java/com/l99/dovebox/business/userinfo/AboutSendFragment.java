/*
 * Lists the user's own posts in a pull-to-refresh list backed by TimeLineAdapter, in pages of up
 * to 18 Dashboard entries from request 204. It keeps its cursor in the activity's
 * last_dashboard_id_send, taken from dashboard_id. onResult sorts each response by its contents:
 * an empty page shows the empty state if nothing has loaded yet and the footer otherwise. A
 * non-empty page, or one with no data, goes to getMyPinData, which handles the status. The flag
 * field records whether any page has loaded. onRefresh chooses between a reload from the start and
 * a next-page load by the list's scroll position.
 */
package com.l99.dovebox.business.userinfo;

import android.os.Bundle;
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
import com.l99.dovebox.business.timeline.adapter.TimeLineAdapter;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AboutSendFragment extends
		BaseFragment<AboutDoveboxActivity2, DoveboxApp, Response> implements
		PullToRefreshBase.OnRefreshListener {

	private PullToRefreshListView mPullList; 
	private View view;
	

	private TimeLineAdapter mAdapter;
	private ArrayList<Dashboard> mySendList;

	private int flag = 0; // 为0表示还没加载过数据，为1表示已加载过数据
	/**
	 * Starts false, so the first load from initData takes the append branch into a new list; only
	 * a pull at the top sets it true.
	 */
	private boolean isUpRefresh = false;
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
		mPullList.getRefreshableView().setCacheColorHint(0);
		mPullList.getRefreshableView().setSelector(
				R.drawable.list_noitem_selector);

		foot = new ImageView(getActivity());
		foot.setImageResource(R.drawable.foot_empty);

	}

	private void initData() {

		mPullList.setOnRefreshListener(this);

		if (mAdapter == null) {
			mAdapter = new TimeLineAdapter(getActivity());
		}
		mPullList.getRefreshableView().addFooterView(foot);
		foot.setVisibility(View.GONE);

		mPullList.getRefreshableView().setAdapter(mAdapter);

		onLoadData(true);
	}

	/**
	 * This parameter hides the flag field; here it means "load from the start", so start_id is
	 * left out when it is true.
	 */
	private void onLoadData(boolean flag) {

		if (getActivity() != null) {

			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(4);

			if (!flag)
				params.add(new ApiParam(
						"start_id",
						((AboutDoveboxActivity2) getActivity()).last_dashboard_id_send));
			params.add(new ApiParam("limit", "18"));
			params.add(new ApiParam("smart_flag", true));

			mPullList.setRefreshing();
			DoveboxClient.requestSync(getActivity(), null,
					204,
					mApiResultHandler, params, true);
		}

	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				if (getActivity() != null) {
					mPullList.onRefreshComplete();

					// With no data, getMyPinData still runs so that a status 0 response shows its
					// error dialog.
					if (response.data == null) {
						getMyPinData(status, response);
					} else if (response.data.dashboards == null
							|| response.data.dashboards.size() == 0) {
						// flag is still 0 until a page has loaded, so an empty first response
						// shows the empty panel. An empty page later shows the footer and a
						// last_page toast instead.
						if (flag == 0) {
							showEmptyBack();
						} else {
							foot.setVisibility(View.VISIBLE);
							Toast.makeText(getActivity(),
									getString(R.string.last_page),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// A non-empty page is stored first, then the footer is hidden and pulling
						// is turned back on.
						getMyPinData(status, response);
						foot.setVisibility(View.GONE);
						mPullList.setPullToRefreshEnabled(true);
					}
				}
			}
		};

	}

	protected void getMyPinData(byte status, Response response) {
		// Only statuses 0 and 1 are handled; any other status changes nothing here.
		switch (status) {
		case 0:
			if (getActivity() != null) {
				DialogFactory.createDialog(getActivity(),
						android.R.drawable.ic_dialog_alert,
						android.R.string.dialog_alert_title,
						android.R.string.ok, response.msg).show();
			}
			break;

		case 1:
			if (response != null && response.data != null
					&& response.data.dashboards != null) {

				if (isUpRefresh) {
					if (foot.getVisibility() == View.VISIBLE) {
						foot.setVisibility(View.GONE);
					}
					mySendList = (ArrayList<Dashboard>) response.data.dashboards;
					mAdapter.updateData(mySendList);
					flag = 1;
				} else {
					if (mySendList == null) {
						mySendList = new ArrayList<Dashboard>();
					}

					if (response.data.dashboards.isEmpty()) {
						foot.setVisibility(View.VISIBLE);
					} else {
						mySendList.addAll(response.data.dashboards);
					}
					mAdapter.updateData(mySendList);
					flag = 1;
				}

				// mySendList is set by both branches above. The cursor becomes the last entry's
				// dashboard_id; for example, after one page of 18 it is entry 17's id.
				if (getActivity() != null && mySendList.size() != 0) {
					((AboutDoveboxActivity2) getActivity()).last_dashboard_id_send = mySendList
							.get(mySendList.size() - 1).dashboard_id;
				}

			}
			break;
		}
	}

	/**
	 * Called only from onResult after its getActivity check, since getString needs the fragment to
	 * be attached.
	 */
	protected void showEmptyBack() {

		String empty_text1 = getString(R.string.empty_mydoves_title);
		String empty_text2 = getString(R.string.empty_mydoves_subtitle);

		view.findViewById(R.id.timeline).setVisibility(View.GONE);
		view.findViewById(R.id.pull_refresh_list).setVisibility(View.GONE);
		view.findViewById(R.id.layout_timeline_empty).setVisibility(
				View.VISIBLE);
		((TextView) view.findViewById(R.id.layout_timeline_empty_text1))
				.setText(empty_text1);
		((TextView) view.findViewById(R.id.layout_timeline_empty_text2))
				.setText(empty_text2);

	}

	@Override
	public void onRefresh() {
		// A pull that starts at the top resets the cursor and reloads from the start; a pull from
		// further down asks for the page after the stored cursor.
		if (mPullList.getRefreshableView().getFirstVisiblePosition() == 0) {
			if (getActivity() != null) {
				((AboutDoveboxActivity2) getActivity()).last_dashboard_id_send = 0;
			}
			isUpRefresh = true;
			onLoadData(true);
		} else {
			isUpRefresh = false;
			onLoadData(false);
		}
	}
}
