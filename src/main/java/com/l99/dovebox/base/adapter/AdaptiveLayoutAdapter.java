/*
 * Lays out an ArrayList of items in an AdaptiveLayout rather than an AdapterView. newView and
 * bindView are empty here, so subclasses supply the views. notifyDataSetChanged forwards to the
 * layout given to setLayoutView, so setLayoutView must be called before any change notification.
 */
package com.l99.dovebox.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.dovebox.common.widget.AdaptiveLayout;

import java.util.ArrayList;

public class AdaptiveLayoutAdapter<T> extends ArrayAdapter<T> {
	
	private AdaptiveLayout mAdaptiveLayout;
	protected LayoutInflater mInflater;

	/**
	 * 初始化数据
	 * 
	 * @param context
	 * @param data
	 */

	public AdaptiveLayoutAdapter(Context context, ArrayList<T> data) {

		super(context);
		this.mData = data;
		this.mInflater = LayoutInflater.from(this.mContext);
	}
	
	/**
	 * 设置AdaptiveLayout
	 */
	public void setLayoutView(AdaptiveLayout mAtLayout) {
		mAdaptiveLayout = mAtLayout;
		
	}

	/**
	 * Returns 0 for both a null list and an empty list, so callers need no null check of their
	 * own.
	 */
	public int getItemCount() {
		if (mData != null && mData.size() > 0) {
			return mData.size();
		}
		return 0;
	}

	@Override
	public View newView(Context context, T data, ViewGroup parent, int position) {
		return null;
	}

	@Override
	public void bindView(View itemView, int position, T item) {

	}
	
	/**
	 * 替换数据
	 * 
	 * @param mData
	 */
	public void setData(ArrayList<T> mData) {
		// Only the list reference is replaced; call notifyDataSetChanged afterwards so the layout
		// is told about the new data.
		this.mData = mData;
	}

	/**
	 * 更新item的数据后，需要重新调用
	 */
	@Override
	public void notifyDataSetChanged() {
		mAdaptiveLayout.notifyDataSetChanged();
	}
}
