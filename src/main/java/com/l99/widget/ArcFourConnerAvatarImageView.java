/*
 * An avatar image view that sends every bitmap given to setImageBitmap through the parent's
 * setImageBitmapRoundConer instead of the default path.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class ArcFourConnerAvatarImageView extends ArcAvatarImageView {
	public ArcFourConnerAvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		setImageBitmapRoundConer(bm);
	}
}
