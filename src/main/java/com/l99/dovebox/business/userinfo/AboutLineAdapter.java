/*
 * Adapts Dashboard entries to list rows: newView inflates an AboutLineItem and finds its child
 * views once through initResource, and bindView fills a row from one entry.
 */
package com.l99.dovebox.business.userinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.common.data.dao.Dashboard;

public class AboutLineAdapter extends ArrayAdapter<Dashboard> {

	public AboutLineAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(Context context, Dashboard data, ViewGroup parent,
			int type) {
		AboutLineItem itemView = (AboutLineItem) LayoutInflater.from(context)
				.inflate(R.layout.item_dashboard_aboutline, null);
		itemView.initResource();
		return itemView;
	}

	@Override
	public void bindView(View view, int position, Dashboard data) {
		// A null entry is skipped, so a reused row keeps showing the entry it was last bound to.
		if (data != null) {
			((AboutLineItem) view).bindData(data);
		}
	}

}
