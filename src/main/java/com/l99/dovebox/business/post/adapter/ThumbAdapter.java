/*
 * Shows thumbnails of image paths through ThumbnailItem views. Whether a delete icon appears is
 * fixed when a view is created, so setImgDelete affects only views created afterwards. Whether a
 * path loads as a local file or as a web photo is read on every bind.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.l99.dovebox.base.adapter.ArrayAdapter;

public class ThumbAdapter extends ArrayAdapter<String> {
	private boolean mImg;
	private boolean mPhotoLocal = true;

	public ThumbAdapter(Context context) {
		super(context);
	}

	public void setPhotoLocal(boolean photoLocal) {
		this.mPhotoLocal = photoLocal;
	}

	public void setImgDelete(boolean img) {
		this.mImg = img;
	}

	@Override
	public View newView(Context context, String data, ViewGroup viewGroup,
			int layoutId) {
		ThumbnailItem view = new ThumbnailItem(context);
		view.initResource();
		if (mImg) {
			view.setImgDelete(View.VISIBLE);
		} else {
			view.setImgDelete(View.GONE);
		}
		return view;
	}

	@Override
	public void bindView(View v, final int pos, final String data) {
		ThumbnailItem view = (ThumbnailItem) v;
		view.rebind(data, mPhotoLocal);
	}

}
