/*
 * List adapter that draws one row per notification. getView reuses rows through a ViewHolder and
 * fills in the actor's avatar, the time and an unread marker. It also sets a title made of the
 * actor's name plus the phrase from getNotifyContent, the optional text, and an optional image in
 * either the gif container or the static photo view. The adapter is the click listener for the
 * rows' views. getView stores the actor on the avatar and the notification on the gif container as
 * tags, and onClick reads them back to open the user's page or the photo viewer.
 */
package com.l99.dovebox.business.userinfo.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.business.dashboard.adapter.PhotosItemDashboard;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.userinfo.activity.NotificationActivity;
import com.l99.dovebox.common.data.dao.Notify;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.MediaFile;
import com.l99.support.Start;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends EasyBaseAdapter<Notify> implements View.OnClickListener{
	private NotificationActivity mActivity;
	public NotifyAdapter(NotificationActivity context, List<Notify> dataset) {
		super(context, dataset);
		mActivity = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_notification, null);
			convertView.setTag(holder);
			holder.avatar = (WebLimitImageView)convertView.findViewById(R.id.avatar);
			// Listeners are set once, when a row is created; what a click acts on comes from the
			// tags set on each bind.
			holder.avatar.setOnClickListener(this);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.icon_new = (ImageView)convertView.findViewById(R.id.icon_new);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.image = (PhotosItemDashboard)convertView.findViewById(R.id.image);
			holder.image.setOnClickListener(this);
			
			//gif 布局
			holder.gifRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.gif_image_father);
			holder.gifImage = (WebLimitImageView)convertView.findViewById(R.id.gif_image);
			
			holder.gifRelativeLayout.setOnClickListener(this);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Notify notify = mDataSet.get(position);
		
		// Reset first because a recycled row may still show the previous actor's picture; with no
		// actor the default stays.
		holder.avatar.setImageResource(R.drawable.default_avatar);
		if(notify.actor != null) {
			holder.avatar.setTag(notify.actor);
			holder.avatar.loadWebImage(DoveboxAvatar.avatar50(notify.actor.photo_path));			
		}
		holder.time.setText(Utils.getDateStringByUTC2(notify.create_time));
		if(notify.read_flag){
			// INVISIBLE rather than GONE keeps the marker's space, so read and unread rows keep
			// the same layout.
			holder.icon_new.setVisibility(View.INVISIBLE);
		}else{
			holder.icon_new.setVisibility(View.VISIBLE);
		}
		
		if(notify.actor != null) {
			holder.title.setText(notify.actor.name + getNotifyContent(notify));
		}
		// Each visibility is set in both branches because a recycled row keeps whatever the last
		// bind left.
		if(notify.text == null || notify.text.length() == 0){
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(notify.text);
		}
		if(notify.image == null || notify.image.length() == 0){
			holder.image.setVisibility(View.GONE);
			holder.gifRelativeLayout.setVisibility(View.GONE);
		}else{
			//判断是gif还是静态图片 动态/静态
			if(MediaFile.isGifFileType(notify.image)){
				// Gifs, judged by the image path, load into the separate container through the
				// dashboard URL; static images go to the photo view with a one-item list.
				holder.image.setVisibility(View.GONE);
				holder.gifRelativeLayout.setVisibility(View.VISIBLE);
				holder.gifImage.loadWebImage(PhotoAppend.appendDashboardUrl(notify.image));
				holder.gifRelativeLayout.setTag(notify);
			}else{
				//非gif图片显示
				holder.gifRelativeLayout.setVisibility(View.GONE);
				
				holder.image.setVisibility(View.VISIBLE);
				holder.image.loadPhoto(0, 0,  PhotoAppend.getTimeLinePhotoUrl(notify.image, 0, 0));
				ArrayList<String> photo = new ArrayList<String>();
				photo.add(notify.image);
				holder.image.setPhotosUrl(photo);
				holder.image.setTag(notify);
			}
			
		}
		return convertView;
	}

	/**
	 * Builds the phrase in three parts: an action chosen by status, then a kind of post, then the
	 * title. Status 0, 1, 11 and 12 use their matching strings, 10 uses notification_action_2, and
	 * any other status adds nothing. For example, status 1, type_id 20 and title "hello" give
	 * action_1, notification_user, type_20, then notification_title formatted with "hello".
	 */
	public String getNotifyContent(Notify notify){
		StringBuilder sb = new StringBuilder();
		
		switch (notify.status) {
		case 0:
			sb.append(mContext.getString(R.string.notification_action_0));
			break;
		case 1:
			sb.append(mContext.getString(R.string.notification_action_1));
			break;
		case 10:
			sb.append(mContext.getString(R.string.notification_action_2));
			break;
		case 11:
			sb.append(mContext.getString(R.string.notification_action_11));
			break;
		case 12:
			sb.append(mContext.getString(R.string.notification_action_12));
			break;
		}
		// type_id 400 marks an @ mention
		if(notify.type_id != 400) {
			sb.append(mContext.getString(R.string.notification_user));
			// type_id 0 and 1 share the same noun; other unlisted values add none.
			switch (notify.type_id) {
			case 0:
			case 1:
				sb.append(mContext.getString(R.string.notification_type_1));
				break;
			case 10:
				sb.append(mContext.getString(R.string.notification_type_10));
				break;
			case 20:
				sb.append(mContext.getString(R.string.notification_type_20));
				break;
			case 21:
				sb.append(mContext.getString(R.string.notification_type_21));
				break;
			}			
		} else {
			// For a mention the kind comes from dashboard_type instead, with no notification_user
			// before it.
			switch (notify.dashboard_type) { 
			case 10:
				sb.append(mContext.getString(R.string.notification_type_10));
				break;
			case 20:
				sb.append(mContext.getString(R.string.notification_type_20));
				break;
			case 21:
				sb.append(mContext.getString(R.string.notification_type_21));
				break;
			}
		}
		if(notify.type_id == 400) {
			if(notify.dashboard_type == 20 || notify.dashboard_type == 21) {
			} else if(notify.dashboard_type == 10){
			}
			// Titles of two characters or fewer are left out, here and in the branch below.
			if(notify.title != null && notify.title.length()>2)
				sb.append(mContext.getString(R.string.notification_title_at, notify.title));
			sb.append("@"+mContext.getString(R.string.notification_at));
		}else{
			if(notify.title != null && notify.title.length() > 2) {
				sb.append(mContext.getString(R.string.notification_title,notify.title));
			}
		}
		return sb.toString();
	} 
	
	class ViewHolder {
		WebLimitImageView avatar;
		TextView time;
		TextView title;
		ImageView icon_new;
		TextView content;
		PhotosItemDashboard image;
		
		RelativeLayout gifRelativeLayout;
		WebLimitImageView gifImage;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			// The tag is the actor stored in getView, handed to the user page.
			NYXUser user = (NYXUser)v.getTag();
			Bundle extras = new Bundle();
			extras.putSerializable("user", user);
			Start.start(mActivity,UserDomain.class, extras);
			
			mActivity.overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			break;
		case R.id.gif_image_father://打开gif图
			// The tag is the notification stored when its gif was bound.
			Notify notify = (Notify)v.getTag();
			ArrayList<String> photoes = new ArrayList<String>(1);
			photoes.add(notify.image);
			PhotoesViewer.start(mActivity, 0, 1, photoes, true);
			break;
		}
		
	}
}
