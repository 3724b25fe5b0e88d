/*
 * Backs a list of operation rows, each an icon and a label, using up to four row layouts.
 * getItemViewType picks a layout from the position and the selection mode given at construction.
 * getView inflates or recycles a row and its holder for that layout, then fills it from the icon
 * list and label array at the same position. A count set through setRequestNum appears as a badge
 * on type 3 rows.
 */
package com.l99.dovebox.business.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.android.lifangwang.R;

import java.util.List;

public class OperateAdapter extends BaseAdapter {
	/**
	 * Read at the same positions as mDrawableLeftIDs, so it must be at least as long as that list.
	 */
	protected final String[] mLabels;
	/**
	 * Drives getCount, and a zero entry marks a row that is shown empty.
	 */
	protected final List<Integer> mDrawableLeftIDs;
	protected final Context mContext;
	/**
	 * Badge count for type 3 rows. A change shows only when rows are bound again, because this
	 * class does not notify the list.
	 */
	private int requestnum = 0;
	protected final LayoutInflater mInflater;
	/**
	 * Selection mode: type_selected_1 and type_selected_2 change some row types, and any other
	 * value keeps every row at type 0.
	 */
	private int mtype_selected;
	private static final int type0 = 0;
	private static final int type1 = 1;
	private static final int type2 = 2;
	private static final int type3 = 3;
	public static final int type_selected_1 = 1;
	public static final int type_selected_2 = 2;

	public OperateAdapter(Context context, String[] labels,
			List<Integer> draweLeftIDs, int type_seleted) {
		mLabels = labels;
		mDrawableLeftIDs = draweLeftIDs;
		mContext = context;
		mtype_selected=type_seleted;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setRequestNum(int num){
		requestnum=num;
	}

	@Override
	public int getCount() {
		return mDrawableLeftIDs.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder0 viewholder0 = null;
		ViewHolder1 viewholder1 = null;
		ViewHolder2 viewholder2 = null;
		ViewHolder3 viewholder3 = null;
		
		// The list hands back only a recycled view of the same view type, so the tag set here
		// matches the holder class read in the else branch.
		if (convertView == null) {
			switch(getItemViewType(position)){
			case type0:
				convertView = mInflater.inflate(R.layout.item_operate, null);
				viewholder0 = new ViewHolder0();
				viewholder0.label0 = (TextView) convertView.findViewById(R.id.label);
				convertView.setTag(viewholder0);
				break;
			case type1: 
				convertView = mInflater.inflate(R.layout.item_operate1, null);
				viewholder1 = new ViewHolder1();
				viewholder1.label1 = (TextView) convertView.findViewById(R.id.label1);
				convertView.setTag(viewholder1);
				break;
			case type2:
				convertView = mInflater.inflate(R.layout.item_operate22, null);
				viewholder2 = new ViewHolder2();
				viewholder2.label2 = (TextView) convertView.findViewById(R.id.label22);
				convertView.setTag(viewholder2);
				break;
			case type3:
				convertView = mInflater.inflate(R.layout.item_operate3, null);
				viewholder3 = new ViewHolder3();
				viewholder3.label3 = (TextView) convertView.findViewById(R.id.label3);
				viewholder3.icon3 = (TextView)convertView.findViewById(R.id.message_icon3);
				convertView.setTag(viewholder3);
			break;
			}
		} else {
			switch(getItemViewType(position)){
			case type0:
				viewholder0 = (ViewHolder0) convertView.getTag();
				break;
			case type1:
				viewholder1 = (ViewHolder1) convertView.getTag();
				break;
			case type2:
				viewholder2 = (ViewHolder2) convertView.getTag();
				break;
			case type3:
				viewholder3 = (ViewHolder3) convertView.getTag();
				break;
			}
			
		}
		
		switch(getItemViewType(position)){
		case type0:
			int resId = mDrawableLeftIDs.get(position);
			// Resource id 0 clears both icons and the text. Otherwise the row gets its icon on the
			// left and an arrow on the right, and three leading spaces put a gap after the icon.
			if (resId == 0) { 
				viewholder0.label0.setCompoundDrawables(null, null, null, null);
				viewholder0.label0.setText(null);
			} else {
				viewholder0.label0.setCompoundDrawablesWithIntrinsicBounds(resId, 0, R.drawable.icon_arrow, 0);
				viewholder0.label0.setText("   " + mLabels[position]);
			}
			break;
		case type1:
			int resId1 = mDrawableLeftIDs.get(position);
			if (resId1 == 0) { 
				viewholder1.label1.setCompoundDrawables(null, null, null, null);
				viewholder1.label1.setText(null);
			} else {
				viewholder1.label1.setCompoundDrawablesWithIntrinsicBounds(resId1, 0, 0, 0);
				viewholder1.label1.setText("   " + mLabels[position]);
			}
			break;
		case type2:
			int resId2 = mDrawableLeftIDs.get(position);
			if (resId2 == 0) { 
				viewholder2.label2.setCompoundDrawables(null, null, null, null);
				viewholder2.label2.setText(null);
			} else {
				viewholder2.label2.setCompoundDrawablesWithIntrinsicBounds(resId2, 0, 0, 0);
				viewholder2.label2.setText("   " + mLabels[position]);
			}
			break;
		case type3:
			int resId3 = mDrawableLeftIDs.get(position);
			if (resId3 == 0) { 
				viewholder3.label3.setCompoundDrawables(null, null, null, null);
				viewholder3.label3.setText(null);
			} else {
				viewholder3.label3.setCompoundDrawablesWithIntrinsicBounds(resId3, 0, 0, 0);
				viewholder3.label3.setText("   " + mLabels[position]);
				// The badge is made visible and filled in only for a non-zero count.
				if(requestnum!=0){
					viewholder3.icon3.setVisibility(View.VISIBLE);
					viewholder3.icon3.setText(String.valueOf(requestnum));
				}
			}
			break;
		}

		return convertView;
	}
	
	private class ViewHolder0 {
		TextView label0;
	}

	private class ViewHolder1 {
		TextView label1;
	}
	
	private class ViewHolder2 {
		TextView label2;
	}
     
	private class ViewHolder3 {
		TextView label3;
		TextView icon3;
	}

	@Override
	public int getItemViewType(int position) {
		// Mode 1 makes position 2 type 1. Mode 2 makes position 0 type 1 and position 1 type 2.
		// Every other row is type 0.
		int type=0;
		switch(mtype_selected){
		case type_selected_1:
			if(position==2){
				type=1;
			}
			break;
		case type_selected_2:
			if(position==0){
				type=1;
			}else if(position==1){
				type=2;
			}
			break;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must be larger than any type returned above, because the list uses the type as an index
		// into its recycle pools.
		return 4;
	}
}
