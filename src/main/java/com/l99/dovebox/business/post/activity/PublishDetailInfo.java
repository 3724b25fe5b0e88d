/*
 * An activity that lets the user either pick up to three media-type tags from a grid or choose a
 * village location, and returns the choice to the calling activity through setResult. The int
 * extra "type" picks the mode: 0 shows the tag grid, and 1 hides it and shows a Villages fragment.
 * The response to command 701 fills mPinMediaTypes and builds the grid adapter, whose tag clicks
 * go to my_style_listener. The selected tags build up in mPinTypes and the chosen village in
 * mVillage, and onClick packs whichever one belongs to the current mode into the result.
 */
package com.l99.dovebox.business.post.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragmentActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IDataSelected;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.business.post.activity.fragment.Villages;
import com.l99.dovebox.business.post.adapter.PinMediaTypeAdapter;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.widget.AdapterView;
import com.l99.wwere.data.Village;

import java.util.ArrayList;
import java.util.List;

public class PublishDetailInfo extends
		BaseFragmentActivity<DoveboxApp, Response> implements
		View.OnClickListener, AdapterView.OnItemClickListener, IUnnetListener,
		IDataSelected<IVillage> {

	private Button mBtConfirm, mBtCcancel;
	private TextView mTVTitle;
	/**
	 * Filled only by the response to command 701; 27 is just the initial capacity.
	 */
	private List<PinMediaType> mPinMediaTypes = new ArrayList<PinMediaType>(27);// 标签数据
	private PinMediaTypeAdapter sAdapter;// 风格适配器
	private GridView sGrid;// 风格
	/**
	 * Stays at its default 0 when no extras arrive, so onClick then takes the tag branch.
	 */
	private int type;
	private IVillage mVillage;

	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish_detail);
		mBtConfirm = (Button) findViewById(R.id.confirm);
		mBtCcancel = (Button) findViewById(R.id.cancel);
		mTVTitle = (TextView) findViewById(R.id.title);
		sGrid = (GridView) findViewById(R.id.grid_style);

		mBtConfirm.setOnClickListener(this);
		mBtCcancel.setOnClickListener(this);
		// Sent in both modes, although the grid is hidden in location mode.
		DoveboxClient.requestSync(this, this, 701,
				mApiResultHandler, null);
		// 获取Intent
		Intent intent = getIntent();
		// 取出Bundle中的数据
		Bundle extras = intent.getExtras();
		if (extras != null && extras.size() != 0) {
			FragmentManager frgmgr = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = frgmgr.beginTransaction();
			// Bundle.getInt returns 0 for a missing key, so a bundle without "type" opens tag
			// mode.
			if (extras.getInt("type") == 0) {
				type = 0;
				mTVTitle.setText(R.string.m_category);
				sGrid.setVisibility(View.VISIBLE);
			}
			if (extras.getInt("type") == 1) {
				type = 1;
				mTVTitle.setText(R.string.location);
				sGrid.setVisibility(View.INVISIBLE);
				// Initial village from the caller; onDataSelected replaces it when the fragment
				// reports a new choice.
				mVillage = (IVillage) extras.getSerializable("mVillage");
				Villages mMapFragment = new Villages();
				fragmentTransaction
						.replace(R.id.content_root, mMapFragment);
				// With the back-stack entry, Back first pops the fragment before leaving the
				// activity.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.show(mMapFragment);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onReloadUser() {
	}

	/**
	 * Tags the user has selected, shared by onItemClick, listener_style and onClick, and capped at
	 * three by both click paths.
	 */
	private List<PinMediaType> mPinTypes = new ArrayList<PinMediaType>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reacts only to clicks on the tag grid. It matches a selected entry by comparing its
		// media_type_name with the clicked TextView's text, and it returns before that check once
		// three tags are held.
		if (parent.getAdapter() == sAdapter) {
			sGrid.requestFocus();
			PinMediaType type = mPinMediaTypes.get(position);

			boolean selecting = false;
			int len = mPinTypes.size();
			if (len >= 3) {
				return;
			}
			for (PinMediaType pm : mPinTypes) {
				if (pm.isSelected()
						&& pm.media_type_name.equals(((TextView) view).getText()
								.toString())) {
					selecting = true;
					pm.setSelected(false);
					break;
				}
			}
			if (!selecting) {
				type.setSelected(true);
				mPinTypes.add(type);

			}

		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int cmd, byte responseCode, Response resp) {
				switch (cmd) {
				case 701:
					// sAdapter is created only here, so it stays null until this response arrives.
					mPinMediaTypes.addAll(resp.data.pinmediatypes);
					sAdapter = new PinMediaTypeAdapter(PublishDetailInfo.this,
							mPinMediaTypes, my_style_listener);
					sGrid.setAdapter(sAdapter);
					break;
				}
			}
		};
	}

	@Override
	public void onDataSelected(IVillage data) {
		mVillage = data;
	}

	@Override
	public void onClick(View v) {
		// 我的风格
		if (type == 0) {
			Intent mIntentMedia = new Intent();
			switch (v.getId()) {
			case R.id.cancel:
				// 0 and -1 are the values of Activity.RESULT_CANCELED and RESULT_OK.
				setResult(0, mIntentMedia);
				finish();
				overridePendingTransition(com.l99.R.anim.slide_in_from_left,
						com.l99.R.anim.slide_out_to_right);
				break;
			case R.id.confirm:
				Bundle extras = new Bundle();
				for (int i = 0; i < mPinTypes.size(); i++) {
					// Each tag gets an indexed key, so two selections produce "mPinTypes0" and
					// "mPinTypes1" for the caller to read in order.
					extras.putSerializable("mPinTypes" + i, mPinTypes.get(i));
				}
				mIntentMedia.putExtras(extras);
				setResult(-1, mIntentMedia);
				finish();
				overridePendingTransition(com.l99.R.anim.slide_in_from_left,
						com.l99.R.anim.slide_out_to_right);
				break;
			}
		}
		// 我的所在
		if (type == 1) {
			Intent mIntentLocation = new Intent();
			switch (v.getId()) {
			case R.id.cancel:
				setResult(0, mIntentLocation);
				finish();
				overridePendingTransition(com.l99.R.anim.slide_in_from_left,
						com.l99.R.anim.slide_out_to_right);
				break;
			case R.id.confirm:
				Bundle extras = new Bundle();
				// The cast needs the stored IVillage to be a Village; a null mVillage passes
				// through as null.
				extras.putParcelable("mVillage",(Village) mVillage);
				mIntentLocation.putExtras(extras);
				setResult(-1, mIntentLocation);
				finish();
				overridePendingTransition(com.l99.R.anim.slide_in_from_left,
						com.l99.R.anim.slide_out_to_right);
				break;
			}
		}
	}

	/**
	 * 风格标签点击事件，最多选择3个
	 */
	private listener_style my_style_listener = new listener_style();

	/**
	 * Toggles a tag taken from the tapped view's tag, matching entries by media_type_id, and uses
	 * setmFlag(true) to tell the adapter the three-tag limit is reached.
	 */
	class listener_style implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			sGrid.requestFocus();
			PinMediaType type = (PinMediaType) v.getTag();

			boolean selecting = false;
			if (mPinTypes.size() == 0) {
				type.setSelected(true);
				mPinTypes.add(type);
				sAdapter.notifyDataSetChanged();
			} else {
				// When the list is full, only deselection is possible. For example, with tags A, B
				// and C selected, tapping B removes it and clears the flag, while tapping an
				// unselected D leaves the list unchanged.
				if (mPinTypes.size() == 3) {
					for (PinMediaType pm : mPinTypes) {
						if (pm.isSelected()
								&& pm.media_type_id == type.media_type_id) {
							pm.setSelected(false);
							mPinTypes.remove(type);
							sAdapter.setmFlag(false);
							sAdapter.notifyDataSetChanged();
							return;
						}
						sAdapter.setmFlag(true);
						sAdapter.notifyDataSetChanged();
					}
					return;
				}
				for (PinMediaType pm : mPinTypes) {
					if (pm.isSelected()
							&& pm.media_type_id == type.media_type_id) {
						selecting = true;
						pm.setSelected(false);
						mPinTypes.remove(type);
						sAdapter.notifyDataSetChanged();
						break;
					}
				}
				if (!selecting) {
					type.setSelected(true);
					mPinTypes.add(type);
					// Adding the third tag raises the flag, so the adapter sees the limit at once.
					if (mPinTypes.size() == 3) {
						sAdapter.setmFlag(true);
					}
					sAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
