package com.l99.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a List; subclasses write only getView and may replace mDataSet.
 */
public abstract class EasyBaseAdapter<T> extends BaseAdapter {

	protected Context			mContext;
	protected List<T>			mDataSet;
	protected LayoutInflater	mInflater;

	public EasyBaseAdapter(Context context, List<T> dataSet) {
		mContext = context;
		mDataSet = dataSet;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataSet == null ? 0 : mDataSet.size();
	}

	@Override
	public T getItem(int position) {
		return mDataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
