/*
 * Shows media types as clickable text cells: a blank white cell for id -1, a tinted background for
 * selected types and a plain background for the rest. The constructor builds one tinted drawable
 * per item up front from a single shared resource bitmap. setBackgroundDrawables falls back to the
 * item's own color, or to gray, when no drawable is available. Changing mFlag switches the text
 * coloring and refreshes the list.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.common.data.dao.PinMediaType;

import java.util.List;

public class PinMediaTypeAdapter extends EasyBaseAdapter<PinMediaType> {
	private View.OnClickListener mListener;
	/**
	 * Indexed like the data set; an entry stays null for an item without a color, and the array
	 * stays null if the constructor failed before allocating it.
	 */
	private Drawable[] mDrawables;
	private boolean mFlag = false;

	public PinMediaTypeAdapter(Context context, List<PinMediaType> dataSet,
			View.OnClickListener listener) {
		super(context, dataSet);
		mListener = listener;
		try{
			int size = dataSet.size();
			mDrawables = new Drawable[size];
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.bg_media_selected);
			for(int i=0;i<size;i++){
				if(dataSet.get(i).media_type_color != null){
					Drawable drawable =  new BitmapDrawable(context.getResources(), bitmap);
					// SRC_ATOP paints the parsed color over the bitmap's opaque pixels, which
					// tints the shared shape for each type.
					drawable.setColorFilter(Color.parseColor(dataSet.get(i).media_type_color), PorterDuff.Mode.SRC_ATOP);
					mDrawables[i] = drawable;
				}
			}
		}catch (OutOfMemoryError e){
			
		}catch (Exception e){

		}
	}
	
	public void setBackgroundDrawables(View convertView, int position){
		// The position must fall within the array; a null entry is passed through unchanged.
		if(mDrawables != null && mDrawables.length > position){
			convertView.setBackgroundDrawable(mDrawables[position]);
		} else if (mDataSet != null && mDataSet.size() > position) {
			convertView.setBackgroundColor(Color.parseColor(mDataSet.get(position).media_type_color));
		}else{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		}
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		PinMediaType mediaType = mDataSet.get(pos);
		TextView mediaName = null;
		if (convertView == null) {
			mediaName = (TextView) mInflater.inflate(
					R.layout.item_pinmediatype, null);
			// The listener is attached only when a view is inflated, and the tag set below tells
			// it which item a reused cell now holds.
			mediaName.setOnClickListener(mListener);
		} else {
			mediaName = (TextView) convertView;
		}

		switch (mediaType.media_type_id) {
		case -1:
			mediaName.setBackgroundColor(Color.WHITE);
			mediaName.setText(null);
			break;
		/**
		 * 判断是否选中 根据位置设置背景
		 */
		default:
			if (mediaType.isSelected()) {
				setBackgroundDrawables(mediaName, pos);
			} else {
				mediaName
						.setBackgroundResource(R.drawable.bg_media_not_selected);
			}

			// 默认颜色
			if (!mFlag) {
				mediaName.setTextColor(Color.BLACK);
				// 选中的改变颜色
			} else if (mFlag) {
				// When mFlag is true, only unselected items are greyed, and selected ones keep
				// whatever text color the view already had.
				if (!mediaType.isSelected()) {
					mediaName.setTextColor(Color.GRAY);
				}

			}
			mediaName.setText(mediaType.media_type_name);
			break;
		}
		// 签名一个tag对象
		mediaName.setTag(mediaType);
		return mediaName;
	}

	public boolean ismFlag() {
		return mFlag;
	}

	public void setmFlag(boolean mFlag) {
		this.mFlag = mFlag;
		// 通知刷新adapter
		notifyDataSetChanged();
	}

}
