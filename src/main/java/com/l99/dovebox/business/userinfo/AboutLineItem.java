/*
 * Shows one Dashboard entry as a list row: a name line that can include the reply target, the
 * time, the cleaned title and content, the follow-up count, and optional reply text and image.
 * initResource must run after inflation and before bindData, because bindData writes into the
 * views it finds. Each bindData first resets the optional parts through initViewGone, so a reused
 * row does not keep the previous entry's reply text, image or count. A tap on the right-hand item
 * opens the entry's detail screen for some target types and shows a notice for the rest.
 */
package com.l99.dovebox.business.userinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.business.timeline.adapter.PhotosItemTimeLine;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.support.Start;
import com.l99.utils.Utils;

public class AboutLineItem extends LinearLayout implements View.OnClickListener {

	/** 用户名称 */
	private TextView mNameTv;

	/** 帖子的时间 */
	private TextView mTime;

	/** 帖子的标题 */
	private TextView mDoveTitle;

	/** 帖子的主要内容 */
	private TextView mDoveContent;

	/** 跟帖的数目 */
	private TextView mRepleyNumber;

	/** 回复图片的容器 */
	private FrameLayout mReplayFather;

	/**
	 * Reply text, made visible only when dialog_content is non-empty.
	 */
	private TextView mReplayView;

	/**
	 * Entry from the last bindData; onClick reads it, so a click needs a prior bind.
	 */
	private Dashboard mData;

	public AboutLineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AboutLineItem(Context context) {
		this(context, null);
	}

	public void initResource() {
		mNameTv = (TextView) findViewById(R.id.name_about);
		mTime = (TextView) findViewById(R.id.time_about);
		mDoveTitle = (TextView) findViewById(R.id.dove_title_about);
		mDoveContent = (TextView) findViewById(R.id.dove_content_about);
		mRepleyNumber = (TextView) findViewById(R.id.number_reply_about);
		mReplayFather = (FrameLayout) findViewById(R.id.replay_photo_father);
		mReplayView = (TextView) findViewById(R.id.replay_text_about);
		findViewById(R.id.timeline_right_item_about).setOnClickListener(this);
	}
	
	/**
	 * The boolean is ignored; this overload only forwards to bindData(Dashboard).
	 */
	public void bindData(Dashboard data , boolean b){
		bindData(data);
	}

	public void bindData(Dashboard dashboard) {
		
			
		if (dashboard != null) {
			mData = dashboard;
			initViewGone(dashboard);
			
			// dashboard.account must be non-null, because its name is read without a check.
			String where = dashboard.account.name;

			StringBuffer nameBuffer = new StringBuffer();
			String formatName = null;
			// The text is "<account name> <btn_reply> <reply name>". Without reply_account the
			// name view shows only the account name.
			if ((mData !=null) && (mData.reply_account != null)) {
				formatName = nameBuffer.append(where).append(" ")
						.append(getContext().getString(R.string.btn_reply))
						.append(" ").append(mData.reply_account.name)
						.toString();
				mNameTv.setText(formatName);
			} else {
				mNameTv.setText(where);
			}

			mTime.setText(Utils.formatToDoveBoxDate(getContext(),
					mData.dashboard_time));
			mDoveTitle.setText(DashboardPattern
					.clear(dashboard.dashboard_title));
			mDoveContent.setText(DashboardPattern.clear(dashboard.dashboard_content));

			// When dialog_content is empty, the view stays GONE, as initViewGone set it.
			if (!TextUtils.isEmpty(dashboard.dialog_content)) {
				mReplayView.setVisibility(View.VISIBLE);	
				mReplayView.setText(dashboard.dialog_content);
			}
			if (!TextUtils.isEmpty(mData.dialog_image)) {

				mReplayFather.setVisibility(View.VISIBLE);
				// Each bind creates a new photo view, so the frame must be emptied first, which
				// initViewGone does.
				PhotosItemTimeLine childItem = new PhotosItemTimeLine(
						getContext());
				childItem.setLayoutParams(dashboard);
				childItem.loadPhoto(
						0,
						0,
						PhotoAppend.getTimeLinePhotoUrl(mData.dialog_image,
								0, 0));
				mReplayFather.addView(childItem);
			}
			// Appending "" turns the count into text; setText with a bare int would be read as a
			// string resource id.
			mRepleyNumber.setText(dashboard.notes_num + "");

		}
	}

	/***
	 * (1)如果评论为空，则评论数目框不显示 (2)如果临时回复为空，则临时回复啊框不显示图片和文字
	 */
	private void initViewGone(Dashboard dashboard) {
		mReplayView.setVisibility(View.GONE);// (2)

		mReplayFather.setVisibility(View.GONE);// (2)
		// Removes the photo view added by the previous bind, or the frame would gain another one
		// on each reuse.
		mReplayFather.removeAllViews();
		if (dashboard.notes_num == 0) {// (1)
			mRepleyNumber.setVisibility(View.GONE);
		} else {
			mRepleyNumber.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeline_right_item_about:

			// Only these three targetType values open DashboardContent with the entry's
			// dashboard_id; any other value shows the other_notify toast.
			if (mData.targetType == 10
					|| mData.targetType == 20
					|| mData.targetType == 21) {

				Bundle extrass = new Bundle();
				extrass.putSerializable("dashboard_id", mData.dashboard_id);
				extrass.putSerializable("dashboard_type", 0);
				extrass.putSerializable("dashboard_data", 0);
				// The cast needs the row to be inflated with an Activity as its context.
				Start.start((Activity) getContext(), DashboardContent.class,
						extrass, com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);

			} else {
				Toast.makeText(getContext(), R.string.other_notify,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
