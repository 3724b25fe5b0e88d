package com.l99.dovebox.business.chat.widget;

import java.util.Observable;

/**
 * Zoom and pan of an ImageZoomView. Zoom 1 fits the whole image in the view; the pan is the image
 * centre's offset from the view centre in px. Setters mark the state changed, and
 * notifyObservers then redraws the views watching it.
 */
public class ImageZoomState extends Observable {

	private static final float MIN_ZOOM = 0.25f;

	private float mZoom = 1f;
	private float mPanX, mPanY;

	public float getmZoom() {
		return mZoom;
	}

	/** at least 0.25 */
	public void setmZoom(float zoom) {
		mZoom = Math.max(MIN_ZOOM, zoom);
		setChanged();
	}

	public float getmPanX() {
		return mPanX;
	}

	public void setmPanX(float panX) {
		mPanX = panX;
		setChanged();
	}

	public float getmPanY() {
		return mPanY;
	}

	public void setmPanY(float panY) {
		mPanY = panY;
		setChanged();
	}
}
