package com.l99.dovebox.common.widget.supertooltips;

/**
 * What a ToolTipView shows: its text and its box colour. Built with the with* calls, e.g.
 * new ToolTip().withText(text).withColor(color).
 */
public class ToolTip {

	private CharSequence mText;
	private int mColor = 0xFF666666;

	public ToolTip withText(String text) {
		mText = text;
		return this;
	}

	public ToolTip withColor(int color) {
		mColor = color;
		return this;
	}

	public CharSequence getText() {
		return mText;
	}

	public int getColor() {
		return mColor;
	}
}
