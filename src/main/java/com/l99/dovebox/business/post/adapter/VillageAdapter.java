/*
 * Lists villages with a name, an address, a category image and a click marker. Two separate
 * selections are kept. mSelectedPosition puts an icon beside one name, while the position-to-flag
 * map decides which rows show the map_item_click image. Neither selection refreshes the list on
 * its own.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.widget.WebLimitImageView;
import com.l99.wwere.httpclient.WwereUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VillageAdapter extends EasyBaseAdapter<IVillage> {

	public static class ViewHolder {
		public TextView name;
		public TextView address;
		public WebLimitImageView catImage;
		public ImageView imageView;
	}

	private int mSelectedPosition = -1;
	/**
	 * Keyed by position; a position missing from the map counts as not selected.
	 */
	private Map<Integer, Boolean> map = null;

	public VillageAdapter(Context context, List<IVillage> dataSet) {
		super(context, dataSet);
		initData(dataSet);
	}

	public void initData(List<IVillage> dataSet) {
		map = new HashMap<Integer, Boolean>();
		// Sized from mDataSet, giving every current position an entry of false.
		for (int i = 0; i < mDataSet.size(); i++) {
			map.put(i, false);
		}
	}

	// 得到该项是否被选中
	public boolean isSelected(int pos) {
		return map.get(pos) == null ? false : map.get(pos);
	}

	/**
	 * Clears every other position, so at most one row is marked; a pos outside 0 to size-1 leaves
	 * all rows cleared.
	 */
	public void setSelected(int pos) {
		for (int i = 0; i < mDataSet.size(); i++) {
			if (pos == i) {
				map.put(i, true);
			} else {
				map.put(i, false);
			}
		}
	}

	/**
	 * Changes only this one entry, and the other rows keep their state.
	 */
	public void celSelected(int pos) {
		map.put(pos, false);
	}

	public void setSelectedItem(int selectedItem) {
		this.mSelectedPosition = selectedItem;
	}

	public int getSelectedItem() {
		return mSelectedPosition;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		IVillage data = (IVillage) mDataSet.get(pos);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_village, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.catImage = (WebLimitImageView) convertView
					.findViewById(R.id.cat_image);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_click);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(data.getName());
		// Checked against pos on every bind, so a reused view drops an icon that was set for an
		// earlier row.
		if (mSelectedPosition == pos) {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.message_new, 0, 0, 0);
		} else {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// No load starts for an empty image name, so the view keeps whatever it showed before.
		if (!TextUtils.isEmpty(data.getCatImage())) {
			holder.catImage.loadWebImage(WwereUrl.urlVilligeCatLow(data
					.getCatImage()));
		}
		if(isSelected(pos)){
			holder.imageView.setImageResource(R.drawable.map_item_click);
		}else{
			holder.imageView.setImageBitmap(null);
		}
		holder.address.setText(data.getAddress());
		return convertView;
	}

}
