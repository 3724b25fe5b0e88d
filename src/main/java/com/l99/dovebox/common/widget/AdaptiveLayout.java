/*
 * Lays out children left to right and wraps them onto new rows when a row runs out of width, in
 * the way text wraps. onMeasure computes a Position for each child and stores it in map; onLayout
 * later places the children at those positions. Children come from an AdaptiveLayoutAdapter:
 * setAdapter and notifyDataSetChanged call drawLayout, which adds one view per item and gives each
 * view a shared click listener. That listener finds the clicked child's index and passes it to
 * OnAdaptiveItemClickListener. The first row can keep empty space on its right
 * (mFirstRowRightSpace) so another view can sit there.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.dovebox.base.adapter.AdaptiveLayoutAdapter;

import java.util.Hashtable;

public class AdaptiveLayout extends RelativeLayout {

	/**
	 * 适配的适配器
	 */
	private AdaptiveLayoutAdapter<?> mAdapter;
	
	/**
	 * 每一个view的左坐标
	 */
	private int mLeft;
	
	/**
	 * 每一个view的上坐标
	 */
	private int mTop;
	
	/**
	 * 每一个view的右坐标
	 */
	private int mRight;
	
	/**
	 * 布局时的最下坐标
	 */
	private int mBottom;
	
	/**
	 * 横向间距
	 */
	private int mHorizontalSpacing = 8;
	
	/**
	 * 纵向间距
	 */
	private int mVerticalSpacing = 0;
	
	/**
	 * 表示每个view的坐标
	 */
	private Hashtable<View, Position> map = new Hashtable<View, Position>();
	
	/**
	 * 第一排的右边空白区域
	 */
	private int mFirstRowRightSpace = 0;
	
	/**
	 * 当前一共有多少行
	 */
	private int mRowCount = 0;
	
	public AdaptiveLayout(Context context) {
		super(context);
	}

	/**
	 * 指定第一排的右边空白区域大小，单位px
	 * @param firstRowRightSpace
	 */
	public void setFirstRowRightSpace(int firstRowRightSpace) {
		// Used only while the first row is filling (mRowCount == 0); later rows use the full
		// width.
		mFirstRowRightSpace = firstRowRightSpace;
	}
	
	/**
	 * 当前布局时的高度
	 * @return px
	 */
	public int getAdaptiveHeight() {
		// Bottom edge of the last child from the latest onMeasure; 0 when there are no children.
		return mBottom;
	}
	
	/**
	 * 获得当前一共有多少行
	 * @return
	 */
	public int getRowCount() {
		// Counts row breaks, not rows: 0 means everything fits on one row, 2 means three rows.
		return mRowCount;
	}
	
	public AdaptiveLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdaptiveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The l, t, r, b arguments are ignored; positions come only from the map that onMeasure
		// filled, and a child without an entry is logged and not placed.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			Position pos = map.get(child);
			if (pos != null) {
				child.layout(pos.left, pos.top, pos.right, pos.bottom);
			} else {
				Log.i("AdaptiveLayout", "error");
			}
		}
	}
	
	/**
	 * 给定indexInRow（在某一行中是第几个）和childIndex，算出在左坐标处再加多少距离
	 * @param indexInRow
	 * @param childIndex
	 * @return
	 */
	public int getPosition(int indexInRow, int childIndex) {

		// Left offset of the child at position indexInRow in its row: the spacing, plus width plus
		// spacing for each earlier child in that row. Example with spacing 8 and widths 50 and 60:
		// index 0 gives 8, index 1 gives 8+50+8=66, index 2 gives 66+60+8=134.
		return indexInRow > 0 ? (getPosition(indexInRow - 1, childIndex - 1) + getChildAt(childIndex - 1)
				.getMeasuredWidth())
				+ mHorizontalSpacing
				: mHorizontalSpacing;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The RelativeLayout measure pass runs first so each child's getMeasuredWidth and
		// getMeasuredHeight are set before they are used below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		mLeft = 0;
		mRight = 0;
		mTop = 0;
		mBottom = 0;
		// j holds the index of the first child in the current row, so i - j is the child's index
		// within that row.
		int j = 0;
		mRowCount = 0;
		
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			Position pos = new Position();
			View localView = getChildAt(i);
			mLeft = getPosition(i - j, i);
			mRight = mLeft + localView.getMeasuredWidth();
			// Example: width 300, first-row space 72, spacing 8, widths 100 each. Child 0 ends at
			// 108 (108+72 < 300) and child 1 ends at 216 (216+72 < 300). Child 2 would end at 324
			// ≥ 300, so it wraps to left 8, right 108. A child that does not fit on its own still
			// wraps once, even at index 0.
			boolean isWrap = mRight >= widthSize || (mRowCount == 0 && (mRight+mFirstRowRightSpace >= widthSize));
			if (isWrap) {
				mRowCount++;
				j = i;
				mLeft = getPosition(i - j, i);
				mRight = mLeft + localView.getMeasuredWidth();
				// Moves down by the height of the wrapping child itself, not the tallest child of
				// the row above.
				mTop += getChildAt(i).getMeasuredHeight() + mVerticalSpacing;
			}
			mBottom = mTop + localView.getMeasuredHeight();
			pos.left = mLeft;
			pos.top = mTop;
			pos.right = mRight;
			pos.bottom = mBottom;
			map.put(localView, pos);
		}
		// Width is taken from the spec; height is the last child's bottom, and the height spec is
		// not consulted.
		setMeasuredDimension(widthSize, mBottom);
	}
	private class Position {
		int left;
		int top;
		int right;
		int bottom;
	}

	/**
	 * 设置适配器
	 * @param adapter
	 */
	public void setAdapter(AdaptiveLayoutAdapter<?> adapter) {
		// A null adapter is ignored and the current one stays.
		if (adapter != null) {
			mAdapter = adapter;
			mAdapter.setLayoutView(this);
			drawLayout();
		}
	}
	
	/**
	 * 列表的一项被点击的监听器
	 */
	private OnAdaptiveItemClickListener mOnAdaptiveItemClickListener;
	
	/**
	 * AdaptiveLayout 一项被点击的回调接口
	 */
	public interface OnAdaptiveItemClickListener {
		/**
		 * 列表的一项被点击的监听接口
		 * @param view
		 * @param Position
		 */
		void onAdaptiveItemClick(View view, int Position);
	}
	
	/**
	 * 设置列表项的单击监听器
	 * @param onAdaptiveItemClickListener
	 */
	public void setOnAdaptiveItemClickListener(OnAdaptiveItemClickListener onAdaptiveItemClickListener) {
		mOnAdaptiveItemClickListener = onAdaptiveItemClickListener;
	}
	
	/**
	 * 通知数据更新
	 */
	public void notifyDataSetChanged() {
		// All views are removed first because drawLayout only appends.
		removeAllViews();
		drawLayout();
	}
	
	/**
	 * 项被点击的监听
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mOnAdaptiveItemClickListener != null) {
				// Scans the first getItemCount children for v; if none matches, position stays 0.
				int dataSize = mAdapter.getItemCount();
				int position = 0;
				for (int i = 0; i < dataSize; i++) {
					if (getChildAt(i) == v) {
						position = i;
						break;
					}
				}
				mOnAdaptiveItemClickListener.onAdaptiveItemClick(v, position);
			}
		}
	};
	
	/**
	 * 将适配器中的view加入到布局中
	 */
	private void drawLayout() {
		// 获取适配大小
		int dataSize = mAdapter.getItemCount();
		for (int i = 0; i < dataSize; i++) {
			// Called with no convertView and no parent, so the adapter builds a fresh view each
			// time; null views are skipped.
			View view = mAdapter.getView(i, null, null);
			if (view != null) {
				view.setOnClickListener(mOnClickListener);
				addView(view);
			}
		}
	}

	/**
	 * 设置横向间距
	 * @param horizontalSpacing px
	 */
	public void setHorizontalSpacing(int horizontalSpacing) {
		// Only stored; it takes effect at the next onMeasure.
		mHorizontalSpacing = horizontalSpacing;
	}

	/**
	 * 设置纵向间距
	 * @param verticalSpacing px
	 */
	public void setVerticalSpacing(int verticalSpacing) {
		mVerticalSpacing = verticalSpacing;
	}
}
