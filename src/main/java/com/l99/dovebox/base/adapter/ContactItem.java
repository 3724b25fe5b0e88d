/*
 * Builds one contact row with an avatar, a name, an optional letter header and an arrow. bindData
 * fills the row from the shared list at a given position, and shows the header only when this
 * row's initial differs from the previous row's. It also wires an avatar click that registers
 * mCallBack and the user with UserFull before opening the UserDomain page. The callback must be
 * set before that click happens, because it is read when the click fires.
 */
package com.l99.dovebox.base.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.util.GetPinyin;
import com.l99.dovebox.util.Utility;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;

public class ContactItem extends LinearLayout {

	private NYXUser mUser;
	private Activity mActivity;
	private WebLimitImageView mUserPhoto;
	private TextView mUsername;
	private ImageView mArraw;
	private TextView mAlpha;
	private IUserChanged mCallBack;

	public ContactItem(Activity context) {
		super(context);
		mActivity = context;
		initContactItem();
	}

	public void initContactItem() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_friendlist, null);
		mUserPhoto = (WebLimitImageView) view
				.findViewById(R.id.wimg_friendlist_avatar);
		mUsername = (TextView) view.findViewById(R.id.tv_friendlist_name);
		mArraw = (ImageView) view.findViewById(R.id.at_arrow);
		mAlpha = (TextView) view.findViewById(R.id.tv_friendlist_alpha);
		addView(view);
	}
	
	public void setUserChangedCallBack(IUserChanged callBack) {
		mCallBack = callBack;
	}

	public void bindData(final ArrayList<NYXUser> mData, final int position) {
		mUser = mData.get(position);
		/** 显示头像信息 */
		mUserPhoto.setImageResource(R.drawable.default_avatar);
		mUserPhoto.loadWebImage(DoveboxAvatar
				.avatar50(mData.get(position).photo_path));
		mUserPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mUser is read when the click happens, so the click always refers to the user
				// most recently bound to this row.
				UserFull.addUserChangeListener(mCallBack, mUser);
				Bundle b = new Bundle();
				b.putSerializable("user", mUser);
				Start.start(mActivity, UserDomain.class, b);
				mActivity.overridePendingTransition(com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
			}
		});

		mUsername.setText(mData.get(position).name);

		String currentStr;
		// The initial comes from name_pinyin when it is present, and otherwise from pinyin
		// computed from the trimmed name.
		if (TextUtils.isEmpty(mData.get(position).name_pinyin)) {
			currentStr = Utility.getAlpha(GetPinyin.getPingYin(
					mData.get(position).name.trim()));
		} else {
			currentStr = Utility
					.getAlpha(mData.get(position).name_pinyin);
		}
		String previewStr;
		// The first row is compared against a single space instead of a neighbouring row. For
		// initials A, A, B, row 0 shows A, row 1 hides its header and row 2 shows B.
		if (position - 1 >= 0) {
			if (TextUtils.isEmpty(mData.get(position - 1).name_pinyin)) {
				previewStr = Utility.getAlpha(GetPinyin.getPingYin(
						mData.get(position - 1).name.trim()));
			} else {
				previewStr = Utility.getAlpha(mData.get(position - 1).name_pinyin);
			}
		} else {
			previewStr = " ";
		}
		if (!previewStr.equals(currentStr)) {
			mAlpha.setVisibility(View.VISIBLE);
			mAlpha.setText(currentStr);
		} else {
			mAlpha.setVisibility(View.GONE);
		}
		// The arrow is toggled only when the host activity's class name ends in "SelectAt"; in any
		// other activity it keeps its inflated visibility.
		if (mActivity.getClass().getName().endsWith("SelectAt")) {
			if (mData.get(position).isFlag() == true) {
				mArraw.setVisibility(View.VISIBLE);
			} else {
				mArraw.setVisibility(View.GONE);
			}
		}
	}
}
