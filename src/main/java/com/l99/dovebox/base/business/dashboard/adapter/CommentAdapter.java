/*
 * List adapter that renders a dashboard's comment feed inside DashboardContent, one recycled
 * item_comment row per Comment. getView picks the row layout from c.status: 0 is a comment, 1 a
 * reply with the quoted original, 11 a reblog and 12 a like. Each branch resets the shared holder
 * views because rows are reused. Avatars carry their User as tag and the main image carries its
 * Comment, so one onClick and one onLongClick handler open the user's domain or a photo viewer
 * from those tags.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.support.Start;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends EasyBaseAdapter<Comment> implements
		View.OnClickListener, View.OnLongClickListener {

	private DashboardContent mActivity;

	public CommentAdapter(DashboardContent activity, List<Comment> dataset) {
		super(activity, dataset);
		this.mActivity = activity;
	}

	/**
	 * Swaps the base adapter's list reference for the given list rather than copying it, then
	 * redraws.
	 */
	public void notifyDataSetChanged(List<Comment> data) {
		mDataSet = data;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's subviews so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder {
		WebLimitImageView avatar;
		TextView username;
		TextView time;
		ImageView icon;
		WebLimitImageView image;
		TextView content;
		View root_reply;
		WebLimitImageView avatar_reply;
		TextView content_reply;
		WebLimitImageView image_reply;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment c = mDataSet.get(position);
		ViewHolder holder;
		// Listeners are attached once at inflation and read their data from the view tags that are
		// set on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

			holder.avatar = (WebLimitImageView) convertView
					.findViewById(R.id.avatar);
			holder.avatar.setOnClickListener(this);
			holder.username = (TextView) convertView
					.findViewById(R.id.username_com);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.image = (WebLimitImageView) convertView
					.findViewById(R.id.image);
			holder.image.setOnLongClickListener(this);
			holder.content = (TextView) convertView.findViewById(R.id.content);

			holder.root_reply = convertView.findViewById(R.id.root_reply);
			holder.avatar_reply = (WebLimitImageView) holder.root_reply
					.findViewById(R.id.avatar_reply);
			holder.avatar_reply.setOnClickListener(this);
			holder.content_reply = (TextView) holder.root_reply
					.findViewById(R.id.content_reply);
			holder.image_reply = (WebLimitImageView) holder.root_reply
					.findViewById(R.id.image_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 头像显示
		if (c.account.account_id == 0) {
			holder.avatar.setImageDrawable(null);
			holder.avatar.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.sharehead));
		} else {
			holder.avatar.setImageResource(R.drawable.default_avatar); // 保证网络图片切换到尽量复用的convertView中时，不显示上一个同类请求的缓存图片
			holder.avatar.loadWebImage(DoveboxAvatar.avatar50(c.account.photo_path));
		}
		// Read by onClick to decide which user's domain to open.
		holder.avatar.setTag(c.account);

		holder.time
				.setText(Utils.getDateStringByUTC2(c.create_time));
		// Statuses other than 0, 1, 11 and 12 reset none of the username, icon, content, image or
		// reply views, so a recycled row keeps the values of the comment it showed before.
		switch (c.status) {
		case 0: // 评论
			// The name uses the comment's own account_id, while the avatar above tests
			// c.account.account_id.
			if (c.account_id == 0) {
				// The last format argument is empty because a plain comment has no reply target.
				holder.username
						.setText(mActivity.getString(
								R.string.label_comment_reply,
								mActivity.getString(R.string.youke), ""));
			} else {
				holder.username.setText(mActivity.getString(
						R.string.label_comment_reply, c.account.name, ""));
			}

			holder.icon.setVisibility(View.VISIBLE); // 解决复用缓存时图标显示不正确的问题
			holder.icon.setImageResource(R.drawable.bg_reply);
			if (c.content == null) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
				// The cleaned text is written back into the Comment, so later binds clean
				// already-cleaned text.
				c.content = DashboardPattern.clear(c.content);
				holder.content.setText(c.content);
			}

			if (c.image == null) {
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.loadWebImage(c.image);
				holder.image.setTag(c);
			}

			// Hidden so that a recycled reply row does not leave its quoted block visible.
			holder.root_reply.setVisibility(View.GONE);
			break;
		// Requires replies_account to be non-null, since both its name and its avatar are used.
		case 1: // 回复
			if (c.account_id == 0) {
				holder.username.setText(mActivity.getString(
						R.string.label_comment_reply,
						mActivity.getString(R.string.youke),
						c.replies_account.name));

			} else {
				holder.username.setText(mActivity.getString(
						R.string.label_comment_reply, c.account.name,
						c.replies_account.name));
			}

			holder.icon.setVisibility(View.GONE); // never show
			if (c.content == null) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
				c.content = DashboardPattern.clear(c.content);
				holder.content.setText(c.content);
			}
			if (c.image == null) {
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.loadWebImage(c.image);
				holder.image.setTag(c);
			}

			// Shows the reply target's avatar, and shows the cited content and cited image only
			// when each is present.
			holder.root_reply.setVisibility(View.VISIBLE);
			holder.avatar_reply.loadWebImage(DoveboxAvatar.avatar50(c.replies_account.photo_path));
			holder.avatar_reply.setTag(c.replies_account);

			if (c.cited_content == null) { // 为你之前留言内容
				holder.content_reply.setVisibility(View.GONE);
			} else {
				holder.content_reply.setVisibility(View.VISIBLE);
				c.cited_content = DashboardPattern.clear(c.cited_content);
				holder.content_reply.setText(c.cited_content);
			}
			if (c.cited_image == null) {
				holder.image_reply.setVisibility(View.GONE);
			} else {
				holder.image_reply.setVisibility(View.VISIBLE);
				holder.image_reply.loadWebImage(c.cited_image);
				holder.image_reply.setTag(c);
			}
			break;
		case 11: // 转采
			reblog(c, holder);
			break;
		case 12: // 点赞
			like(c, holder);
			break;
		}
		return convertView;
	}

	/**
	 * Binds a reblog like a plain comment, except that it uses label_comment_reblog with
	 * replies_account's name and the bg_redove icon.
	 */
	private void reblog(Comment c, ViewHolder holder) {
		if (c.account_id == 0) {
			holder.username.setText(mActivity.getString(
					R.string.label_comment_reblog,
					mActivity.getString(R.string.youke),
					c.replies_account.name));

		} else {
			holder.username.setText(mActivity.getString(
					R.string.label_comment_reblog, c.account.name,
					c.replies_account.name));
		}
		holder.icon.setVisibility(View.VISIBLE); // 解决复用缓存时图标显示不正确的问题
		holder.icon.setImageResource(R.drawable.bg_redove);
		if (c.content == null) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			c.content = DashboardPattern.clear(c.content);
			holder.content.setText(c.content);
		}

		if (c.image == null) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.loadWebImage(c.image);
			holder.image.setTag(c);
		}

		holder.root_reply.setVisibility(View.GONE);
	}

	/**
	 * A like row shows only the name and the bg_pin icon; content, image and reply block are all
	 * hidden.
	 */
	private void like(Comment c, ViewHolder holder) {
		if (c.account_id == 0) {
			holder.username.setText(mActivity.getString(
					R.string.label_comment_like,
					mActivity.getString(R.string.youke)));

		} else {
			holder.username.setText(mActivity.getString(
					R.string.label_comment_like, c.account.name));
		}
		holder.icon.setVisibility(View.VISIBLE); // 解决复用缓存时图标显示不正确的问题
		holder.icon.setImageResource(R.drawable.bg_pin);
		holder.content.setVisibility(View.GONE);

		holder.image.setVisibility(View.GONE);

		holder.root_reply.setVisibility(View.GONE);
	}

	/**
	 * Opens UserDomain with the User serialized under "user", sliding in from the right.
	 */
	private void forwordUserDomain(User u) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", u);
		Start.start(mActivity, UserDomain.class, bundle);
		mActivity.overridePendingTransition(com.l99.R.anim.slide_in_from_right,
				com.l99.R.anim.slide_out_to_left);
	}

	@Override
	public void onClick(View v) {
		// Both avatar views share this handler, and their tag is the User set in getView. A user
		// with account_id 0 is not opened.
		switch (v.getId()) {
		case R.id.avatar:
		case R.id.avatar_reply:
			User u = (User) v.getTag();
			if (u.account_id != 0)
				forwordUserDomain(u);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean rtn = true;
		switch (v.getId()) {
		case R.id.image:
			Comment comment = (Comment) v.getTag();
			if (comment.account.account_id != 0) {
				ArrayList<String> photoes = new ArrayList<String>(1);
				photoes.add(comment.image);
				PhotoesViewer.start(mActivity, 0, 1, photoes, true);
			}
			break;
		default:
			rtn = false;
		}
		return rtn;
	}

}
