package com.l99.dovebox.business.chat.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch handling for an ImageZoomView: one finger drags the image, two fingers pinch the zoom.
 * A touch that neither dragged nor pinched is left to the view, so it still counts as a click.
 */
public class SimpleImageZoomListener implements View.OnTouchListener {

	private ImageZoomState mState;
	private float mX, mY;
	private float mStartDistance, mStartZoom;
	private boolean mMoved;

	public void setZoomState(ImageZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getX();
			mY = event.getY();
			mMoved = false;
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
			mStartDistance = distance(event);
			mStartZoom = mState.getmZoom();
			mMoved = true;
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left on the screen carries on the drag
			int other = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(other);
			mY = event.getY(other);
			mStartDistance = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2 && mStartDistance > 0) {
				// e.g. fingers from 200 to 300 px apart at zoom 1 give zoom 1.5
				mState.setmZoom(mStartZoom * distance(event) / mStartDistance);
			} else {
				float dx = event.getX() - mX;
				float dy = event.getY() - mY;
				if (!mMoved && Math.abs(dx) + Math.abs(dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
					return false;
				}
				mMoved = true;
				mState.setmPanX(mState.getmPanX() + dx);
				mState.setmPanY(mState.getmPanY() + dy);
				mX = event.getX();
				mY = event.getY();
			}
			mState.notifyObservers();
			return true;
		default:
			// an up after a drag or pinch is kept from the view, so it isn't taken for a click
			return mMoved;
		}
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
