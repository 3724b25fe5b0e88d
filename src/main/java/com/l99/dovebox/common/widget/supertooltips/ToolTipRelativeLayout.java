package com.l99.dovebox.common.widget.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Overlay that holds tooltips. It should cover the views it points at; touches on its empty area
 * pass through to the views below.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

	public ToolTipRelativeLayout(Context context) {
		super(context);
	}

	public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Adds a tooltip centred under view, or above it when there is no room below. It is placed
	 * once both are laid out, and stays hidden until then.
	 */
	public ToolTipView showToolTipForView(ToolTip toolTip, final View view) {
		final ToolTipView toolTipView = new ToolTipView(getContext(), toolTip);
		toolTipView.setVisibility(INVISIBLE);
		addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		post(new Runnable() {
			@Override
			public void run() {
				int[] mine = new int[2];
				int[] anchor = new int[2];
				getLocationOnScreen(mine);
				view.getLocationOnScreen(anchor);
				int left = anchor[0] - mine[0] + (view.getWidth() - toolTipView.getWidth()) / 2;
				left = Math.max(0, Math.min(left, getWidth() - toolTipView.getWidth()));
				int top = anchor[1] - mine[1] + view.getHeight();
				if (top + toolTipView.getHeight() > getHeight()) top = anchor[1] - mine[1] - toolTipView.getHeight();
				LayoutParams params = (LayoutParams) toolTipView.getLayoutParams();
				params.leftMargin = left;
				params.topMargin = top;
				toolTipView.setLayoutParams(params);
				toolTipView.setVisibility(VISIBLE);
			}
		});
		return toolTipView;
	}
}
