package com.l99.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * A horizontal gallery of the adapter's views. The scrolling list is a HorizontialListView
 * filling this view; its item clicks come out through this view's OnItemClickListener.
 */
public class GlideView extends AdapterView<ListAdapter> {

	private HorizontialListView	mList;

	public GlideView(Context context) {
		this(context, null);
	}

	public GlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new HorizontialListView(context);
		mList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				performItemClick(view, position, id);
			}
		});
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return mList.getAdapter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mList.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mList.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mList.getMeasuredWidth(), mList.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mList.layout(0, 0, r - l, b - t);
	}
}
