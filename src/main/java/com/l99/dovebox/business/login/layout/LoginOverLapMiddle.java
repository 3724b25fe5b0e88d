/*
 * Overlay whose only child is an empty image view centred in the parent. It reports every touch
 * event to an optional listener, then still consumes the event through the base class.
 */
package com.l99.dovebox.business.login.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoginOverLapMiddle extends AbsLoginOverLap {
	
	public static interface MiddleOverLapTouchListeren{
		public void middleOverLapTouch();
	}
	
	private MiddleOverLapTouchListeren mListener;
	public void setTouchListeren(MiddleOverLapTouchListeren listener){
		mListener = listener;
	}
	
	public LoginOverLapMiddle(Context context){
		this(context, null);
	}
	
	public LoginOverLapMiddle(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void addViews() {
		// No image is set, so this child shows nothing.
		ImageView imgView = new ImageView(this.getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(imgView, params);
	}
	
	/**
	 * Fires for each MotionEvent, including down, move and up, so the listener can run several
	 * times per gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mListener != null)
			mListener.middleOverLapTouch();
		// The base implementation returns true, so the event is still consumed here.
		return super.onTouchEvent(event);
	}
	
	

}
