/*
 * Extends PhotosItem for timeline rows by sizing the inherited mPhoto view from a Dashboard's
 * dimensions. For dashboard_type 30, it also shows the mVideo overlay once the image has loaded.
 * setLayoutParams should run before onImagLoadFinish, because it stores the Dashboard that the
 * overlay check and the click handler read. A click on the overlay posts the item's video_url to a
 * grabber endpoint on a background thread, reads videoURL from the JSON reply and opens it with an
 * ACTION_VIEW intent.
 */
package com.l99.dovebox.business.timeline.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseApplication;
import com.l99.dovebox.base.business.dashboard.adapter.PhotosItem;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.utils.Base64;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PhotosItemTimeLine extends PhotosItem{
	
	private Dashboard mDashboard ;
	/**
	 * Context from construction, used to launch the player intent from the click thread.
	 */
	private Context mContext;
	
	
	public PhotosItemTimeLine(Context context) {
		this(context,null);
	}
	
	public PhotosItemTimeLine(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext=context;
	}
	
	public void setLayoutParams(Dashboard dashboard) {
		mDashboard = dashboard;
		int w = PhotoAppend.getPhotoWidth(dashboard.width, dashboard.height);
		RelativeLayout.LayoutParams lp;
		// Type 30 ignores the computed width and uses a fixed 300 by 230 box; other types get a
		// height that PhotoAppend scales from that width and the source size.
		if (dashboard.dashboard_type==30) {
			lp = new RelativeLayout.LayoutParams(300, 230);
		} else {
			int h = PhotoAppend.getPhotoHeight(w, dashboard.width, dashboard.height);
			lp = new RelativeLayout.LayoutParams(w, h);
		}
		// Centres the photo, so a box smaller than the row sits in the middle.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPhoto.setLayoutParams(lp);
	}
	
	@Override
	public void onImagLoadFinish() {
		super.onImagLoadFinish();
		// The null check covers an image load that finishes before setLayoutParams has stored a
		// Dashboard.
		if(mDashboard!=null && mDashboard.dashboard_type==30){
			mVideo.setVisibility(View.VISIBLE);
			mVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The type is checked again at click time because a later setLayoutParams call
					// can replace mDashboard.
					if(mDashboard.dashboard_type==30){
						// off the main thread, which may not block on the network
						new Thread(new Runnable() { @Override public void run() {
						try {   
							// Resolve the playable video address, then hand it to a video player
							HttpPost request = new HttpPost("http://" + (BaseApplication.getServer() != null ? BaseApplication.getServer() : "video-grabber.example") + "/grabber");  
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							// The video_url bytes are Base64-encoded, sent as form field eurl, and
							// the form is URL-encoded as UTF-8.
							params.add(new BasicNameValuePair("eurl", Base64.encodeBytes(mDashboard.video_url.getBytes())));  
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");  
							request.setEntity(entity);  
                      
							HttpResponse httpResponse = new DefaultHttpClient().execute(request);
							// Only a 404 is skipped; any other status has its body parsed as JSON,
							// and a reply without videoURL throws into the catch below.
							if (httpResponse.getStatusLine().getStatusCode() != 404) {  
								String vedio_json = EntityUtils.toString(httpResponse.getEntity());
								System.out.println(vedio_json);
								Log.e("vedio_json", vedio_json);  
                          
								JSONObject jObject = new JSONObject(vedio_json);  
								String url = jObject.getString("videoURL");  
                          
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
		}
	}
	
	public void setPhotosBackGround(boolean value){
		// Only true swaps the two cube backgrounds to their small drawables; false leaves them as
		// they are.
		if(value){
			((TextView) findViewById(R.id.photo_multi_cube)).setBackgroundResource(R.drawable.cube_small);
			((TextView) findViewById(R.id.photo_multi_cube_dove)).setBackgroundResource(R.drawable.cube_dove_small);
		}
	}
	
	public void setItemWidthHeight(int mwidth, int mheight) {
		// Uses the same centring as setLayoutParams but with caller-given pixel sizes, and leaves
		// mDashboard untouched.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mwidth, mheight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPhoto.setLayoutParams(lp);
	}
}
