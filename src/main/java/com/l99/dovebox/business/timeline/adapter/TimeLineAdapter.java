/*
 * Adapts a list of Dashboard entries to timeline rows. Each new row is inflated from
 * item_dashboard_timeline and prepared once by initResource, and binding passes the entry and this
 * adapter to the row.
 */
package com.l99.dovebox.business.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.common.data.dao.Dashboard;

public class TimeLineAdapter extends ArrayAdapter<Dashboard> {

	public TimeLineAdapter(Context context) {
		super(context);
		
	}

	@Override
	public View newView(Context context, Dashboard data, ViewGroup parent, int type) {
		TimeLineItem photosItem = (TimeLineItem) LayoutInflater.from(context)
				.inflate(R.layout.item_dashboard_timeline, null);
		photosItem.initResource();
		return photosItem;
	}

	@Override
	public void bindView(View view, int position, Dashboard data) {
		// Null entries are skipped, so a recycled row keeps its previous content.
		if (data != null)
			((TimeLineItem) view).bindData(data,this);
	}

}
