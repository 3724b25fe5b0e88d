/*
 * A Gallery that gives each child a static 3D camera transform: pushed back in depth, dropped
 * along a parabola, pulled toward the center and faded as it leaves the visible width. The
 * selected child is drawn last so it overlaps its neighbours. Touches are hit-tested by mapping
 * the point through the inverse of that same transform. Only the selected child can receive them;
 * the Gallery handles the rest.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import android.R;
import android.widget.Gallery;

public class CoverFlow extends Gallery {

	/**
	 * One camera is shared by all children, so each transform is wrapped in save and restore.
	 */
	private Camera mCamera = new Camera();
	protected float mCoverflowCenter;
	/**
	 * Written by containPoint as a side effect and read by dispatchTouchEvent right after that
	 * call, so the call order matters.
	 */
	private float[] intercept_xy = new float[2];
	private float k_y = 0.0f;

	protected String classname = getClass().getSimpleName();

	public CoverFlow(Context context) {
		this(context, null);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.galleryStyle);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
		this.setChildrenDrawingOrderEnabled(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean flag = false;
		float fx = event.getX();
		float fy = event.getY();
		View selectedView = this.getSelectedView();
		if (selectedView != null && containPoint(selectedView, (int) event.getX(), (int) event.getY())) {
			// This is the same object as event, not a copy, so the original coordinates are put
			// back below if the child does not consume the event.
			MotionEvent transformedEvent = event;
			transformedEvent.setLocation(intercept_xy[0] - selectedView.getLeft(),intercept_xy[1] - selectedView.getTop());
			flag = selectedView.dispatchTouchEvent(transformedEvent);
		}
		if (!flag) {
			event.setLocation(fx, fy);
			flag = super.dispatchTouchEvent(event);
		}
		return flag;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	private static float getCenterOfView(View view) {
		// The width is halved with integer division.
		return view.getLeft() + view.getWidth() / 2;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCoverflowCenter = (w - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
		// k_y equals h/(2w²). With h=400 and w=800, an offset of 400 drops a child by
		// 0.0003125×160000 = 50 pixels.
		k_y = (float) h / w / w / 2.0f;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int res = i;
		int mSelectedPosition = getSelectedItemPosition();

		final int mFirstPosition = this.getFirstVisiblePosition();
		int selectedIndex = mSelectedPosition - mFirstPosition;

		// If the selected item is not among the visible children, the default drawing order is
		// kept.
		if (selectedIndex < 0) {
			return res;
		}

		if (i == childCount - 1) {
			// return the position of the item which is currently selected.
			res = selectedIndex;
		} else if (i >= selectedIndex) {
			// return the index in the end, backwards from the last one to the
			// selected index.
			// e.g. selected index = 2, child Count = 7
			// 2 -> 6
			// 3 -> 5
			// 4 -> 4
			// 5 -> 3
			// 6 -> 2
			res = childCount - (i - selectedIndex) - 1;
		} else {
			// return any previous index
			res = i;
		}

		return res;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		final float child_center = getCenterOfView(child);
		float offset = (child_center - mCoverflowCenter);

		float abs_offset = Math.abs(offset);
		float openoffset = 0;
		// openoffset is how far the child extends past either edge. A 200-wide child with 50
		// pixels outside gets alpha 0.75.
		if (child.getRight() > this.getWidth()) {
			openoffset = child.getRight() - this.getWidth();
		} else if (child.getLeft() < 0) {
			openoffset = 0 - child.getLeft();
		}
		t.setAlpha(1 - openoffset / child.getWidth());

		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();

		final int imageHeight = child.getHeight();
		final int imageWidth = child.getWidth();

		float f_t = 0f;
		// f_t falls from 1 at the center to 0 once the offset reaches one child width, so the
		// depth moves from -400 to -260.
		if (abs_offset < child.getWidth()) {
			f_t = 1 - abs_offset / child.getWidth();
		}
		float tanslate_z = -260 - 140 * f_t;
		mCamera.translate(0, 0, tanslate_z);

		float tanslate_y = k_y * abs_offset * abs_offset;
		mCamera.translate(0, tanslate_y, 0);

		float ratio = (float) offset / mCoverflowCenter;
		// The fifth-power curve leaves near-center children almost in place. With ratio 0.5 and a
		// 180-wide child, the shift is -0.5×0.0625×100 = -3.125, and at ratio 1 it is -100.
		float tanslate_x = -ratio * Math.abs(ratio * ratio * ratio * ratio)
				* child.getWidth() / 1.8f;
		mCamera.translate(tanslate_x, 0, 0);

		mCamera.getMatrix(imageMatrix);
		// The pre- and post-translation make the camera transform act about the child's center
		// rather than its top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();

		return true;
	}

	@Override
	public int pointToPosition(int x, int y) {
		// Only the selected child can match, so a point over any other child gives -1.
		int position = -1;
		int count = getChildCount();
		if (count != 0) {
			View child = getSelectedView();
			if (child != null) {
				if (containPoint(child, x, y)) {
					position = getSelectedItemPosition();
				}
			}
		}
		return position;
	}

	// Maps the point back through the child's static transformation and tests it against the hit rect
	private boolean containPoint(View v, float x, float y) {
		// The matrix combines the child's static transform with the offset to its position, and
		// the inverse maps the touch back into untransformed space. If the matrix cannot be
		// inverted, the raw point is tested and intercept_xy keeps its old value.
		Rect rect = new Rect();
		v.getHitRect(rect);
		Transformation trans = new Transformation();
		getChildStaticTransformation(v, trans);
		float dx = 0, dy = 0;

		dx = v.getLeft();
		dy = v.getTop();

		Matrix matTranslate = new Matrix();
		matTranslate.postTranslate(dx, dy);

		Matrix matrix = trans.getMatrix();
		matrix.postConcat(matTranslate);

		Matrix mat = new Matrix();
		boolean flag = matrix.invert(mat);
		if (flag) {
			float[] pointsSrc = { x, y };
			float[] pointsEnd = { 0, 0 };
			mat.mapPoints(pointsEnd, pointsSrc);

			// dx and dy are added back because the hit rect is in the parent's coordinates.
			x = pointsEnd[0] + dx;
			y = pointsEnd[1] + dy;

			intercept_xy[0] = x;
			intercept_xy[1] = y;
		}

		return rect.contains((int) x, (int) y);
	}
}
