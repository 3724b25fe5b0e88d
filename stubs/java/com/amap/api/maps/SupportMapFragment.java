// Stand-in for the AMap map SDK (the old com.amap.api.maps API, not served in this form): the map fragment. Its
// view is a plain solid-colour FrameLayout (no tiles are drawn); getMap() is null until that view exists.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private AMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE6E0D2);
		mMap = new AMap(view);
		return view;
	}

	public AMap getMap() {
		return mMap;
	}
}
