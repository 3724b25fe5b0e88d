/*
 * Lists users as rows of avatar and name in the follow-row layout, reusing each row's views
 * through a holder stored in the row's tag.
 */
package com.l99.dovebox.business.friends.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.widget.WebLimitImageView;

import java.util.List;

/**
 * 
 * 活动的关注用户
 * 
 */
public class CurrentActivityFriendAdapter extends EasyBaseAdapter<NYXUser> implements View.OnClickListener
{

	public CurrentActivityFriendAdapter(Activity context,
			List<NYXUser> dataset) {
		super(context, dataset);
		mActivity = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The position indexes the inherited data list directly, so it must be below the list's
		// size.
		NYXUser user = mDataSet.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			// Inflated without a parent, and the holder is stored in the tag so later binds skip
			// the view lookups.
			convertView = mInflater.inflate(R.layout.item_follow,
					null);
			holder = new ViewHolder();
			holder.userPhoto = (WebLimitImageView) convertView
					.findViewById(R.id.avatar);
			holder.followName = (TextView) convertView.findViewById(R.id.followname);
			convertView.setTag(holder);

		} else
		{
			// A recycled view already carries its holder, so only the avatar and name are rebound
			// below.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both fields are set on every bind, so a recycled row never keeps the previous user's
		// data.
		holder.userPhoto.loadWebImage(DoveboxAvatar.avatar50(user.photo_path));
		holder.followName.setText(user.name);
		return convertView;
	}

	
	private class ViewHolder {

		private WebLimitImageView userPhoto;
		private TextView followName;
	}

	private Activity mActivity;
	@Override
	public void onClick(View v) {
	}
}
