/*
 * Plain BaseAdapter for the recent-contacts list. getView recycles rows through a ViewHolder kept
 * as the view's tag, then fills in the name, avatar, last-message preview, last contact time and
 * unread badge from one NYXUser. The member flag switches the rows into a mode where the preview
 * is hidden and the time is not written. The list is held by reference and swapped through
 * setData, so callers must call notifyDataSetChanged themselves. Avatar taps go to this adapter's
 * onClick, which reads the NYXUser from the image's tag and opens UserDomain.
 */
package com.l99.dovebox.business.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.widget.MarqueeTextView;
import com.l99.widget.WebLimitImageView;

import java.util.Date;
import java.util.List;

public class RecentContactsAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * This is shared with the caller rather than copied, and the index-based reads below assume it
	 * is non-null.
	 */
	private List<NYXUser> filteredData;
	/**
	 * When true, rows hide the message preview and skip writing the contact time.
	 */
	private boolean member;

	public RecentContactsAdapter(Context context, List<NYXUser> listData, boolean member) {
		this.context = DoveboxApp.getInstance();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.filteredData = listData;
		this.member = member;
	}

	/**
	 * Only the reference is swapped; no notifyDataSetChanged is issued here.
	 */
	public void setData(List<NYXUser> listData) {
		this.filteredData = listData;
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return filteredData.hashCode();
	}

	private static class ViewHolder {
		// 联系人姓名
		MarqueeTextView username;
		// 未读消息标记
		TextView tvUnreadTag;
		// 联系人头像
		WebLimitImageView userPhoto;
		// 最后一条记录的时间
		TextView lastContactTime;
		// 最后一条消息的内容
		MarqueeTextView userLongNo;

	}

	public static RecentContactsAdapter getInstane() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final NYXUser friendAccount = filteredData.get(position);
		ViewHolder viewHolder;
		View view;

		// A row is inflated only when no recycled view is offered; the holder caches the child
		// views so later binds skip findViewById.
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_recents, null);
			viewHolder = new ViewHolder();
			// userName
			viewHolder.username = (MarqueeTextView) view.findViewById(R.id.latest_contactname);

			// photo
			viewHolder.userPhoto = (WebLimitImageView) view.findViewById(R.id.latest_contactphoto);

			viewHolder.userLongNo = (MarqueeTextView) view.findViewById(R.id.contact_long_no);

			// contact time
			viewHolder.lastContactTime = (TextView) view.findViewById(R.id.last_contact_time);

			// setTag stores the holder object itself, so tvUnreadTag assigned after this line is
			// still reachable through the tag on reuse.
			view.setTag(viewHolder);
			// unread tag
			viewHolder.tvUnreadTag = (TextView) view.findViewById(R.id.tag_unread_indicate);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		if (friendAccount.photo_path != null || !"null".equals(friendAccount.photo_path)) {
			viewHolder.userPhoto.loadWebImage(DoveboxAvatar.avatar50(friendAccount.photo_path));
			// The user is kept on the image view's tag so that the single shared onClick can tell
			// which row was tapped.
			viewHolder.userPhoto.setTag(friendAccount);
			viewHolder.userPhoto.setOnClickListener(this);
		}
		// Organization entries get the text_orga string appended to the name.
		viewHolder.username.setText(friendAccount.orga ? (friendAccount.name + context.getResources().getString(
				R.string.text_orga)) : friendAccount.name);

		setMessageContent(friendAccount, viewHolder.userLongNo);

		// 设置最后联系时间
		long contactTime = (long) friendAccount.last_contact_time;
		Date todayDate = new Date(contactTime);
		if (!member) {
			// A zero time means no contact was recorded, and the time text is cleared.
			if (friendAccount.last_contact_time != 0) {
				viewHolder.lastContactTime.setText(ChatMessage.dateDIYFormat(todayDate) + " "
						+ String.format("%tR", contactTime));
			} else {
				if (position == 0 || (position > 0 && filteredData.get(position - 1).last_contact_time != 0))
					viewHolder.lastContactTime.setText("");
				else
					viewHolder.lastContactTime.setText("");
			}
		}
		setMessageUnreadCount(friendAccount, viewHolder.tvUnreadTag);
		return view;
	}

	/**
	 * The personal unread count wins. Otherwise un_read_count_org is shown only when above 2, and
	 * 2 is subtracted: 5 gives the badge "3", while 2 hides the badge.
	 */
	public void setMessageUnreadCount(NYXUser user, TextView tv) {
		if (user.un_read_count > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(user.un_read_count + "");
		} else if (user.un_read_count_org > 2) {
			tv.setVisibility(View.VISIBLE);
			tv.setText((user.un_read_count_org - 2) + "");
		} else {
			tv.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the text of the last entry in chatMessages, replacing an attachment marker with a
	 * bracketed localized label; for example "[lxattach_audio]" becomes "[" + text_add_audio +
	 * "]". Other text is shown as it is, and an empty message list shows an empty string.
	 */
	public void setMessageContent(NYXUser user, TextView tv) {
		if (null == user) {
			return;
		}

		String text = "";
		if (user.chatMessages.size() > 0) {
			if (user.account_type == 21) {
				text = ((ChatMessage)user.chatMessages.get(user.chatMessages.size() - 1)).getMsgText();
			} else {
				text = ((ChatMessage)user.chatMessages.get(user.chatMessages.size() - 1)).getMsgText();
			}

			if ("[lxattach_image]".equals(text)) {
				text = "[" + getString(R.string.text_add_image) + "]";
			} else if ("[lxattach_card]".equals(text)) {
				text = "[" + getString(R.string.text_add_card) + "]";
			} else if ("[lxattach_location]".equals(text)) {
				text = "[" + getString(R.string.text_add_location) + "]";
			} else if ("[lxattach_audio]".equals(text)) {
				text = "[" + getString(R.string.text_add_audio) + "]";
			} else if ("[lxattach_video]".equals(text)) {
				text = "[" + getString(R.string.text_add_video) + "]";
			} else if ("[lxattach_share]".equals(text)) {
				text = "[" + getString(R.string.text_add_share) + "]";
			}
		}
		// In member mode the preview becomes INVISIBLE, which keeps its space in the row; the text
		// is still set.
		if (member) {
			tv.setVisibility(View.INVISIBLE);
		}
		tv.setText(text);
	}

	private String getString(int textID) {
		return context.getResources().getString(textID);
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView carries the NYXUser, and context must be an Activity for the cast
		// to succeed.
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", (NYXUser) v.getTag());
		Start.start((Activity) context, UserDomain.class, bundle, com.l99.R.anim.slide_in_from_right,
				com.l99.R.anim.slide_out_to_left);
	}
}
