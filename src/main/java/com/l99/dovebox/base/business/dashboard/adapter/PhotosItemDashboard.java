/*
 * Shows one dashboard photo in a PhotosItem layout, opens a full-size viewer when the photo is
 * tapped, and turns video entries into a play overlay. Callers set the URL list and position
 * before any tap, since onClick hands both to PhotoesViewer. The setLayoutParams overloads size
 * mPhoto from MAX_WIDTH and the image's aspect ratio. The Dashboard overload also stores the entry
 * that onImagLoadFinish checks for type 30. Tapping that overlay asks a grabber endpoint on a
 * background thread for a playable URL, then starts a video viewer.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseApplication;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.business.dashboard.dao.Photo;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.utils.Base64;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 显示在dashboard的图片，包括了获取缩略图，查看大图，播放视频，设置layout_parames
 * 
 * 
 */
public class PhotosItemDashboard extends PhotosItem implements
		View.OnClickListener {

	/**
	 * Full list of image URLs given to the viewer; setThumbnails and setPhotosUrl both overwrite
	 * it.
	 */
	protected ArrayList<String> mThumbnails;

	/**
	 * Index of this item in mThumbnails, used as the viewer's starting image.
	 */
	protected int mPosition;
	
	/**
	 * Set only by setLayoutParams(Dashboard); while null, onImagLoadFinish adds no video handling.
	 */
	private Dashboard mDashboard;

	public PhotosItemDashboard(Context context) {
		this(context, null);
	}

	/**
	 * Kept so the background thread can start the video intent.
	 */
	private Context mContext;
	public PhotosItemDashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	public void setThumbnails(ArrayList<String> thumbnails) {
		mThumbnails = thumbnails;
	}

	/**
	 * Returns a reused item to its placeholder state; the photo click listener is attached again
	 * because onImagLoadFinish removes it for video entries.
	 */
	public void resetView() {
		mPhoto.setImageResource(R.drawable.default_image_thumbnail);
		mLlayout.setVisibility(View.VISIBLE);
		mGif.setVisibility(View.GONE);
		mVideo.setVisibility(View.GONE);
		mPhoto.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mPhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the photo view opens the viewer; the context must be an Activity, or the cast
		// throws.
		case R.id.photo_multi_limitimg:
			/* 查看大图 */
			PhotoesViewer.start((Activity) getContext(), mPosition, 1,
					mThumbnails, true);
			break;
		default:
			break;
		}

	}

	/**
	 * 设置所有的图片链接
	 * 
	 * @param photosUrl
	 */
	public void setPhotosUrl(ArrayList<String> photosUrl) {
		mThumbnails = photosUrl;
	}

	public void setPosition(int size) {
		mPosition = size;
	}
	@Override
	public void onImagLoadFinish() {
		super.onImagLoadFinish();
			if(mDashboard!=null){
				switch (mDashboard.dashboard_type) {
				// For type 30 the photo stops taking taps and the video overlay becomes the only
				// click target.
				case 30:
					mPhoto.setOnClickListener(null);
					mVideo.setVisibility(View.VISIBLE);
					mVideo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mDashboard.dashboard_type==30){
								// The grabber is asked off the main thread, which may not block on the network
								new Thread(new Runnable() { @Override public void run() {
								try {
									// The host comes from BaseApplication.getServer(), with a
									// fixed host used when that is null.
									HttpPost request = new HttpPost("http://" + (BaseApplication.getServer() != null ? BaseApplication.getServer() : "video.host.example") + "/grabber");  
									List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
									// The video URL's bytes are Base64-encoded and sent as the
									// form field eurl.
									params.add(new BasicNameValuePair("eurl", Base64.encodeBytes(mDashboard.video_url.getBytes())));  
									request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
									//使用execute方法发送HTTP Post请求，并返回HttpResponse对象  
									HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
									// A non-200 reply is dropped silently; any exception, such as
									// a reply without videoURL, is caught and printed.
									if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
										String result = EntityUtils.toString(httpResponse.getEntity());//获得返回的字符串  
										System.out.println(result);
										Log.e("vedio_json", result);
										 JSONObject   status = new JSONObject(result);
										 String url =status.getString("videoURL");
										 Intent it = new Intent(Intent.ACTION_VIEW);  
										 it.setDataAndType(Uri.parse(url), "video/*");  
										 mContext.startActivity(it); 
									}
								} catch (Exception e) {
									e.printStackTrace();
								}  
								} }).start();
							}
						}
					});
					break;

				default:
					break;
				}
			}
	}

	public  void setLayoutParams(Dashboard dashboard){
		this.mDashboard=dashboard;
		int height = 0;
		int width = 0;
		// A zero width or height gives a square MAX_WIDTH box, which also keeps the divisions
		// below from dividing by zero.
		if (dashboard.width == 0 || dashboard.height == 0) {
			height = PhotoAppend.MAX_WIDTH;
			width = PhotoAppend.MAX_WIDTH;
		} else {
			// The shorter side is fixed at MAX_WIDTH and the longer side is scaled. For example,
			// if MAX_WIDTH were 200, a 400x200 image would give height 200 and width 200*400/200 =
			// 400; integer division truncates.
			if (dashboard.width > dashboard.height) {
				height = PhotoAppend.MAX_WIDTH;
				width = 0;
			} else {
				width = PhotoAppend.MAX_WIDTH;
				height = 0;
			}
			if (width == 0) {
				width = (height * dashboard.width) / dashboard.height;
			} else if (height == 0) {
				height = (width * dashboard.height) / dashboard.width;
			}
		}
		// 生成layoutParams;
		RelativeLayout.LayoutParams sqp = new RelativeLayout.LayoutParams(
				width, height);
		sqp.addRule(RelativeLayout.CENTER_IN_PARENT);

		// 设置进mPhoto
		mPhoto.setLayoutParams(sqp);
	
	}
	
	
	/**
	 * Square MAX_WIDTH box for when no dimensions are known; mDashboard is left as it was.
	 */
	public  void setLayoutParams(){
		int height = 0;
		int width = 0;
		height = PhotoAppend.MAX_WIDTH;
		width = PhotoAppend.MAX_WIDTH;
		// 生成layoutParams;
		RelativeLayout.LayoutParams sqp = new RelativeLayout.LayoutParams(
				width, height);
		sqp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 设置进mPhoto
		mPhoto.setLayoutParams(sqp);
	
	}
	
	
	/**
	 * Same sizing as the Dashboard overload, but it does not set mDashboard, so no video overlay
	 * follows from it.
	 */
	public void setLayoutParams(Photo photoUrl) {
		
		int height = 0;
		int width = 0;
		if (photoUrl.width == 0 || photoUrl.height == 0) {
			height = PhotoAppend.MAX_WIDTH;
			width = PhotoAppend.MAX_WIDTH;
		} else {
			if (photoUrl.width > photoUrl.height) {
				height = PhotoAppend.MAX_WIDTH;
				width = 0;
			} else {
				width = PhotoAppend.MAX_WIDTH;
				height = 0;
			}
			if (width == 0) {
				width = (height * photoUrl.width) / photoUrl.height;
			} else if (height == 0) {
				height = (width * photoUrl.height) / photoUrl.width;
			}
		}
		// 生成layoutParams;
		RelativeLayout.LayoutParams sqp = new RelativeLayout.LayoutParams(
				width, height);
		sqp.addRule(RelativeLayout.CENTER_IN_PARENT);

		// 设置进mPhoto
		mPhoto.setLayoutParams(sqp);

	}

}
