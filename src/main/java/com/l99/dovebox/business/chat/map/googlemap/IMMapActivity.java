/*
 * Shows a chat location on a map and lets the user move the marked point and reverse-geocode it.
 * The overlay's changePoint callback and the first location fix both set locPoint. Either one
 * starts the getAddressName thread, which posts the address back through mHandler, and mHandler
 * then updates the bubble text along with lat, lng and address. The location_mode extra picks the
 * mode. In send mode the send button returns those values as the activity result. In any other
 * mode the copy button puts the original address on the clipboard.
 */
package com.l99.dovebox.business.chat.map.googlemap;

import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.l99.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.dovebox.business.chat.utils.LocationUtils;

import java.util.List;

public class IMMapActivity extends MapActivity implements IMLocationManager.LocationCallBack,View.OnClickListener{

	private MapController mMapCtrl;
    private MapView mapView;
    private TextView desText;
    private List<Overlay> mapOverlays;
    private IMMapOverlay mOverlay;
    
    /**
     * Screen centre in pixels, passed to the overlay; point_Y is later raised by half the status
     * bar height.
     */
    private int point_Y;
    private int point_X;
    private LocationInfo locationInfo;
    
    private IMLocationManager myLocation;
    /**
     * The point whose address is looked up; read by the background thread, written on the main
     * thread.
     */
    public GeoPoint locPoint;
    /**
     * address, lat and lng start from the incoming LocationInfo and are replaced each time a
     * lookup finishes; the send button returns them.
     */
    private String address;
    private double lat;
    private double lng;
    private String lost_tips;
    private ClipboardManager cbmanager;
    /**
     * 0 means send mode; any other value shows the copy button instead.
     */
    private int mode;
	
	public final int MSG_VIEW_LONGPRESS = 10001;
	public final int MSG_VIEW_ADDRESSNAME = 10002;
	public final int MSG_GONE_ADDRESSNAME = 10003;
	private int statusBarHeight;
	/**
	 * Receives messages from the overlay callback and the geocoding thread, so view changes happen
	 * on the thread that created this Handler.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_VIEW_LONGPRESS:
				if(locPoint!=null){
					// The bubble shows lost_tips until MSG_VIEW_ADDRESSNAME replaces it with the
					// looked-up address.
					new Thread(getAddressName).start();
					desText.setVisibility(View.VISIBLE);
					desText.startAnimation(AnimationUtils.loadAnimation(IMMapActivity.this,R.anim.anim_map_popup));
					desText.setText(lost_tips);
					mMapCtrl.animateTo(locPoint);
					mapView.invalidate();
				}
				break;
			case MSG_VIEW_ADDRESSNAME:
				address = (String) msg.obj;
				// Converts microdegrees to degrees, e.g. 39904200 * 1E-6 = 39.9042.
				lat = locPoint.getLatitudeE6() * 1E-6;
				lng = locPoint.getLongitudeE6() * 1E-6;
				desText.setText(address);
				desText.setVisibility(View.VISIBLE);
				desText.startAnimation(AnimationUtils.loadAnimation(IMMapActivity.this,R.anim.anim_map_popup));
				// Measured once: frame.top is the status bar height, so a top of 50 moves point_Y
				// up by 25.
				if(statusBarHeight==0){
					Rect frame = new Rect();  
	                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
	                statusBarHeight = frame.top;  
	                point_Y = point_Y - statusBarHeight/2;  
				}
				break;
			case MSG_GONE_ADDRESSNAME:
				desText.setVisibility(View.GONE);
				desText.startAnimation(AnimationUtils.loadAnimation(IMMapActivity.this,R.anim.anim_map_popdown));
				break;
			}
		}
	};
    
	@Override
	protected void onStop() {
		super.onStop();
		// Marks this activity as no longer active in the app-wide state that onResume sets to
		// true.
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题，必须放在setContentView前面

		setContentView(com.l99.android.lifangwang.R.layout.layout_nyx_map_google);

		// The extra must be present, because locationInfo is read right away.
		locationInfo = (LocationInfo) this.getIntent().getSerializableExtra("chat_message_location");
		cbmanager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		mode = getIntent().getIntExtra("location_mode", 0);
		lat = locationInfo.getLatitude();
		lng = locationInfo.getLongitude();
		address = locationInfo.getCountryName();

		mapView = (MapView) findViewById(com.l99.android.lifangwang.R.id.map_view);
		desText = (TextView) findViewById(com.l99.android.lifangwang.R.id.map_bubbleText);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mMapCtrl = mapView.getController();

		// On a 480x800 display the centre is (240, 400).
		point_X = getWindowManager().getDefaultDisplay().getWidth() / 2;
		point_Y = getWindowManager().getDefaultDisplay().getHeight() / 2;

		// A handle of 1 hides the bubble. Any other value stores the point and starts a new lookup
		// through MSG_VIEW_LONGPRESS.
		mOverlay = new IMMapOverlay(point_X, point_Y) {
			@Override
			public void changePoint(GeoPoint point, int nHandle) {
				if (nHandle == 1) {
					mHandler.sendEmptyMessage(MSG_GONE_ADDRESSNAME);
				} else {
					locPoint = point;
					mHandler.sendEmptyMessage(MSG_VIEW_LONGPRESS);
				}
			}
		};
		// Degrees to microdegrees, truncated by the int cast, e.g. 39.9042 becomes 39904200.
		mMapCtrl.animateTo(new GeoPoint((int) (lat * 1E6),(int) (lng * 1E6)));
		desText.setText(locationInfo.getCountryName());
		mapView.invalidate();
		mapOverlays = mapView.getOverlays();
		// Removes existing overlays so that this overlay is the only one receiving touches.
		if (mapOverlays.size() > 0) {
			mapOverlays.clear();
		}
		mapOverlays.add(mOverlay);
		mMapCtrl.setZoom(17);

		// init must run before getInstance, and it registers this activity for onCurrentLocation
		// callbacks.
		IMLocationManager.init(getApplicationContext(), this);
		myLocation = IMLocationManager.getInstance();
		if(mode==0){
			findViewById(com.l99.android.lifangwang.R.id.button_send_location).setVisibility(View.VISIBLE);
			findViewById(com.l99.android.lifangwang.R.id.button_send_location).setOnClickListener(this);
			findViewById(com.l99.android.lifangwang.R.id.button_copy_locationinfo).setVisibility(View.GONE);
		}else{
			findViewById(com.l99.android.lifangwang.R.id.button_send_location).setVisibility(View.GONE);
			findViewById(com.l99.android.lifangwang.R.id.button_copy_locationinfo).setVisibility(View.VISIBLE);
			findViewById(com.l99.android.lifangwang.R.id.button_copy_locationinfo).setOnClickListener(this);
		}
		findViewById(com.l99.android.lifangwang.R.id.button_back_location).setOnClickListener(this);
	}  
	
	@Override
	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onCurrentLocation(Location location) {
		// Only the first fix starts a lookup, and only in send mode. Later fixes are ignored, as is
		// every fix once a long press has set locPoint.
		if(locPoint==null && mode==0){
			locPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			new Thread(getAddressName).start();
		}
	}

    public void changePoint(GeoPoint locPoint){
    	
    }
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location manager obtained in onCreate.
		myLocation.destoryLocationManager();
	}
	
	// Retries the reverse geocoding until a non-empty address comes back
	Runnable getAddressName = new Runnable() {
		public void run() {
			// Starting from the empty string forces at least one lookup call.
			String addrName = "";
			while ("".equals(addrName)) {
				addrName = LocationUtils.getAddrByLatLng("" + locPoint.getLatitudeE6() * 1E-6,""+ locPoint.getLongitudeE6() * 1E-6);
			}
			// The result goes through mHandler because the views may only be touched on the main
			// thread.
			Message msg = new Message();
			msg.what = MSG_VIEW_ADDRESSNAME;
			msg.obj = addrName;
			mHandler.sendMessage(msg);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.l99.android.lifangwang.R.id.button_back_location:
			finish();
			break;
		case com.l99.android.lifangwang.R.id.button_send_location:
			Intent data = new Intent();
			// Passes lat, lng and the looked-up address; -1 is the value of Activity.RESULT_OK.
			data.putExtra("chat_message_location", new LocationInfo(lat,lng,address,"",""));
			setResult(-1, data);
			finish();
			break;
		case com.l99.android.lifangwang.R.id.button_copy_locationinfo:
			// Copies the incoming LocationInfo's address, not the result of any later lookup.
			cbmanager.setText(locationInfo.getCountryName());
			Toast.makeText(this, com.l99.android.lifangwang.R.string.text_address_copy_to_clipboard, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	

}
