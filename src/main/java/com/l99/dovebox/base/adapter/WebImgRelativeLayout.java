/*
 * Full-screen photo page that inflates an image view together with a progress spinner. The spinner
 * is hidden when the image reports that loading has finished. A touch that never moves far from
 * its down point counts as a tap and finishes the hosting activity, so the context must be an
 * Activity.
 */
package com.l99.dovebox.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.activity.MyWebPinchImageView;
import com.l99.widget.WebLimitImageView;

public class WebImgRelativeLayout extends RelativeLayout implements WebLimitImageView.OnLoadFinish {

	private MyWebPinchImageView img;
	private ProgressBar pb;

	public WebImgRelativeLayout(Context context) {
		this(context, null);
	}

	public WebImgRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_webimg_relativelayout, this);
		img = (MyWebPinchImageView) view.findViewById(R.id.webimg_imgview);
		pb = (ProgressBar) view.findViewById(R.id.webimg_progressBar1);
	}
	
	public void loadImg(boolean isLocal,String url) {
		// The finish listener is registered before either load starts, so it is in place for both
		// the local path and the web path.
		img.setOnImageLoadFinish(this);
		if (isLocal) {
			img.loadLocalImage(url);
		}
		else 
			img.loadWebImage(url);
	}

	@Override
	public void onImagLoadFinish() {
		pb.setVisibility(View.GONE);
	}

	private float DOWN_x;
	private float DOWN_y;
	private float MAX_move; // 本次touch事件中, 移动距离的最大值

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			DOWN_x = event.getX();
			DOWN_y = event.getY();
			MAX_move = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int move_X = (int) Math.abs(event.getX() - DOWN_x);
			int move_Y = (int) Math.abs(event.getY() - DOWN_y);
			// Distance is always measured from the down point, and only the largest value is kept.
			// For example, moving 18 px right and 24 px down gives 30, which still counts as a
			// tap.
			float move_sum = (float) Math.sqrt(move_X * move_X + move_Y * move_Y);
			if (move_sum > MAX_move) {
				MAX_move = move_sum;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The threshold is in raw pixels, so the tap tolerance is physically smaller on denser
			// screens.
			if (MAX_move <= 30) {
				// 点击事件
				((Activity) getContext()).finish();
			}
		}
		return super.onTouchEvent(event);
	}
}
