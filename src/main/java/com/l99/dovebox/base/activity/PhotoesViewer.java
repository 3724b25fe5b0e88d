/*
 * A full-screen pager over a list of image paths, opened through the static start methods, which
 * pack the photos, start page, mode and indicator flag into extras. onCreate reads the mode back
 * to pick the buttons and the adapter flag. doOperate reads it again to delete the current page or
 * to copy its cached image into the save folder. The edit button opens EditImageActivity, and
 * onActivityResult swaps the returned path into the current page. finish always returns the
 * remaining list as the result.
 */
package com.l99.dovebox.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.adapter.PhotoAdapter;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.support.Start;
import com.l99.utils.CommUtils;
import com.l99.utils.LocalCache;
import com.l99.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoesViewer extends com.l99.base.BaseActivity<DoveboxApp, Response> implements View.OnClickListener {
	/**
	 * Modes stored under the "operate" extra; only delete mode builds the adapter with its flag
	 * set to true and labels the operate button as delete.
	 */
	public static final int OPERATE_DELETE = 0;
	public static final int OPERATE_SAVE = 1;
	public static final int OPERATE_NONE = -1;

	private PagerAdapter mAdapter;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;

	private ArrayList<String> mPhotoes;

	@Override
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
	
	/**
	 * Delete mode starts with request code 12 and a slide-from-top animation, while none and save
	 * share the zoom animation; any other mode value starts nothing.
	 */
	public static void start(Activity activity, int startPosition, int opreate,ArrayList<String> photoes,boolean showIndicator) {
		Bundle bundle = setBundle(startPosition, opreate, photoes, showIndicator);
		switch (opreate) {
		case OPERATE_DELETE:
			Start.start(activity, PhotoesViewer.class, bundle, 12, com.l99.R.anim.slide_in_from_top, com.l99.R.anim.hold);
			break;
		case OPERATE_NONE:
		case OPERATE_SAVE:
			Start.start(activity, PhotoesViewer.class, bundle,R.anim.zoomin,com.l99.R.anim.hold);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Delete mode calls the fragment's own startActivityForResult so the result returns to the
	 * fragment, and it passes no custom animation.
	 */
	public static void start(Fragment fragment, int startPosition, int opreate,ArrayList<String> photoes,boolean showIndicator) {
		Bundle bundle = setBundle(startPosition, opreate, photoes, showIndicator);
		switch (opreate) {
		case OPERATE_DELETE:
			Intent intent = new Intent(fragment.getActivity(),PhotoesViewer.class);
			intent.putExtras(bundle);
			fragment.startActivityForResult(intent, 12);
			break;
		case OPERATE_NONE:
		case OPERATE_SAVE:
			Start.start(fragment.getActivity(), PhotoesViewer.class, bundle,R.anim.zoomin,com.l99.R.anim.hold);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The indicator is forced off for a single photo: a list of one with showIndicator true still
	 * stores false.
	 */
	private static Bundle setBundle(int position, int opreate,ArrayList<String> photoes,boolean showIndicator) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("photoes", photoes);
		bundle.putInt("position", position);
		bundle.putInt("operate", opreate);
		bundle.putBoolean("key_show_indicator", showIndicator);
		if (photoes.size() == 1) {
			bundle.putBoolean("key_show_indicator", false);
		}
		return bundle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.layout_photoes_viewer);

		TextView operate = (TextView) this.findViewById(R.id.operate);
		TextView edit = (TextView) this.findViewById(R.id.edit);
		edit.setOnClickListener(this);
		operate.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		Bundle bundle = getIntent().getExtras();
		mPhotoes = bundle.getStringArrayList("photoes");
		int startPosition = bundle.getInt("position", 0);
		// A missing mode extra defaults to 1, which is treated as save mode.
		switch (bundle.getInt("operate", 1)) {
		case OPERATE_DELETE:
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				edit.setText(R.string.photoesview_text_rotate);
			}
			mAdapter = new PhotoAdapter(this, mPhotoes,true);
			operate.setText(getString(R.string.btn_delete));
			operate.setBackgroundResource(R.drawable.btn_delete_dove_big);
			break;
		case OPERATE_SAVE:
			edit.setVisibility(View.GONE);
			mAdapter = new PhotoAdapter(this, mPhotoes,false);
			operate.setBackgroundResource(R.drawable.btn_save);
			break;
		case OPERATE_NONE:
			edit.setVisibility(View.GONE);
			operate.setVisibility(View.GONE);
			mAdapter = new PhotoAdapter(this, mPhotoes,false);
			break;
		// For an unknown mode mAdapter stays null and the pager gets no adapter.
		default:
			break;
		}

		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(startPosition);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_viewpager);
		if(bundle.getBoolean("key_show_indicator",false)){
			mIndicator.setViewPager(mViewPager);
			mIndicator.setCurrentItem(startPosition);
		}else{
			mIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit:
			Intent intent = new Intent(this, EditImageActivity.class);
			intent.putExtra("is_from_camera", true);
			// The result for request code 13 comes back through onActivityResult into
			// getEditPhoto.
			intent.putExtra("image_path", mPhotoes.get(mViewPager.getCurrentItem()));
			intent.putStringArrayListExtra("photoes", mPhotoes);
			startActivityForResult(intent, 13);
			break;
		case R.id.operate:
			doOperate();
			break;
		default:
			break;
		}
	}

	/**
	 * The mode is read again from the launch extras rather than kept in a field.
	 */
	private void doOperate() {
		Bundle bundle = getIntent().getExtras();
		switch (bundle.getInt("operate", 1)) {
		case OPERATE_DELETE:
			if (mAdapter instanceof PhotoAdapter) {
				((PhotoAdapter) mAdapter).removeItem(mViewPager.getCurrentItem());
			}
			mIndicator.invalidate();
			// The index is read after removeItem, so it is the page the pager now shows.
			Intent intent = new Intent();
			intent.putExtra("deleteItem", mViewPager.getCurrentItem());
			setResult(RESULT_OK, intent);
			// Closing goes through the overridden finish, which replaces this result with the
			// remaining photo list.
			if (mPhotoes.isEmpty()) {
				this.finish();
			}
			break;
		case OPERATE_SAVE:
			// The builder is mutated in place, so once the suffix is appended the broadcast and
			// the copy both see the same full target path.
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(DoveboxApp.getInstance().getSaveImagePath()).append(System.currentTimeMillis());
			try {
				String url = mPhotoes.get(mViewPager.getCurrentItem());
				Utils.onCopyPic(LocalCache.IMAGE.getLocalImgPath(this, url),
						stringBuilder.append(CommUtils.getSuffix(url)).toString());
				// The broadcast prompts the media scanner to pick up the copied file: a scan of the
				// file itself on KitKat and later, otherwise a mount of the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(stringBuilder.toString()))));
				} else {
					this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
				// The toast names the save folder, not the file name.
				Toast.makeText(this, getString(R.string.message_saved_image, DoveboxApp.getInstance().getSaveImagePath()), Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null data intent (for example after a cancel) leaves the list and pager unchanged.
	 */
	private void getEditPhoto(Intent data) {
		if (data != null) {
			String s = data.getStringExtra("image_path");
			mPhotoes.get(mViewPager.getCurrentItem());
			mPhotoes.set(mViewPager.getCurrentItem(), s);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 13 is handled here; other codes are ignored.
		switch (requestCode) {
		case 13:
			getEditPhoto(data);
			break;
		default:
			break;
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}

	@Override
	public void finish() {
		// Every exit reports RESULT_OK with the current list. The adapter is destroyed only after
		// super.finish.
		Intent data = new Intent();
		data.putStringArrayListExtra("photoes", mPhotoes);
		setResult(RESULT_OK, data);
		super.finish();
		if(mAdapter instanceof PhotoAdapter){
			((PhotoAdapter) mAdapter).destroy();
		}
	}

}
