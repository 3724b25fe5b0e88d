package com.l99.dovebox.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类：子类只写 newView（convertView 为空时建 item）和 bindView（填数据）。
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<T> mData;

	public ArrayAdapter(Context context) {
		mContext = context;
	}

	public ArrayList<T> getData() {
		return mData;
	}

	/** 替换数据并刷新 */
	public void updateData(ArrayList<T> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T data = getItem(position);
		if (convertView == null) {
			convertView = newView(mContext, data, parent, getItemViewType(position));
		}
		bindView(convertView, position, data);
		return convertView;
	}

	public abstract View newView(Context context, T data, ViewGroup parent, int type);

	public abstract void bindView(View view, int position, T data);
}
