/*
 * Extends the pinch-zoom image view so that a tap, meaning a touch that never strays more than 30
 * px from where it went down, finishes the hosting Activity. Every event is still passed on to the
 * parent view for zooming.
 */
package com.l99.dovebox.base.activity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.l99.widget.WebPinchImageView;

/**
 * 单击（几乎无移动）时关闭所在页面的图片控件
 */

public class MyWebPinchImageView extends WebPinchImageView {

	private float DOWN_x;
	private float DOWN_y;
	/**
	 * Largest distance from the down point seen during the current gesture; reset on each
	 * ACTION_DOWN.
	 */
	private float MAX_move;
	
	public MyWebPinchImageView(Context context) {
		this(context, null);
	}
	public MyWebPinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			DOWN_x = event.getX();
			DOWN_y = event.getY();
			MAX_move = 0;
			
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			int move_x =(int) Math.abs(event.getX() - DOWN_x);
			int move_y =(int) Math.abs(event.getY() - DOWN_y);
			float distance = (float) Math.sqrt(move_x * move_x + move_y * move_y);
			if(distance > MAX_move){
				MAX_move = distance;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// Example: a drag peaking at 20 px right and 25 px down measures about 32 px and keeps
			// the page open. getContext() must be an Activity for the cast.
			if(MAX_move <= 30){
				((Activity)getContext()).finish();
			}
		}
		
		return super.onTouchEvent(event);
	}
	
}
