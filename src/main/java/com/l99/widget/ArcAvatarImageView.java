package com.l99.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for avatars that can show a bitmap with rounded corners.
 */
public class ArcAvatarImageView extends ImageView {

	/** corner radius as a part of the bitmap's shorter side */
	private static final float	CORNER_RATIO	= 0.1f;

	public ArcAvatarImageView(Context context) {
		super(context);
	}

	public ArcAvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows a copy of bm with its four corners rounded; bm itself is left as it is.
	 */
	public void setImageBitmapRoundConer(Bitmap bm) {
		if (bm == null) {
			super.setImageBitmap(null);
			return;
		}
		Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
		float radius = Math.min(bm.getWidth(), bm.getHeight()) * CORNER_RATIO;
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, 0, 0, paint);
		// ImageView's own setImageBitmap: subclasses route setImageBitmap here
		super.setImageBitmap(out);
	}
}
