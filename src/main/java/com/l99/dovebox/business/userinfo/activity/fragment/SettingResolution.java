/*
 * Lets the user choose between the two photo modes stored in DoveboxPhoto. The current choice is
 * shown with black text and a check mark, and the other choice is greyed out. Tapping either
 * button switches the setting only if it differs from the current one, repaints both buttons and
 * then always leaves the screen through onBackPressed. No requests are made, so
 * getApiResultHandler returns null.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxPhoto;

public class SettingResolution extends
		BaseFragment<Setting, DoveboxApp, Response> implements
		android.view.View.OnClickListener {
	private View root;
	private TextView normal_button;
	private TextView clear_button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.layout_setting_resolution, null);
		normal_button = (TextView) root.findViewById(R.id.normal_button);
		clear_button = (TextView) root.findViewById(R.id.clear_button);
		normal_button.setOnClickListener(this);
		clear_button.setOnClickListener(this);
		// PHOTO_COMMON marks clear_button as chosen; any other value marks normal_button.
		if (DoveboxPhoto.getPhoto() == DoveboxPhoto.Photo.PHOTO_COMMON) {
			clear_button.setTextColor(Color.BLACK);
			clear_button
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_checked, 0);
			normal_button.setTextColor(Color.GRAY);
			normal_button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			normal_button.setTextColor(Color.BLACK);
			normal_button.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_checked, 0);
			clear_button.setTextColor(Color.GRAY);
			clear_button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.normal_button:
			// Choosing normal while PHOTO_COMMON is set switches the setting to PHOTO_THUMBN; if
			// PHOTO_COMMON is not set, nothing changes.
			if (DoveboxPhoto.getPhoto() == DoveboxPhoto.Photo.PHOTO_COMMON) {
				DoveboxPhoto.setPhoto(DoveboxPhoto.Photo.PHOTO_THUMBN);
				clear_button.setTextColor(Color.GRAY);
				clear_button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				normal_button.setTextColor(Color.BLACK);
				normal_button
						.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.icon_checked, 0);
			}
			// Leaves the screen even when the choice was already selected.
			mActivity.onBackPressed();
			break;
		case R.id.clear_button:
			// Switches to PHOTO_COMMON only when the current value is PHOTO_THUMBN; otherwise only
			// the back navigation below happens.
			if (DoveboxPhoto.getPhoto() == DoveboxPhoto.Photo.PHOTO_THUMBN) {
				DoveboxPhoto.setPhoto(DoveboxPhoto.Photo.PHOTO_COMMON);
				clear_button.setTextColor(Color.BLACK);
				clear_button
						.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.icon_checked, 0);
				normal_button.setTextColor(Color.GRAY);
				normal_button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						0);
			}
			mActivity.onBackPressed();
			break;
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}
}
