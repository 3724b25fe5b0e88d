/*
 * Shows a fixed array of text labels, one per row, each with a right arrow except the fourth row.
 * Items have no objects, since getItem returns null and the id is the position. Callers therefore
 * work with positions and the label array.
 */
package com.l99.dovebox.business.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.android.lifangwang.R;

public class Operate2Adapter extends BaseAdapter
{

	/**
	 * Must not be null, since getCount reads its length.
	 */
	protected String[] mLabels;
	protected final LayoutInflater mInflater;
	protected Context mContext;

	public Operate2Adapter(Context context, String[] labels)
	{
		this.mLabels = labels;
		this.mContext = context;

		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces both labels and context before redrawing; the inflater stays the one made from the
	 * first context.
	 */
	public void notifyDataSetChanged(Context context, String[] mLabels)
	{
		this.mLabels = mLabels;
		this.mContext = context;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mLabels.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewholder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_operate2,
					null);
			viewholder = new ViewHolder();
			viewholder.label = (TextView) convertView
					.findViewById(R.id.third_label);
			convertView.setTag(viewholder);
		} else
		{
			viewholder = (ViewHolder) convertView.getTag();
		}
		// 第四项不显示箭头
		if (position == 3)
		{
			// Both branches set the drawables because a recycled row may carry the other state;
			// with fewer than four labels every row has the arrow.
			viewholder.label
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else
		{	
			
			viewholder.label
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow,
							0);
		}

		viewholder.label.setText(mLabels[position]);

		return convertView;
	}
	
	private class ViewHolder{
		TextView label;
	}
}
