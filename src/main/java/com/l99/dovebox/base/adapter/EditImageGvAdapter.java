/*
 * Grid adapter for image-effect choices. Two parallel arrays hold, at the same index, a preview
 * drawable and its label string resource. getView fills each cell through a ViewHolder stored as
 * the view's tag.
 */
package com.l99.dovebox.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;

public class EditImageGvAdapter extends BaseAdapter{
	
	/**
	 * This array must keep the same length and order as name, because getCount uses name.length
	 * and getView indexes both arrays with the same position.
	 */
	private Integer [] imgs={
			R.drawable.after,
			R.drawable.colorintensity,
			R.drawable.contrast,
			R.drawable.fill_light,
			R.drawable.fish_eye,
			R.drawable.grain,
			R.drawable.grayscale,
			R.drawable.lomoish,
			R.drawable.posterize,
			R.drawable.sharpen,
			R.drawable.temperature
	};
	private Integer [] name={
			R.string.none,
			R.string.bw,
			R.string.contrast,
			R.string.filllight,
			R.string.fisheye,
			R.string.grain,
			R.string.grayscale,
			R.string.lomoish,
			R.string.posterize,
			R.string.sharpen,
			R.string.temperature
	};
	public EditImageGvAdapter(Context context) {
		mInflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return name.length;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the label's string resource id, not the label text.
		return name[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position,View view, ViewGroup parent) {
		
		ViewHolder holder;
		// A new cell is inflated and gets its holder attached once. A reused cell takes the holder
		// from its tag and skips the findViewById lookups.
		if (view == null) {
			view = mInflater.inflate(R.layout.editimage_gv_item, null);
			holder = new ViewHolder();
			holder.angel = (ImageView) view.findViewById(R.id.angel);
			holder.angel_name = (TextView) view.findViewById(R.id.angel_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.angel_name.setText(name[position]);
		holder.angel.setImageResource(imgs[position]);
		return view;
	}
	private class ViewHolder {
		public ImageView angel;
		public TextView angel_name;
	}
	public LayoutInflater mInflater;

}
