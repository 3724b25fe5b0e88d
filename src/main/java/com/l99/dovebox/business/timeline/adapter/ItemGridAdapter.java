/*
 * Supplies the thumbnail cells for the photo grid that MPTimeLineLayout builds. It turns each URL
 * string into a fixed 154-pixel square timeline photo item.
 */
package com.l99.dovebox.business.timeline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.l99.dovebox.base.adapter.AdaptiveLayoutAdapter;
import com.l99.dovebox.base.business.dashboard.adapter.PhotosItem;

public class ItemGridAdapter extends AdaptiveLayoutAdapter<String> {

	public ItemGridAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View newView(Context context, String data, ViewGroup parent,int type) {
		PhotosItemTimeLine photosItemTimeLine = new PhotosItemTimeLine(context);
		// 154 plus the grid's 6-pixel spacing gives the 160-pixel cell pitch that MPTimeLineLayout
		// uses when it counts rows and columns.
		photosItemTimeLine.setItemWidthHeight(154*1, 154);
		photosItemTimeLine.setPhotosBackGround(true);
		return photosItemTimeLine;
	}

	@Override
	public void bindView(View view, int position, String url) {
		((PhotosItem) view).loadPhoto(1, 1, url);
	}
}
