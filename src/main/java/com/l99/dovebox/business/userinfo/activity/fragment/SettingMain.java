/*
 * Fills the main settings screen from the current user held by the app: avatar, name, number and
 * cache size. Every clickable row is wired to the host Setting activity, so this fragment handles
 * no clicks itself. It refreshes the name in userInfoChanged, and the public showCacheSize
 * refreshes the cache label. getApiResultHandler returns null because no requests are sent from
 * here.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.utils.LocalCache;
import com.l99.widget.WebLimitImageView;

import java.math.BigDecimal;

/**
 * 设置的主体 Fragment
 */
public class SettingMain extends BaseFragment<Setting, DoveboxApp, Response> implements IUserChanged {
	private TextView mName;
	private TextView mLong;
	private TextView mItemname;
	private TextView mExit;
	private WebLimitImageView webImage;
	private View content_root;
	public TextView mCacheSize;
	private float mSize = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		content_root = inflater.inflate(R.layout.layout_setting, null);
		initView();
		return content_root;
	}
	
	/**
	 * Needs mApp.getUser_2() to be non-null when the view is created, since its fields are read
	 * directly.
	 */
	private void initView() {
		webImage = (WebLimitImageView) content_root.findViewById(R.id.avatar);
		// The default avatar is set before loadWebImage, so an image shows before the web image
		// has loaded.
		webImage.setImageResource(R.drawable.default_avatar);
		webImage.loadWebImage(DoveboxAvatar.avatar50(mApp.getUser_2().photo_path));
		
		mName = (TextView) content_root.findViewById(R.id.name);
		mName.setText(mApp.getUser_2().name);
		
		mLong = (TextView) content_root.findViewById(R.id.longno);
		mLong.setText(String.valueOf(mApp.getUser_2().long_no));
		
		mItemname = (TextView) content_root.findViewById(R.id.item_name);
		mItemname.setText(getString(getActivity(), R.string.label_name_setting,
				mApp.getUser_2().name));
		
		mExit = (TextView) content_root.findViewById(R.id.exit);
		mExit.setOnClickListener(mActivity);
		
		content_root.findViewById(R.id.item_avater).setOnClickListener(mActivity);
		content_root.findViewById(R.id.update_new).setOnClickListener(mActivity);
		content_root.findViewById(R.id.item_name).setOnClickListener(mActivity);
		content_root.findViewById(R.id.item_password).setOnClickListener(mActivity);
		content_root.findViewById(R.id.avatar).setOnClickListener(mActivity);
		content_root.findViewById(R.id.clear_cache).setOnClickListener(mActivity);
		mCacheSize = (TextView) content_root.findViewById(R.id.cache_size);
		showCacheSize();
	}
	
	public void showCacheSize() {
		// Does nothing while the fragment is detached, because LocalCache.checkSize needs a
		// context.
		if (getActivity() != null) {
			// Divides the reported size by 1024 twice, then truncates to one decimal with
			// ROUND_DOWN. For example, 2,000,000 gives 1.907 and is shown as 1.9; the value is
			// never rounded up.
			mSize = (LocalCache.checkSize(getActivity()) * 1.0f) / 1024f / 1024f;
			BigDecimal bd = new BigDecimal(mSize);
			mSize = bd.setScale(1, BigDecimal.ROUND_DOWN).floatValue();
			mCacheSize.setText(getString(getActivity(), R.string.cachesize,
					String.valueOf(mSize)));
		}
	}
	
	@Override
	public void userInfoChanged(UserFull user) {
		// Reads the name from the app's current user, not from the user argument.
		mName.setText(mApp.getUser_2().name);
	}
	
	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}
}
