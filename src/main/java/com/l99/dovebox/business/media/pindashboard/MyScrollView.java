/*
 * Reports scroll events of a ScrollView to a single OnScrollListener. A touch listener tracks
 * finger velocity. A release faster than 500 px/s starts a check that polls scrollY every 100 ms
 * and calls onScrollStop once a poll sees no change. Scroll changes while the tracked velocity is
 * under that threshold, or at the very top, are passed on through onAutoScroll.
 */
package com.l99.dovebox.business.media.pindashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ScrollView;

public final class MyScrollView extends ScrollView {

	public interface OnScrollListener {
		/**
		 * 滚动正在停止
		 * */
		void onScrollStop();

		/**
		 * 自动滚动
		 * */
		void onAutoScroll(int l, int t, int oldl, int oldt);

	}

	private OnScrollListener onScrollListener;
	private View mchildView;
	/**
	 * Threshold in pixels per second, since velocity is computed with a 1000 ms unit.
	 */
	private static final int MIN_Y_LOADVOLETRACKER = 500;
	private VelocityTracker mVelocityTracker;

	private int oldYPosition;

	private Runnable scrollCheckTask = new Runnable() {		
		public void run() {
			// Compares with the offset stored by the previous run; while they differ, it stores
			// the new offset and checks again 100 ms later.
			if (oldYPosition == getScrollY()) {
				if (onScrollListener != null) {
			    	onScrollListener.onScrollStop();
				}
			} else {
			    oldYPosition = getScrollY();  
			    postDelayed(this, 100);
			}
			
		}  
	};

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent ev) {
			// ACTION_UP recycles and nulls the tracker, so a new one is obtained for the next
			// gesture.
			initVelocityTracker();
			mVelocityTracker.addMovement(ev);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// 定位变速器采样时间单位
				mVelocityTracker.computeCurrentVelocity(1000);
				break;
			case MotionEvent.ACTION_UP:
				// Only a fast release starts stop detection; the first check runs 400 ms later.
				if (Math.abs(mVelocityTracker.getYVelocity()) > MIN_Y_LOADVOLETRACKER) {
					postDelayed(scrollCheckTask, 400);					
				}
				
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
			}
			// Returning false leaves the event to the ScrollView's own scrolling.
			return false;
		}
		
	};

	// 监听滚动状态
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		getChildView();
		initVelocityTracker();
		// A change is passed on while the last computed velocity is under 500 px/s, and at offset
		// 0 regardless of speed.
		if (Math.abs(mVelocityTracker.getYVelocity()) < MIN_Y_LOADVOLETRACKER
				&& t != oldt) {						
			// 自动滚动
			autoScroll(l, t, oldl, oldt);
		} else if (t == 0) {
			// 自动滚动
			autoScroll(l, t, oldl, oldt);
		}

	}

	private void autoScroll(int l, int t, int oldl, int oldt) {
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
	}

	private void initVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
	}

	public MyScrollView(Context context) {
		this(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnTouchListener(onTouchListener);
	}

	public View getChildView() {
		if (mchildView == null) {
			mchildView = getChildAt(0);
		}
		return mchildView;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
}
