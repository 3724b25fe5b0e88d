/*
 * Draws TextView content rotated by an angle read from the rotate attribute in a custom XML
 * namespace, turning the canvas about the view's measured centre before the text is drawn.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以旋转的textview
 * 
 */
public class SlantTextView extends TextView 
{
	private static final float DEFAULT_DEGREES = 0;
	private static final String NAMESPACE = "http://www.l99.com/apk/res/com.l99";
	private static final String ATTR_ROTATE ="rotate";
	private float degrees;

	public SlantTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		degrees = attrs.getAttributeFloatValue(NAMESPACE, ATTR_ROTATE, DEFAULT_DEGREES);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(degrees, getMeasuredWidth()/2, getMeasuredHeight()/2);
		super.onDraw(canvas);
	}

}
