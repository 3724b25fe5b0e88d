/*
 * Renders one Comment as a list row, showing an avatar, a time, a name line, text, an image and an
 * optional quoted block. initView must run first, once the child views exist, to look them up by
 * id and attach the click listener to both avatars. bindData then stores the comment and calls
 * isReply, which fills the avatar and time and picks one of four renderings by comment.status.
 * Each rendering sets the icon and the name line from format string resources, and all but like()
 * pass the content and image through isNull. Avatars carry a User as their tag, and onClick reads
 * that tag to open UserDomain or show a toast.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.support.Start;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;

public class CommentItem extends LinearLayout implements View.OnClickListener {

	/**
	 * Set by bindData and read by every rendering method; it keeps the last non-null comment
	 * bound.
	 */
	private Comment mComment;
	private ImageView mCommentRepliesIcon;
	/**
	 * Rebuilt as a new one-element list each time isNull gets an image path, then handed to
	 * mCommentRepliesImage as its thumbnails.
	 */
	private ArrayList<String> mPhotoUrl;

	// 回复和评论的头像昵称
	private WebLimitImageView mCommentRepliesAvotor;
	private TextView mCommentRepliesName1;
	private TextView mCommentRepliesTime;
	private TextView mCommentRepliesContent;

	private PhotosItemDashboard mCommentRepliesImage;
	/**
	 * The mCommentTwoReplies views make up the quoted block; only reComment makes the layout
	 * visible, and every other rendering hides it.
	 */
	private RelativeLayout mCommentTwoRepliesLayout;
	private WebLimitImageView mCommentTwoRepliesAvator;
	private TextView mCommentTwoRepliesReply;
	private WebLimitImageView mCommentTwoRepliesImg;

	public CommentItem(Context context) {
		this(context, null);
	}

	public CommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run after the children are in place and before bindData, or every field stays null and
	 * binding throws. Both avatars send clicks to onClick, which tells them apart by view id.
	 */
	public void initView() {
		mCommentRepliesAvotor = (WebLimitImageView) findViewById(R.id.comment_replies_avotor);
		mCommentRepliesName1 = (TextView) findViewById(R.id.comment_replies_name1);
		mCommentRepliesTime = (TextView) findViewById(R.id.comment_replies_time);
		mCommentRepliesContent = (TextView) findViewById(R.id.comment_replies_content);
		mCommentRepliesIcon = (ImageView) findViewById(R.id.comment_replies_icon);
		mCommentRepliesImage = (PhotosItemDashboard) findViewById(R.id.comment_replies_image);

		mCommentTwoRepliesLayout = (RelativeLayout) findViewById(R.id.comment_two_replies_layout);
		mCommentTwoRepliesAvator = (WebLimitImageView) findViewById(R.id.comment_two_replies_avator);
		mCommentTwoRepliesReply = (TextView) findViewById(R.id.comment_two_replies_reply);
		mCommentTwoRepliesImg = (WebLimitImageView) findViewById(R.id.comment_two_replies_img);

		mCommentRepliesAvotor.setOnClickListener(this);
		mCommentTwoRepliesAvator.setOnClickListener(this);
	}

	/**
	 * A null comment returns at once and leaves the row showing whatever was bound before. The
	 * adapter argument is not read here.
	 */
	public void bindData(Comment comment, CommentAdapter2 adapter) {
		if (comment == null) {
			return;
		}
		mComment = comment;

		isReply();

	}

	/**
	 * Status values other than 12, 11, 0 and 1 update only the avatar and time, so the other views
	 * keep their state from the previous binding.
	 */
	private void isReply() {
		if (mComment.account.account_id == 0) {
			mCommentRepliesAvotor.setImageDrawable(getContext().getResources().getDrawable(R.drawable.sharehead));
		} else {
			// The placeholder is set first, so it shows until loadWebImage replaces it with the
			// 50-size avatar.
			mCommentRepliesAvotor.setImageResource(R.drawable.default_avatar);
			mCommentRepliesAvotor.loadWebImage(DoveboxAvatar.avatar50(mComment.account.photo_path));
		}

		// onClick reads this tag back to decide between opening the profile and showing the
		// no_youke toast.
		mCommentRepliesAvotor.setTag(mComment.account);

		mCommentRepliesTime.setText(Utils.getDateStringByUTC2(mComment.create_time));
		if (mComment.status == 12) {
			like();
		} else if (mComment.status == 11) {
			reblog();
		} else if (mComment.status == 0) {
			reply();
		} else if (mComment.status == 1) {
			reComment();
		}
	}

	/**
	 * Shows only the bg_pin icon and the name line and hides the content, the image and the quoted
	 * block. When the comment's account_id is 0 the name argument is the youke string; otherwise
	 * it is the account name.
	 */
	private void like() {
		mCommentRepliesIcon.setVisibility(View.VISIBLE);
		mCommentRepliesContent.setVisibility(View.GONE);
		mCommentRepliesImage.setVisibility(View.GONE);
		mCommentTwoRepliesLayout.setVisibility(View.GONE);
		mCommentRepliesIcon.setImageResource(R.drawable.bg_pin);
		if (mComment.account_id == 0) {
			mCommentRepliesName1.setText(getContext().getString(R.string.label_comment_like, getContext().getString(R.string.youke)));
		} else {
			mCommentRepliesName1.setText(getContext().getString(R.string.label_comment_like, mComment.account.name));
		}
	}

	/**
	 * A null content hides the text view; any non-null content, even an empty one, is cleaned by
	 * DashboardPattern.clear, parsed as HTML and shown. A non-null image path is shown as one
	 * thumbnail built with appendDashboardUrl, and the raw path goes to loadPhoto with a size of 1
	 * by 1.
	 */
	private void isNull(String content, String imgPath) {
		if (content != null) {
			mCommentRepliesContent.setVisibility(View.VISIBLE);
			Spanned text = Html.fromHtml(DashboardPattern.clear(content));
			mCommentRepliesContent.setText(text);
		} else {
			mCommentRepliesContent.setVisibility(View.GONE);
		}

		if (imgPath != null) {
			mPhotoUrl = new ArrayList<>();
			mCommentRepliesImage.setVisibility(View.VISIBLE);
			// The view is reset before the new thumbnail list is set, so nothing from an earlier
			// binding stays in it.
			mCommentRepliesImage.resetView();
			mPhotoUrl.add(PhotoAppend.appendDashboardUrl(imgPath));
			mCommentRepliesImage.setThumbnails(mPhotoUrl);
			mCommentRepliesImage.loadPhoto(1, 1, imgPath);
			mCommentRepliesImage.setTag(mComment);
		} else {
			mCommentRepliesImage.setVisibility(View.GONE);
		}
	}

	/**
	 * The name line is set only when replies_account is present. Example: account_id 0 and a
	 * replies_account named B format label_comment_reblog with the youke string and B. Without a
	 * replies_account the name line keeps its old text.
	 */
	private void reblog() {
		mCommentRepliesIcon.setVisibility(View.VISIBLE);
		mCommentRepliesIcon.setImageResource(R.drawable.bg_redove);
		mCommentTwoRepliesLayout.setVisibility(View.GONE);
		if (mComment.account_id == 0 && mComment.replies_account != null) {
			mCommentRepliesName1.setText(getContext().getString(R.string.label_comment_reblog, getContext().getString(R.string.youke), mComment.replies_account.name));
		} else {
			if (mComment.account != null && mComment.replies_account != null) {
				mCommentRepliesName1.setText(getContext().getString(R.string.label_comment_reblog, mComment.account.name, mComment.replies_account.name));
			}
		}
		isNull(mComment.content, mComment.image);
	}

	/**
	 * The second format argument is always an empty string, because a plain reply names no target
	 * account.
	 */
	private void reply() {
		mCommentRepliesIcon.setVisibility(View.VISIBLE);
		mCommentRepliesIcon.setImageResource(R.drawable.bg_reply);
		mCommentTwoRepliesLayout.setVisibility(View.GONE);
		if (mComment.account_id == 0) {
			mCommentRepliesName1.setText(getContext().getString(R.string.label_comment_reply, getContext().getString(R.string.youke), ""));
		} else {
			mCommentRepliesName1.setText(getContext().getString(R.string.label_comment_reply, mComment.account.name, ""));
		}
		isNull(mComment.content, mComment.image);
	}

	/**
	 * The icon is hidden and the quoted block is shown. The name line follows the same rules as
	 * reblog but uses label_comment_reply.
	 */
	private void reComment() {
		mCommentRepliesIcon.setVisibility(View.GONE);
		mCommentTwoRepliesLayout.setVisibility(View.VISIBLE);
		if (mComment.account_id == 0 && mComment.replies_account != null) {
			mCommentRepliesName1.setText(getContext().getString(R.string.label_comment_reply, getContext().getString(R.string.youke), mComment.replies_account.name));
		} else {
			if (mComment.account != null && mComment.replies_account != null) {
				mCommentRepliesName1.setText(getContext().getString(R.string.label_comment_reply, mComment.account.name, mComment.replies_account.name));
			}
		}
		mCommentTwoRepliesAvator.setImageResource(R.drawable.default_avatar);
		// The second avatar is loaded and tagged only when replies_account exists; otherwise it
		// shows the placeholder.
		if (mComment.replies_account != null) {
			mCommentTwoRepliesAvator.loadWebImage(DoveboxAvatar.avatar50(mComment.replies_account.photo_path));
			mCommentTwoRepliesAvator.setTag(mComment.replies_account);
		}

		isNull(mComment.content, mComment.image);

		if (mComment.cited_content != null) {
			mCommentTwoRepliesReply.setVisibility(View.VISIBLE);
			// The cleaned text is written back into the Comment itself, so binding the same object
			// again cleans text that has already been cleaned.
			mComment.cited_content = DashboardPattern.clear(mComment.cited_content);
			Spanned text = Html.fromHtml(mComment.cited_content);
			mCommentTwoRepliesReply.setText(text);
		} else {
			mCommentTwoRepliesReply.setVisibility(View.GONE);
		}

		if (mComment.cited_image != null) {
			mCommentTwoRepliesImg.setVisibility(View.VISIBLE);
			// The quoted image URL is loaded as given, without the appendDashboardUrl step used
			// for the main image.
			mCommentTwoRepliesImg.loadWebImage(mComment.cited_image);
			mCommentTwoRepliesImg.setTag(mComment);
		} else {
			mCommentTwoRepliesImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes the user under the key "user" and then applies a slide transition. Both steps cast
	 * the context to DashboardContent, so the view must be hosted by that activity or a
	 * ClassCastException is thrown.
	 */
	private void forwordUserDomain(User user) {
		Bundle data = new Bundle();
		data.putSerializable("user", user);
		Start.start((DashboardContent) getContext(), UserDomain.class, data);
		((DashboardContent) getContext()).overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}

	@Override
	public void onClick(View v) {

		// In both cases an account_id of 0 shows the no_youke toast instead of opening a profile.
		// Only the second avatar checks for a null tag, which happens when no replies_account was
		// bound.
		switch (v.getId()) {
		case R.id.comment_replies_avotor:
			User user = (User) v.getTag();
			if (user.account_id != 0) {
				forwordUserDomain(user);
			} else {
				Toast.makeText(getContext(), R.string.no_youke, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.comment_two_replies_avator:
			User users = (User) v.getTag();
			if (users == null) {
				break;
			}
			if (users.account_id != 0) {
				forwordUserDomain(users);
			} else {
				Toast.makeText(getContext(), R.string.no_youke, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
