package com.l99.dovebox.business.post.activity.selectphoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.business.post.adapter.LocalPhotoAdapter;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.db.ContentResolverHelper;
import com.l99.support.Start;

import java.util.ArrayList;

/**
 * Folder list for picking photos. Each folder opens PhotosDetail, and the selected paths pass back
 * and forth under the key LocalPhoto.
 */
public class SelectPhotosDir extends BaseFragmentActivity<DoveboxApp, Response> implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private LocalPhotoAdapter mAdapter;
	private ListView mListView;
	private ArrayList<LocalPhoto> mPhotoList;
	private ArrayList<String> mSelectPhotos;
	
	/**
	 * Created on the UI thread. Message 0 means QueryPhotoThread has filled mPhotoList.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				findViewById(R.id.select_photo_progressbar).setVisibility(View.GONE);
				mAdapter.updateData(mPhotoList);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this, true);
		if(DoveboxApp.getInstance().getUser_2()!=null)
			DoveboxApp.getInstance().getFloatService(8);
		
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
		setContentView(R.layout.layout_select_photos_dir);
		// The launching intent must carry extras; the selection list itself may be null.
		mSelectPhotos = getIntent().getExtras().getStringArrayList("LocalPhoto");
		initView();
		new QueryPhotoThread().start();
		
	}
	
	private void initView() {
		findViewById(R.id.select_photo_cancel_tv).setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.select_photo_list_lv);
		if (mAdapter == null) {
			mAdapter = new LocalPhotoAdapter(this);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		selectPhotosChanged();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		bundle.putString("bucket_display_name", 
				mPhotoList.get(position).dir);
		bundle.putStringArrayList("LocalPhoto", mSelectPhotos);
		// Request code 8 must match the case in onActivityResult.
		Start.start(this, PhotosDetail.class, bundle, 8);//开启文件夹的图片列表
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_photo_cancel_tv:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	private void selectPhotosChanged() {
		StringBuffer sb = new StringBuffer();
		if (mSelectPhotos != null && mSelectPhotos.size() > 0) {
			sb.append(getString(R.string.already_select_start));
			sb.append(String.valueOf(mSelectPhotos.size()));
			sb.append(getString(R.string.already_select_end));
		} else {
			sb.append(getString(R.string.title_photo_from_source2));
		}
		((TextView)findViewById(R.id.select_photo_title_tv)).setText(sb.toString());
	}

	
	class QueryPhotoThread extends Thread {
		
		@Override
		public void run() {
			mPhotoList = ContentResolverHelper.queryLocalImageDir(SelectPhotosDir.this);
			mHandler.sendEmptyMessage(0);
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 8:
			// The returned list replaces this screen's selection, so changes made in the folder
			// survive.
			mSelectPhotos = data.getExtras().getStringArrayList("LocalPhoto");
			selectPhotosChanged();
			// Set only by the confirm button in PhotosDetail, so a confirm there closes this
			// screen too.
			boolean finish = data.getBooleanExtra("Finish", false);
			if (finish) finish();
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Every way out, whether cancel, back or confirm, returns the current selection with result
	 * code 8.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		Bundle extras = new Bundle();
		extras.putStringArrayList("LocalPhoto", mSelectPhotos);
		data.putExtras(extras);
		setResult(8, data);
		super.finish();
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}
}
