// Stand-in for the AMap map SDK (the old com.amap.api.maps API, not served in this form): the map object. It
// keeps the camera and the markers, calls the listeners and shows info windows on the plain map view; it draws
// no tiles or markers.
package com.amap.api.maps;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private FrameLayout mView;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCameraPosition;
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private Marker mInfoWindowMarker;
	private View mInfoWindow;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;

	AMap(FrameLayout view) {
		mView = view;
		// The plain view has no projection, so a tap on it stands for a tap on the marker at the camera's centre
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (Marker marker : mMarkers) {
					if (mCameraPosition != null && marker.getPosition().equals(mCameraPosition.target)) {
						if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
							marker.showInfoWindow();
						}
						return;
					}
				}
			}
		});
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.mPosition);
	}

	public void animateCamera(CameraUpdate update) {
		setCamera(update.mPosition);
	}

	/** The listener hears of a move on the main thread, and only when the camera really moved. */
	private void setCamera(final CameraPosition position) {
		if (position.equals(mCameraPosition)) {
			return;
		}
		mCameraPosition = position;
		final OnCameraChangeListener listener = mOnCameraChangeListener;
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCameraChange(position);
				}
			});
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	/** Used by Marker.showInfoWindow: the adapter's view, or the marker title when it gives none. */
	public void showInfoWindow(Marker marker) {
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			TextView title = new TextView(mView.getContext());
			title.setText(marker.getTitle());
			title.setTextColor(Color.BLACK);
			title.setBackgroundColor(Color.WHITE);
			title.setPadding(12, 8, 12, 8);
			window = title;
		}
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow);
		}
		mInfoWindowMarker = marker;
		mInfoWindow = window;
		mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** Used by Marker.hideInfoWindow. */
	public void hideInfoWindow(Marker marker) {
		if (mInfoWindowMarker == marker) {
			mView.removeView(mInfoWindow);
			mInfoWindowMarker = null;
			mInfoWindow = null;
		}
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}
}
