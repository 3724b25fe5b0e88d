/*
 * Shows one village, passed in the launching intent, on a Google map with its pin, the device's
 * own position and a popup bearing its name. onCreate reads the village, adds its marker overlay,
 * centres the map on it at zoom 17, then builds the popup with setPopView and shows it with
 * showPopView. That order is needed because showPopView reuses the layout parameters setPopView
 * attached. Nothing here handles touches or focus, so the popup stays up while the screen is open.
 */
package com.l99.dovebox.business.post.map.googlemap;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IVillage;

public class VillageLocation extends MapActivity {
	private MapView mapview = null;
	private MapController controler = null;
	private MyLocationOverlay mLocationOverlay;
	private View mPopView;

	
	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		IVillage village=null;
		Intent intent = getIntent();
		// The extra "village_location" says how "key_village" was packed: "check_local" means a
		// Serializable, "key_village" a Parcelable. Callers must send extras with one of these two
		// values, since every later step reads the village's fields.
		String bundle_name = intent.getExtras().getString("village_location");
		if (bundle_name.equals("check_local")) {
			village=(IVillage) intent.getSerializableExtra("key_village");
		} else if (bundle_name.equals("key_village")) {
			village=(IVillage) intent.getExtras().getParcelable("key_village");
		}
		// 添加图钉
		BitmapDrawable marker = (BitmapDrawable) getResources().getDrawable(
				R.drawable.map_single_point_village);
		// Building the overlay needs only the marker and the village, so it can precede
		// setContentView; it is attached once the map view exists.
		VillageOverlay village_overlay = new VillageOverlay(marker);
		village_overlay.addOverlayItem(village);
		setContentView(R.layout.layout_mapgoogle);
		mapview = (MapView) findViewById(R.id.mapview);
		// 基础地图
		mapview.setTraffic(false);
		mapview.setSatellite(false);
		mapview.setBuiltInZoomControls(false);
		mapview.getOverlays().add(village_overlay);

		controler = mapview.getController();
		controler.setZoom(17);
		// Centres on the village in microdegrees, e.g. lat "22.5" and lng "114.25" give
		// GeoPoint(22500000, 114250000).
		controler.animateTo(new GeoPoint(
				(int) (Double.valueOf(village.getLat()) * 1E6), (int) (Double
						.valueOf(village.getLng()) * 1E6)));
		mLocationOverlay = new MyLocationOverlay(this, mapview);
		mapview.getOverlays().add(mLocationOverlay);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.disableCompass();
		setPopView(village);
		showPopView(village);

	}

	/**
	 * Adds the popup hidden at the village's point; BOTTOM_CENTER sits its bottom centre on that
	 * point and the y change lifts it 39 pixels higher.
	 */
	private void setPopView(IVillage village) {
		mPopView = LayoutInflater.from(this).inflate(
				R.layout.layout_map_popview, null);
		mPopView.setVisibility(View.INVISIBLE);
		double lat = Double.valueOf(village.getLat()) * 1E6;
		double lng = Double.valueOf(village.getLng()) * 1E6;
		MapView.LayoutParams layoutParam = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				new GeoPoint((int) lat, (int) lng), MapView.LayoutParams.BOTTOM_CENTER);
		layoutParam.y -= 39;
		mapview.addView(mPopView, layoutParam);
	}

	private void showPopView(IVillage village) {
		// Repeats the zoom and pan done in onCreate, re-anchors the popup at the same point and
		// shows it with the village name only; the address field is left as inflated.
		controler.setZoom(17);
		double lat = Double.parseDouble(village.getLat());
		double lng = Double.parseDouble(village.getLng());
		GeoPoint pt = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		controler.animateTo(pt);
		MapView.LayoutParams layoutParam = (MapView.LayoutParams) mPopView.getLayoutParams();
		layoutParam.point = pt;
		mapview.updateViewLayout(mPopView, layoutParam);
		mPopView.setVisibility(View.VISIBLE);
		((TextView) mPopView.findViewById(R.id.village_name)).setText(village
				.getName());
		mPopView.startAnimation(AnimationUtils.loadAnimation(this,
				com.l99.R.anim.anim_map_popup));
	}

	@Override
	protected void onDestroy() {
		// Stops the location updates started in onCreate.
		if (mLocationOverlay != null) {
			mLocationOverlay.disableMyLocation();
		}
		super.onDestroy();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the activity as visible in the app's state tracking; onStop clears it.
		DoveboxApp.getInstance().addActivityState(this, true);
	}
}
