/*
 * Binds a list of NYXUser entries into rows from the item_org layout, each showing an avatar and
 * the name followed by the text_orga string. Tapping the avatar registers this adapter with
 * UserFull as a change listener for that user, then opens UserDomain with the user in a Bundle
 * under "user". When UserFull later reports a change through userInfoChanged, the matching row is
 * removed unless its relationship is 2, so the list follows what happened on the opened screen.
 */
package com.l99.dovebox.business.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.widget.MarqueeTextView;
import com.l99.widget.WebLimitImageView;

public class OrgAdapter extends ArrayAdapter<NYXUser> implements IUserChanged{

	public OrgAdapter(Activity context) {
		super(context);
	}

	/**
	 * 创建一个新的View
	 */
	@Override
	public View newView(Context context, final NYXUser data, ViewGroup parent, int type) {
		// The row is inflated with a null parent, so list layout params are not applied to its
		// root; data and type are ignored, so every row uses the same layout.
		return LayoutInflater.from(context).inflate(R.layout.item_org, null);
	}

	/**
	 * 当View需要被填充数据时调用
	 */
	@Override
	public void bindView(View view, int position, final NYXUser data) {
		if (data != null && (data.photo_path != null || !"null".equals(data.photo_path))) {
			((WebLimitImageView) view.findViewById(R.id.org_photo)).setImageResource(R.drawable.default_avatar);
			((WebLimitImageView) view.findViewById(R.id.org_photo)).loadWebImage(DoveboxAvatar.avatar50(data.photo_path));
			((WebLimitImageView) view.findViewById(R.id.org_photo)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Registration happens on click, just before the profile screen starts, so
					// changes made there reach userInfoChanged below.
					UserFull.addUserChangeListener(OrgAdapter.this, data);
					bundle.putSerializable("user", data);
					Start.start((Activity) mContext, UserDomain.class, bundle, com.l99.R.anim.slide_in_from_right,
							com.l99.R.anim.slide_out_to_left);
				}
			});
		}
		((MarqueeTextView) view.findViewById(R.id.org_name)).setText(data.name
				+ mContext.getResources().getString(R.string.text_orga));
	}

	@Override
	public void userInfoChanged(UserFull user) {
		// There is nothing to match without a user or with an empty list.
		if (null == user || null == mData || mData.isEmpty()) {
			return;
		}

		int count = mData.size();
		for (int i = 0; i < count; i++) {
			// Rows are matched by account_id and only the first match is handled; the break also
			// stops the loop from indexing past the end once a removal shrinks mData. Example:
			// with three rows and a match at index 1 whose relationship is 0, row 1 is removed and
			// the list redraws with two rows; with relationship 2 the row stays.
			if (mData.get(i) != null && ((NYXUser) mData.get(i)).account_id == user.account_id) {
				if (user.relationship != 2) {
					mData.remove(i);
					notifyDataSetChanged();
				}
				break;
			}
		}
	}
}
