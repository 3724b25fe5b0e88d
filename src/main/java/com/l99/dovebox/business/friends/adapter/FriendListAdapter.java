/*
 * Lists friends with avatar and name, and shows a letter heading above a row when the first letter
 * of its name's pinyin differs from that of the row before. getAlpha turns that pinyin into one
 * upper-case letter or '#', so rows sorted by pinyin fall into lettered groups.
 */
package com.l99.dovebox.business.friends.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.util.GetPinyin;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.widget.WebLimitImageView;

import java.util.List;
import java.util.regex.Pattern;

public class FriendListAdapter extends EasyBaseAdapter<NYXUser> 
{

	public FriendListAdapter(Activity context,List<NYXUser> dataset) {
		super(context, dataset);
		mDataSet = dataset;
	}

	@Override
	public void notifyDataSetChanged() {
		// Only defers to the base redraw; the overload below also swaps the list.
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(List<NYXUser> friends) {
		mDataSet = friends;
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friendlist,
					null);
			holder = new ViewHolder();
			holder.userPhoto = (WebLimitImageView) convertView
					.findViewById(R.id.wimg_friendlist_avatar);
			holder.username = (TextView) convertView
					.findViewById(R.id.tv_friendlist_name);
			holder.alpha = (TextView) convertView
					.findViewById(R.id.tv_friendlist_alpha);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The heading choice reads the row above, so it depends on list order; unsorted data can
		// show the same letter heading more than once.
		NYXUser friend = mDataSet.get(position);
		holder.userPhoto.loadWebImage(DoveboxAvatar.avatar50(friend.photo_path));
		holder.username.setText(friend.name);

		String currentStr = getAlpha(GetPinyin.getPingYin(friend.name));
		String previewStr;
		if(position - 1 >= 0){
			previewStr = getAlpha(GetPinyin.getPingYin(mDataSet.get(position - 1).name));
		}else{
			// A space never equals getAlpha's output, which is '#' or one letter, so the first row
			// always gets a heading.
			previewStr = " ";
		}
		if(!previewStr.equals(currentStr)){
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		}else{
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 获取ListView正确的索引
	 */
	private String getAlpha(String str){
		// Examples: 'zhang san' gives 'Z', ' li' gives 'L' after trimming, and '3d' or an empty
		// string gives '#'.
		String sortStr;
		if(str == null){
			return "#";
		}
		if(str.trim().length() == 0){
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);//取得第一个字符
		// Matching one character against this pattern only tests for an ASCII letter; the pattern
		// is compiled again on every call.
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");//正则表达式
		if(pattern.matcher(c + "").matches()){
			sortStr = (c + "").toUpperCase();
		}else{
			sortStr = "#";
		}
		return sortStr; 
	}

	private class ViewHolder {

		private WebLimitImageView userPhoto;
		private TextView username;
		private TextView alpha;
	}
}
