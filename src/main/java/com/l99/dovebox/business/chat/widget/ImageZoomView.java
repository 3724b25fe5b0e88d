package com.l99.dovebox.business.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap as its ImageZoomState says: scaled to fit, times the zoom, centred and then
 * shifted by the pan. It redraws whenever the state notifies.
 */
public class ImageZoomView extends View implements Observer {

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();
	private Bitmap mBitmap;
	private ImageZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setImageZoomState(ImageZoomState state) {
		if (mState != null) mState.deleteObserver(this);
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled() || mState == null) return;
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		// e.g. a 600x800 bitmap in a 480x800 view fits at 0.8
		float scale = Math.min((float) getWidth() / bw, (float) getHeight() / bh) * mState.getmZoom();
		mMatrix.setTranslate(-bw / 2f, -bh / 2f);
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(getWidth() / 2f + mState.getmPanX(), getHeight() / 2f + mState.getmPanY());
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
	}
}
