package com.l99.dovebox.business.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video capture screen's player; a plain VideoView.
 */
public class DoveVideoView extends VideoView {

	public DoveVideoView(Context context) {
		super(context);
	}

	public DoveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
