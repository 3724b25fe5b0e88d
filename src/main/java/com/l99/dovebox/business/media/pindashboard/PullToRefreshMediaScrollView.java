/*
 * Puts a MyScrollView holding a MediaView into the PullToRefreshBase frame. It tells the base when
 * the content is at its top or bottom edge, so a pull can start only there. Every constructor
 * installs a refresh listener that completes each refresh at once.
 */
package com.l99.dovebox.business.media.pindashboard;

import android.content.Context;
import android.util.AttributeSet;

import com.stay.pull.lib.PullToRefreshBase;

public class PullToRefreshMediaScrollView extends PullToRefreshBase<MyScrollView>  {
	private MediaView mPinDashboardView;
	/**
	 * Ends each refresh immediately, with no loading of its own.
	 */
	private final OnRefreshListener defaultOnRefreshListener = new OnRefreshListener() {
		
		public void onRefresh() {
			onRefreshComplete();			
		}
	};
	
	public PullToRefreshMediaScrollView(Context context) {
		super(context);
		setOnRefreshListener(defaultOnRefreshListener);
	}
	
	public PullToRefreshMediaScrollView(Context context, int mode) {
		super(context, mode);
		setOnRefreshListener(defaultOnRefreshListener);
	}
	
	public PullToRefreshMediaScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(defaultOnRefreshListener);
	}
		
	public MediaView getPinDashboardView(){
		return mPinDashboardView;
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView scrollView;
		scrollView = new MyScrollView(context, attrs);
		// The MediaView is created here and added as the scroll view's child; getPinDashboardView
		// returns null until this has run.
		mPinDashboardView=new MediaView(getContext());
		scrollView.addView(mPinDashboardView);
		scrollView.setId(scrollView.hashCode());
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return refreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		MyScrollView view = getRefreshableView();
		// Example: child 2000 px tall, viewport 800 and scrollY 1200 give 0, so a pull-up is
		// allowed only at the exact bottom.
		int off = view.getScrollY() + view.getHeight() - view.getChildView().getHeight();
		return off == 0;
	}	
}
