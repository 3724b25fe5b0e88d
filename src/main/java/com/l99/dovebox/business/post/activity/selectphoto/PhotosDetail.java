package com.l99.dovebox.business.post.activity.selectphoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.business.post.adapter.PhotosDetailAdapter;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.db.ContentResolverHelper;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.util.Utility;

import java.util.ArrayList;

/**
 * Grid of the photos in one folder. It adds or removes paths in the selection handed over by
 * SelectPhotosDir.
 */
public class PhotosDetail extends BaseFragmentActivity<DoveboxApp, Response> implements AdapterView.OnItemClickListener, android.view.View.OnClickListener{

	private PhotosDetailAdapter mAdapter;
	private ArrayList<LocalPhoto> mPhotoList;
	private String mDirName;
	private ArrayList<String> mSelectPhotos;
	
	/**
	 * Created on the UI thread. Message 0 comes from QueryPhotoThread once mPhotoList is filled.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				findViewById(R.id.photo_detail_progressbar).setVisibility(View.GONE);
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
		setContentView(R.layout.layout_photos_detail);
		// The launching intent must carry extras, or getExtras() is null and this throws.
		mDirName = getIntent().getExtras().getString("bucket_display_name");
		mSelectPhotos = getIntent().getExtras().getStringArrayList("LocalPhoto");
		// With an empty folder name the views are never wired and nothing is queried.
		if (mDirName != null && mDirName.length()!=0) {
			initView();
			loadData();
			
		}
		
	}
	
	private void loadData() {
		new QueryPhotoThread().start();
		
	}
	
	private void initView() {
		findViewById(R.id.photo_detail_cancel_tv).setOnClickListener(this);
		findViewById(R.id.photo_detail_confirm_tv).setOnClickListener(this);
		if (mAdapter == null) {
			mAdapter = new PhotosDetailAdapter(this);
		}
		((GridView)findViewById(R.id.photo_detail_grid_gv)).setAdapter(mAdapter);
		((GridView)findViewById(R.id.photo_detail_grid_gv)).setOnItemClickListener(this);
		selectPhotosChanged();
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
		((TextView)findViewById(R.id.photo_detail_title_tv)).setText(sb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_detail_cancel_tv:
			onBackPressed();
			break;
		case R.id.photo_detail_confirm_tv:
			// Result code 8 with Finish set to true tells SelectPhotosDir to close as well.
			Intent data = new Intent();
			Bundle extras = new Bundle();
			extras.putStringArrayList("LocalPhoto", mSelectPhotos);
			data.putExtras(extras);
			data.putExtra("Finish", true);
			setResult(8, data);
			finish();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mPhotoList != null && !mPhotoList.isEmpty() 
				&& Utility.checkImage(this, mPhotoList.get(position).path)) {
			if (mPhotoList.get(position).isSelected) {
				mPhotoList.get(position).isSelected = false;
				view.findViewById(R.id.photo_detail_select_icon).setVisibility(View.GONE);
				mSelectPhotos.remove(mPhotoList.get(position).path);
			} else {
				//已经选择的图片达到12张
				if (mSelectPhotos != null && mSelectPhotos.size() >= 12) {
					DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert, 
							R.string.prompt, android.R.string.cancel, R.string.photo_max).show();
					return;
				} else {
					mPhotoList.get(position).isSelected = true;
					view.findViewById(R.id.photo_detail_select_icon).setVisibility(View.VISIBLE);
					// The caller may have sent no list. It is created on the first selection.
					if (mSelectPhotos == null) {
						mSelectPhotos = new ArrayList<String>();	
					}
					mSelectPhotos.add(mPhotoList.get(position).path);
				}
				
			}
			selectPhotosChanged();
		}
		
		
	}
	
	@Override
	public void onBackPressed() {
		// Back returns the current selection without the Finish flag, so the folder list stays
		// open.
		Intent data = new Intent();
		Bundle extras = new Bundle();
		extras.putStringArrayList("LocalPhoto", mSelectPhotos);
		data.putExtras(extras);
		setResult(8, data);
		super.onBackPressed();
	}
	
	
	
	class QueryPhotoThread extends Thread {
		
		@Override
		public void run() {
			
			// Runs off the UI thread. Photos whose path is already in the selection are marked
			// before the grid shows them.
			mPhotoList = ContentResolverHelper.queryLocalImage(PhotosDetail.this, mDirName);
			if (mPhotoList != null && mPhotoList.size() > 0 
					&& mSelectPhotos != null && mSelectPhotos.size() > 0) {
				int count = mPhotoList.size();
				int pathCount = mSelectPhotos.size();
				for (int i=0; i<count; i++) {
					for (int j=0; j<pathCount; j++) {
						if (mSelectPhotos.get(j).equals(mPhotoList.get(i).path)) {
							mPhotoList.get(i).isSelected = true;
						}
						
					}
					
				}
			}
			mHandler.sendEmptyMessage(0);
		}
	}
}
