/*
 * Shows a Google map of villages with a popup describing the selected one, and keeps that
 * selection in step with other screens. onCreate centres the map on a location saved as JSON in
 * the app config and adds a layer for the device's own position. onDataReceive later adds the
 * village markers, builds the popup and registers the Villages screen and its getPublish() object
 * as selection listeners. Selection flows two ways: tapping a marker reaches onFocusChanged, which
 * shows or hides the popup and forwards the village or null to those listeners, while
 * onDataSelected applies a selection made elsewhere without forwarding it. Lifting a finger
 * anywhere on the map hides the popup.
 */
package com.l99.dovebox.business.post.map.googlemap;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IDataReceiver;
import com.l99.dovebox.base.interfaces.IDataSelected;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.business.post.activity.fragment.Villages;
import com.l99.map.LatLng;
import com.l99.support.ConfigWrapper;

import java.util.ArrayList;
import java.util.List;

public class MapVillages extends MapActivity implements
		IDataReceiver<IVillage>, IDataSelected<IVillage>,
		ItemizedOverlay.OnFocusChangeListener, View.OnTouchListener {
	private MapView mMapView = null;
	private MyLocationOverlay mLocationOverlay;
	private MapController mMapController;
	private View mPopView;
	/**
	 * Points at the most recently created activity, so other code can reach the live map screen
	 * through getInstance.
	 */
	private static MapVillages s_instance;
	/**
	 * Selection listeners notified by onFocusChanged; onDataReceive appends two entries per call,
	 * matching the initial capacity of 2 for the first call.
	 */
	private List<IDataSelected<IVillage>> mDataSelectedListeners = new ArrayList<IDataSelected<IVillage>>(
			2);
	private DoveboxApp mApp;

	/**
	 * Constructs an instance only while onCreate has not yet set s_instance; once an activity
	 * exists this returns that live activity.
	 */
	public static MapVillages getInstance() {
		if (s_instance == null) {
			s_instance = new MapVillages();
		}
		return s_instance;
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// Records the activity as no longer visible in the app's activity-state tracking; onResume
		// sets it back to true.
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = this;
		setContentView(R.layout.layout_mapgoogle);
		mApp = (DoveboxApp) this.getApplication();
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(false);
		mMapView.setOnTouchListener(this);
		mMapController = mMapView.getController();
		mMapController.setZoom(17);
		// Restores the last saved location, stored as JSON under this config key; Gson yields null
		// for a missing value, and the map then keeps its default centre.
		String latlngStr = ConfigWrapper.get("l99.com.key_latlng", null);
		Gson gson = new Gson();
		LatLng latlng = gson.fromJson(latlngStr, LatLng.class);
		if (latlng != null && !latlng.isInvalid()) {
			// Coordinates are strings in degrees; multiplying by 1E6 gives the integer
			// microdegrees GeoPoint takes, e.g. "22.5" becomes 22500000.
			double lat = Double.parseDouble(latlng.getLat());
			double lng = Double.parseDouble(latlng.getLng());
			mMapController.animateTo(new GeoPoint((int) (lat * 1E6),
					(int) (lng * 1E6)));
		}
		// Adds a layer tracking the device's own position; it stays enabled until onDestroy turns
		// it off, and the compass is kept off.
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.disableCompass();
	}

	/**
	 * 显示，或更新数据
	 */
	@Override
	public void onDataReceive(List<IVillage> dataset) {
		// Data arriving before onCreate has found the map view is ignored rather than queued.
		if (mMapView == null)
			return;
		BitmapDrawable marker = (BitmapDrawable) getResources().getDrawable(
				R.drawable.map_single_point_village);
		// Each call builds a new overlay from the whole dataset and adds it on top of any earlier
		// ones, with this activity as its focus listener so marker taps reach onFocusChanged.
		VillageOverlay villagesOverlay = new VillageOverlay(marker);
		villagesOverlay.addOverlayItems(dataset);
		villagesOverlay.setOnFocusChangeListener(this);
		mMapView.getOverlays().add(villagesOverlay);
		mMapView.invalidate();
		String latlngStr = ConfigWrapper.get("l99.com.key_latlng", null);
		Gson gson = new Gson();
		LatLng latlng = gson.fromJson(latlngStr, LatLng.class);
		// The popup is created here, anchored at the saved location when one exists, and
		// showPopView dereferences it, so selecting a village needs this step to have run.
		setPopView(latlng);
		// Registers the Villages screen and its getPublish() object so they learn which village
		// the map has selected; a repeated call adds them again.
		Villages village = Villages.getInstance();
		mDataSelectedListeners.add(village);
		mDataSelectedListeners.add(village.getPublish());
	}

	@Override
	protected void onDestroy() {
		if (mLocationOverlay != null) {
			mLocationOverlay.disableMyLocation();
		}
		// Clears the static reference only while it still refers to this activity, so a newer
		// instance set by its own onCreate is kept.
		if (s_instance == this) {
			s_instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Required by MapActivity; reports that no route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Applies a selection made outside the map: a village pans the map and fills the popup, null
	 * hides it. Unlike onFocusChanged it does not notify mDataSelectedListeners.
	 */
	@Override
	public void onDataSelected(IVillage data) {
		if (data != null) {
			showPopView(data);
		} else {
			hidePopView();
		}
	}

	private void setPopView(LatLng latlng) {
		mPopView = LayoutInflater.from(this).inflate(
				R.layout.layout_map_popview, null);
		mPopView.setVisibility(View.INVISIBLE);
		// The anchor defaults to the current map centre and a saved location replaces it; it only
		// matters until showPopView moves the popup onto a village.
		GeoPoint point = mMapView.getMapCenter();
		if (latlng != null) {
			double lat = Double.valueOf(latlng.getLat()) * 1E6;
			double lng = Double.valueOf(latlng.getLng()) * 1E6;
			point = new GeoPoint((int) lat, (int) lng);
		}
		MapView.LayoutParams layoutParam = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				point, MapView.LayoutParams.BOTTOM_CENTER);
		// BOTTOM_CENTER puts the popup's bottom centre on the anchor point; reducing y lifts it a
		// further 39 pixels above that point.
		layoutParam.y -= 39;
		mMapView.addView(mPopView, layoutParam);
	}

	/**
	 * Re-zooms to level 17, pans to the village, re-anchors the existing popup at the same
	 * microdegree point the marker uses, fills in name and address and plays the pop-up animation.
	 */
	private void showPopView(IVillage village) {
		mMapController.setZoom(17);
		double lat = Double.parseDouble(village.getLat());
		double lng = Double.parseDouble(village.getLng());
		GeoPoint pt = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		mMapController.animateTo(pt);
		MapView.LayoutParams layoutParam = (MapView.LayoutParams) mPopView.getLayoutParams();
		layoutParam.point = pt;
		mMapView.updateViewLayout(mPopView, layoutParam);
		mPopView.setVisibility(View.VISIBLE);
		((TextView) mPopView.findViewById(R.id.village_name)).setText(village
				.getName());
		((TextView) mPopView.findViewById(R.id.village_address))
				.setText(village.getAddress());
		mPopView.startAnimation(AnimationUtils.loadAnimation(this,
				com.l99.R.anim.anim_map_popup));
	}

	private void hidePopView() {
		// Only a visible popup is hidden, so repeated hide requests from touches or lost focus
		// don't replay the pop-down animation.
		if (mPopView.getVisibility() == View.VISIBLE) {
			mPopView.setVisibility(View.INVISIBLE);
			mPopView.startAnimation(AnimationUtils.loadAnimation(this,
					com.l99.R.anim.anim_map_popdown));
		}
	}

	@Override
	public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
		IVillage village = null;
		if (newFocus == null) {
			hidePopView();
		} else {
			// The cast holds because this listener is only set on VillageOverlay, whose items are
			// all VillageOverlayItem.
			village = ((VillageOverlayItem) newFocus).getVillage();
			showPopView(village);
		}
		// Every listener hears about each focus change, receiving null when focus was lost.
		for (IDataSelected<IVillage> listener : mDataSelectedListeners) {
			listener.onDataSelected(village);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (mPopView != null && mPopView.getVisibility() == View.VISIBLE) {
				hidePopView();
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the map still pans, zooms and handles
		// marker taps.
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the activity as visible again in the app's activity-state tracking.
		DoveboxApp.getInstance().addActivityState(this, true);
	}
	
}
