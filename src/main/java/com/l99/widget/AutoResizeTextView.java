/*
 * Shrinks the text size so one measured line fits the width available after layout. onLayout
 * records that width and turns resizing on. From then on, each non-blank text change runs a search
 * between MIN_TEXT_SIZE and the size read at construction, and applies the result in pixels.
 * measureTextWidth changes the view's shared paint for a moment and then restores it.
 */
package com.l99.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    
	/**
	 * Lower bound of the search, applied as pixels because resetTextSize uses COMPLEX_UNIT_PX.
	 */
	public static final float MIN_TEXT_SIZE = 20;

    /**
     * Upper bound of every search, fixed at construction, so text can never grow past its starting
     * size.
     */
    private float mTextSize;
    
    int maxWidthLimit;
    int minWidthLimit;
    boolean resizable = false;
    
    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextSize = getTextSize();
        
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	if (changed) {
            // Compound padding is subtracted so drawables and padding are excluded from the width
            // the text must fit.
            maxWidthLimit = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            resizable = true;
    	}
    	
        super.onLayout(changed, left, top, right, bottom);
    }
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		
    	super.onTextChanged(text, start, before, after);
        // Before the first changed layout, maxWidthLimit is still 0 and no size would fit, so
        // resizing is skipped until then.
        if (text.toString().trim().equals("") || !resizable)
            return;
        
        resetTextSize(text);
	}

	public void resetTextSize(CharSequence text) {
		float suitableSize = getSuitableSize(text.toString(), MIN_TEXT_SIZE, mTextSize);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, suitableSize);
	}

	// Binary search for the largest size whose text width stays below maxWidthLimit
	private float getSuitableSize(String text, float minSize, float maxSize) {
		// If maxSize - minSize is 2 or less, the loop never runs and minSize is returned.
		float lower = minSize;
		float higher = maxSize;
		float mid = (lower + higher) / 2;
		float realW;
		int position = -1;
		while (higher - lower > 2) {
			mid = (lower + higher) / 2;
			realW = measureTextWidth(text, mid);
			if (realW < maxWidthLimit) {
				lower = mid;
				// position records the last direction, and the search stops at the first change of
				// direction. With bounds 20 and 40: mid 30 fits, so lower is 30; mid 35 is too
				// wide, so it breaks and returns 30.
				if (position == 1) {
					break;
				}
				position = 0;
			} else {
				if (position == 0) {
					break;
				}
				higher = mid;
				position = 1;
			}
		}
		return lower;
	}

	private float measureTextWidth(String text,	float textSize) {
		// The paint is the one the view draws with, so its size is restored after measuring.
		float beforeSize = getTextSize();
		TextPaint textPaint = getPaint();
		textPaint.setTextSize(textSize);
		float textWidth = textPaint.measureText(text);
		textPaint.setTextSize(beforeSize);
		return textWidth;
	}

}
