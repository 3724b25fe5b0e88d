/*
 * Supplies rows for a PinDashboard list: newView creates a MediaListItem and bindView fills it.
 */
package com.l99.dovebox.business.media.pindashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.common.data.dao.PinDashboard;

public class MediaListAdapter extends ArrayAdapter<PinDashboard> {
	
	public MediaListAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(Context context, PinDashboard data, ViewGroup parent,int type) {
		MediaListItem view = new MediaListItem(context);
		return view;
	}

	@Override
	public void bindView(View view, int position, PinDashboard data) {
		// The cast relies on every row coming from newView; null items leave the row showing
		// whatever it showed before.
		if(data!= null)
		((MediaListItem)view).bindData(data);
	}

}
