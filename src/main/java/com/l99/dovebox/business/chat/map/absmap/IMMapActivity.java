/*
 * Shows an AMap map either to display a location received in a chat message or to let the user
 * pick one and return it. In display mode the camera moves to the passed coordinates, and gestures
 * and the OK button are off. In pick mode the start point comes from a cached JSON position or,
 * failing that, a one-fix location request. Each later camera move updates mLat and mLng and runs
 * getAddress on a new thread, which reverse-geocodes, recenters the map and posts the address to
 * mHandler for the bubble.
 */
package com.l99.dovebox.business.chat.map.absmap;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.search.geocoder.Geocoder;
import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.support.ConfigWrapper;
import com.l99.support.ConnectivitySupport;

import java.util.List;

/**
 * 能够选择地图位置的Activity
 */
public class IMMapActivity extends FragmentActivity implements
		View.OnClickListener, AMap.OnCameraChangeListener, AMapLocationListener {

	private TextView mBackButton;
	private TextView mOkButton;
	
	private Geocoder mCoder;
	private double mLat;
	private double mLng;
	
	private TextView mShow;
	/**
	 * mAddress stays null until a geocode or the passed location sets it, and OK does nothing
	 * while it is null, for example with no cached position and no network.
	 */
	private String mAddress;
	
	/**
	 * 模式 1查看位置 其他选择位置
	 */
	private int mode;

	
	/** 定位 **/
	private LocationManagerProxy locationManager;
	/**
	 * first makes onCameraChange ignore the first camera callback in pick mode; only later moves
	 * trigger a geocode.
	 */
	private boolean first = false;
	
	/*  代表Address的类型*/
    private static int REOCODER_RESULT = 10001;
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may update mShow; a message with a null obj is ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            if(msg.what == REOCODER_RESULT &&  msg.obj != null) {
            	mShow.setText(msg.obj.toString());
            }
        }
    };
	/* 获取当前位置的地址 */
	Runnable getAddress = new Runnable() {

		@Override
		public void run() {
			try {

				List<List<Address>> addressArr = null;
				List<Address> address = null;
				// This is a blocking lookup, so it always runs on a new thread.
				addressArr = mCoder.getFromLocation(mLat, mLng, 3, 3, 3, 500);
				if(addressArr == null || addressArr.isEmpty()){
					return ;
				}
				// Only the first result list and its first Address are used; the text joins admin
				// area, sub-locality and feature name with no separator, and a missing part is
				// added as the word null.
				address = addressArr.get(0);
				if (address != null && address.size() > 0) {
					Address addArea = address.get(0);
					mAddress = addArea.getAdminArea() + addArea.getSubLocality() + addArea.getFeatureName();
					
					LatLng mapCenter = new LatLng(mLat, mLng);
					final CameraPosition cameraPosition = CameraPosition.builder()
							.target(mapCenter).zoom(16).build();
					// the map is moved on the main thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
									.findFragmentById(R.id.mapview);
							AMap aMap = fragment.getMap();
							aMap.animateCamera(CameraUpdateFactory
									.newCameraPosition(cameraPosition));
						}
					});
				}
				// This message is sent even when the first result list is empty, so the bubble
				// then shows the previous mAddress again.
				Message msg = new Message();
                msg.what = REOCODER_RESULT;
                msg.obj = mAddress;
                mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	@Override
    protected void onStop(){
        super.onStop();
        // Marks the activity as not alive in the application's state; onResume marks it alive
        // again.
        DoveboxApp.getInstance().addActivityState(this, false);
        DoveboxApp.getInstance().isActivityAlive();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nyx_map_abc);
		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapview);
		AMap aMap = fragment.getMap();
		
		// A missing location_mode extra defaults to 0, which selects pick mode; display mode needs
		// the chat_message_location extra, since loc is used without a null check.
		mode = getIntent().getIntExtra("location_mode", 0);
		LocationInfo loc = (LocationInfo) getIntent().getSerializableExtra(
				"chat_message_location");
		// 查看位置 只显示当前地理位置
		if (mode == 1) {
			mAddress = loc.getCountryName();
			LatLng mapCenter = new LatLng(loc.getLatitude(), loc.getLongitude());
			CameraPosition cameraPosition = CameraPosition.builder()
							.target(mapCenter).zoom(16).build();
			
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			mShow = (TextView) findViewById(R.id.map_bubbleText);
			mShow.setText(mAddress);
			aMap.getUiSettings().setAllGesturesEnabled(false);
			
			findViewById(R.id.id_mylocation).setVisibility(View.GONE);
			mBackButton = (TextView) findViewById(R.id.back);
			mBackButton.setOnClickListener(this);
			
			findViewById(R.id.ok).setVisibility(View.GONE);
			
		} else {
			// 选择地理位置
			aMap.setOnCameraChangeListener(this);
			mCoder = new Geocoder(this);
			mOkButton = (TextView) findViewById(R.id.ok);
			mBackButton = (TextView) findViewById(R.id.back);
			mOkButton.setOnClickListener(this);
			mBackButton.setOnClickListener(this);
			
			mShow = (TextView) findViewById(R.id.map_bubbleText);	
			// The cached position is JSON under the same key that onLocationChanged writes.
			String LatLngStr = ConfigWrapper.get("l99.com.key_latlng", null);
			com.l99.map.LatLng latlng = new Gson().fromJson(LatLngStr, com.l99.map.LatLng.class);
			if(latlng == null || latlng.isInvalid()){
				if(ConnectivitySupport.getConnectivityState(this) != ConnectivitySupport.NetState.NET_NOT_CONNECT){
					Log.e("abcLocationService", Thread.currentThread().getName());
					locationManager = LocationManagerProxy
							.getInstance(this);
					// Updates are requested only when the network is connected; the first fix
					// arrives in onLocationChanged(AMapLocation), which stops further updates.
					locationManager.requestLocationUpdates(
							"lbs", 1000, 10, this);
				}
				
			}else{
				mLat = Double.valueOf(latlng.getLat());
				mLng = Double.valueOf(latlng.getLng());
				// After onCreate returns, the geocode starts on its own thread.
				mShow.postDelayed(new Runnable() {
					@Override
					public void run() {
						new Thread(getAddress).start();
					}
				}, 1);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this, true);
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a request that got no fix yet is released with the screen
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
	};

	@Override
	public void finish() {
		super.finish();
		// This animation pair is applied on every exit, including OK and cancel, because each path
		// goes through this finish.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent resultIntent = null;
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			// 封装对象 返回结果
			if(mAddress == null){
				return;
			}
			// The result carries mLat, mLng and mAddress under the same extra key that display
			// mode reads, with empty strings for the last two fields.
			resultIntent = new Intent();
			resultIntent.putExtra("chat_message_location",
					new LocationInfo(mLat, mLng, mAddress, "", ""));
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			break;
		// The back button's id has no case of its own and ends here, closing without a result.
		default:
			finish();
			break;
		}

	}

	@Override
	public void onCameraChange(CameraPosition pos) {
		if (mode != 1) {
			if (first) {
				Log.i("MAP", "onCameraChange");
				if (pos == null) {
					return;
				}
				// pos.target is the new map center; each move starts its own geocode thread, and
				// these threads all read the shared mLat and mLng.
				mLat = pos.target.latitude;
				mLng = pos.target.longitude;
				new Thread(getAddress).start();
			}
			first = true;
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.i("MAP", "update3");
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i("MAP", "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i("MAP", "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("MAP", "onStatusChanged");
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Log.i("MAP", "onLocationChanged");
		if (amapLocation != null) {
				// The fix is stored as strings in the JSON cache and committed, then read back and
				// checked, so the geocode uses the same values pick mode reads on its next start.
				com.l99.map.LatLng latlng = new com.l99.map.LatLng(String.valueOf(amapLocation.getLatitude()), String.valueOf(amapLocation.getLongitude()));
				String str = new Gson().toJson(latlng);
				ConfigWrapper.put("l99.com.key_latlng", str);
				ConfigWrapper.commit();
				
				String LatLngStr = ConfigWrapper.get("l99.com.key_latlng", null);
				com.l99.map.LatLng latlngTemp = new Gson().fromJson(LatLngStr, com.l99.map.LatLng.class);
				if(latlngTemp == null || latlngTemp.isInvalid()){
					return ;
				}
				
				mLat = Double.valueOf(latlngTemp.getLat());
				mLng = Double.valueOf(latlngTemp.getLng());
				
				new Thread(getAddress).start();
				// After one fix the updates are cancelled and the proxy is released; setting the
				// field to null keeps onDestroy from releasing it a second time.
				if (locationManager != null) {
					locationManager.removeUpdates(this);
					locationManager.destory();
				}
				locationManager = null;
			
		}

	}
}
