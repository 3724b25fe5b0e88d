/*
 * Entry screen of the search activity: shows the search options from the list_search string array
 * in a plain ListView. Item clicks go straight to the hosting Search activity.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.friends.adapter.Operate2Adapter;
import com.l99.dovebox.business.userinfo.activity.Search;
import com.l99.dovebox.common.data.dto.Response;

/**
 * 发现搜索入口
 */
public class SearchMain extends BaseFragment<Search, DoveboxApp, Response> {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView listview = new ListView(mActivity);
		listview.setCacheColorHint(0);
		listview.setDividerHeight(3);
		listview.setDrawingCacheEnabled(true);
		listview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		listview.setSelector(R.drawable.list_noitem_selector);

		String[] data = getResources().getStringArray(R.array.list_search);
		Operate2Adapter mAdapter = new Operate2Adapter(mActivity, data);
		listview.setAdapter(mAdapter);
		// The Search activity itself is the item-click listener, so picking an option is handled
		// there, not here.
		listview.setOnItemClickListener(mActivity);

		return listview;
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// No handler is returned because this fragment sends no API requests.
		return null;
	}
}
