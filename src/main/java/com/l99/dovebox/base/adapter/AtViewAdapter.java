/*
 * Shows each NYXUser as an "@name" text chip inside an AtView, and stores the user as the chip's
 * tag. On every data change, the AdaptiveLayout is notified first, and then AtView.notifyView runs
 * through the AtView's message queue.
 */
package com.l99.dovebox.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.common.widget.AtView;
import com.l99.nyx.data.dto.NYXUser;

import java.util.ArrayList;

public class AtViewAdapter extends AdaptiveLayoutAdapter<NYXUser>{

	private AtView mAtView;
	
	public AtViewAdapter(Context context, ArrayList<NYXUser> data) {
		super(context, data);
	}
	
	public void setAtView(AtView atView) {
		mAtView = atView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mAtView != null) {
			// Posting defers notifyView until the current UI work is done, so it runs after the
			// synchronous layout notification above has returned.
			mAtView.post(new Runnable() {
				public void run() {
					mAtView.notifyView();
				}
			});
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused and a fresh chip is inflated on every call. Its height is 36
		// dp converted to pixels, e.g. 72 px at density 2.0.
		convertView = (TextView) mInflater.inflate(R.layout.selectat_textview, null);
		int size = (int) (36 * convertView.getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, size);
		convertView.setLayoutParams(params);
		((TextView) convertView).setText("@" + mData.get(position).name);
		convertView.setTag(mData.get(position));
		return convertView;
	}
}
