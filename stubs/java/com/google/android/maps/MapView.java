// Stand-in for the Google Maps add-on for Android (com.google.android.maps, not served by any registry): a plain
// solid-colour view (no tiles) that keeps centre, zoom and overlays, and places its child views at their
// GeoPoints with a flat projection.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 1;
	private MapController mController = new MapController(this);
	private List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE6E0D2);
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** The plain view has no zoom controls to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** No tiles are drawn, so there is no satellite view. */
	public void setSatellite(boolean on) {
	}

	/** No tiles are drawn, so there is no traffic layer. */
	public void setTraffic(boolean on) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 256 pixels span the world at zoom 0, doubling with each zoom level
		double pixelsPerE6 = 256.0 * (1 << mZoom) / 360E6;
		Rect out = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int x = getWidth() / 2 + (int) ((lp.point.getLongitudeE6() - mCenter.getLongitudeE6()) * pixelsPerE6);
			int y = getHeight() / 2 - (int) ((lp.point.getLatitudeE6() - mCenter.getLatitudeE6()) * pixelsPerE6) + lp.y;
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(), new Rect(x, y, x, y), out);
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/** A child added with other params is anchored at the current centre. */
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, mCenter, LayoutParams.BOTTOM_CENTER);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		/** Pixels added to the child's position below its point. */
		public int y;
		final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
