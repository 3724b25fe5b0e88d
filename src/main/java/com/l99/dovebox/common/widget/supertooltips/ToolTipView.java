package com.l99.dovebox.common.widget.supertooltips;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The text of a ToolTip in a box of its colour. A tap reports to the listener and removes it.
 */
public class ToolTipView extends LinearLayout implements View.OnClickListener {

	public interface OnToolTipViewClickedListener {
		void onToolTipViewClicked(ToolTipView toolTipView);
	}

	private OnToolTipViewClickedListener mListener;

	public ToolTipView(Context context, ToolTip toolTip) {
		super(context);
		TextView text = new TextView(context);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setTextColor(Color.WHITE);
		text.setText(toolTip.getText());
		text.setBackgroundColor(toolTip.getColor());
		addView(text);
		setOnClickListener(this);
	}

	public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
		mListener = listener;
	}

	public void remove() {
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) mListener.onToolTipViewClicked(this);
		remove();
	}
}
