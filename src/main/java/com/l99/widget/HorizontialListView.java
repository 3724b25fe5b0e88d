package com.l99.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its adapter's views out left to right and scrolls horizontally (drag and
 * fling). Only the visible views are attached; the others are recycled as convert views.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	protected ListAdapter		mAdapter;
	/** adapter position of the leftmost child */
	private int					mFirstPosition;
	/** left edge of the leftmost child, relative to this view (<= 0) */
	private int					mDisplayOffset;
	/** scroll position drawn, and the one the next layout moves to */
	protected int				mCurrentX;
	protected int				mNextX;
	/** largest scroll position, known once the last item has been laid out */
	private int					mMaxX		= Integer.MAX_VALUE;
	private boolean				mDataChanged;
	protected Scroller			mScroller;
	private GestureDetector		mGesture;
	private LinkedList<View>	mRecycled	= new LinkedList<View>();

	private DataSetObserver		mDataObserver	= new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private Runnable			mRequestLayout	= new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontialListView(Context context) {
		this(context, null);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mNextX = 0;
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		// no selection in this list
		return null;
	}

	@Override
	public void setSelection(int position) {
		// no selection in this list
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// children get the event (e.g. their own buttons), the gestures scroll the list
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			// rebuilt from the first item, then scrolled back to where it was
			mDataChanged = false;
			for (int i = 0; i < getChildCount(); i++) {
				mRecycled.offer(getChildAt(i));
			}
			removeAllViewsInLayout();
			mFirstPosition = 0;
			mDisplayOffset = 0;
			mCurrentX = 0;
			mMaxX = Integer.MAX_VALUE;
		}
		if (mAdapter == null) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		if (!mScroller.isFinished() || mCurrentX > mMaxX) {
			post(mRequestLayout);
		}
	}

	private int rightEdge() {
		int edge = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			edge += getChildAt(i).getMeasuredWidth();
		}
		return edge;
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		while (child != null && mDisplayOffset + child.getMeasuredWidth() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRecycled.offer(child);
			removeViewInLayout(child);
			mFirstPosition++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && rightEdge() - child.getMeasuredWidth() + dx >= getWidth()) {
			mRecycled.offer(child);
			removeViewInLayout(child);
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void fillList(int dx) {
		int count = mAdapter.getCount();
		int edge = rightEdge();
		while (edge + dx < getWidth() && mFirstPosition + getChildCount() < count) {
			int position = mFirstPosition + getChildCount();
			edge += addItem(position, -1);
			if (position == count - 1) {
				mMaxX = Math.max(0, mCurrentX + edge - getWidth());
			}
		}
		if (count == 0) {
			mMaxX = 0;
		}
		edge = mDisplayOffset;
		while (edge + dx > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			int width = addItem(mFirstPosition, 0);
			edge -= width;
			mDisplayOffset -= width;
		}
	}

	/**
	 * Adds the view of position at index and returns its width.
	 */
	private int addItem(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		return child.getMeasuredWidth();
	}

	private void positionItems(int dx) {
		mDisplayOffset += dx;
		int left = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(left, 0, left + width, child.getMeasuredHeight());
			left += width;
		}
	}
}
