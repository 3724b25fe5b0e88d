/*
 * Lists incoming friend requests with avatar, name, and add and delete buttons. The add and delete
 * buttons carry the request's user in their tags and report to a listener passed in. The avatar
 * carries the row position and opens that user's profile through this class's own onClick.
 * setPosition names one row whose buttons are hidden, with -1 hiding none.
 */
package com.l99.dovebox.business.friends.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.widget.WebLimitImageView;

import java.util.List;

public class FriendRequestsAdapter extends EasyBaseAdapter<NYXUser> implements View.OnClickListener {
	private Activity activity;
	private View.OnClickListener mListener;
	/**
	 * Row whose add and delete buttons are invisible; -1 matches no row.
	 */
	private int mPosition = -1;

	public FriendRequestsAdapter(Activity context, List<NYXUser> friends, View.OnClickListener listener) {
		super(context, friends);
		activity = context;
		mListener = listener;
	}

	/**
	 * Does not redraw; the change shows when rows are next bound.
	 */
	public void setPosition(int postion) {
		mPosition = postion;
	}

	public void notifyDataSetChanged(List<NYXUser> datas) {
		// Replaces the list and redraws; mPosition is kept, so the hidden row stays at the same
		// index.
		this.mDataSet = datas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NYXUser friend = mDataSet.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friendrequests, null);
			holder = new ViewHolder();
			holder.userPhoto = (WebLimitImageView) convertView.findViewById(R.id.wimg_friendrequests_avatar);
			holder.username = (TextView) convertView.findViewById(R.id.tv_friendrequests_name);
			holder.icon_delete = (TextView) convertView.findViewById(R.id.tv_friendrequests_delete);
			holder.icon_delete.setOnClickListener(mListener);
			holder.icon_add = (TextView) convertView.findViewById(R.id.tv_friendrequests_add);
			holder.icon_add.setOnClickListener(mListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.userPhoto.loadWebImage(DoveboxAvatar.avatar50(friend.photo_path));
		holder.userPhoto.setTag(position);
		holder.userPhoto.setOnClickListener(this);
		holder.username.setText(friend.name);
		// Listeners are set again on every bind, as well as at inflation, so they always match
		// mListener.
		holder.icon_add.setOnClickListener(mListener);
		holder.icon_delete.setOnClickListener(mListener);
		holder.icon_add.setTag(friend);
		holder.icon_delete.setTag(friend);
		if (mPosition == position) {
			// INVISIBLE keeps the buttons' space, so the row layout doesn't shift.
			holder.icon_add.setVisibility(View.INVISIBLE);
			holder.icon_delete.setVisibility(View.INVISIBLE);
		} else {
			holder.icon_add.setVisibility(View.VISIBLE);
			holder.icon_delete.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private WebLimitImageView userPhoto;
		private TextView username;
		private TextView icon_delete;
		private TextView icon_add;
	}

	@Override
	public void onClick(View v) {
		// Reads the position tag set on the avatar in getView; this local hides the field of the
		// same name.
		int mPosition = (Integer) v.getTag();
		NYXUser nyxUser = mDataSet.get(mPosition);
		Bundle extras = new Bundle();
		// The user reaches UserDomain serialized under the key 'user'.
		extras.putSerializable("user", nyxUser);
		Start.start(this.activity, UserDomain.class, extras);
		// Plays slide animations as the profile screen opens.
		activity.overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}
}
