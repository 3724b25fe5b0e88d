/*
 * A BitmapDrawable whose bitmap is replaced after an asynchronous download. loadImage records the
 * URL and hands ImageLoader a handler. When a bitmap arrives, the handler checks it against the
 * latest recorded URL and passes it to setWebImageBitmap. That method swaps the bitmap in through
 * the non-public setBitmap method, which the static block finds by reflection. If that lookup
 * failed, setBitmap stays null and downloaded bitmaps are ignored.
 */
package com.l99.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.l99.cache.ImageLoader;
import com.l99.cache.ImageLoaderHandler;
import com.l99.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebBitmapDrawable extends BitmapDrawable {

	protected String mImageUrl;
	protected static Method setBitmap;
	protected boolean isLoaded;

	/**
	 * Starts out drawing the bitmap of the given drawable until a download replaces it.
	 */
	public WebBitmapDrawable(BitmapDrawable drawable) {
		super(drawable.getBitmap());
	}

	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 */
	public void loadImage(String imageUrl) {
		mImageUrl = imageUrl;
		ImageLoader.start(mImageUrl, new WebBitmapDrawableHandler());
	}

	static {
		try {
			@SuppressWarnings("unchecked")
			Class<BitmapDrawable> bc = (Class<BitmapDrawable>) Class
					.forName("android.graphics.drawable.BitmapDrawable");
			// The method is non-public, so it is made accessible once here and shared by every
			// instance.
			setBitmap = bc.getDeclaredMethod("setBitmap",
					new Class<?>[] { Bitmap.class });
			setBitmap.setAccessible(true);
		} catch (ClassNotFoundException e) {
			Log.w("l99", e);
		} catch (SecurityException e) {
			Log.w("l99", e);
		} catch (NoSuchMethodException e) {
			Log.w("l99", e);
		}
	}

	class WebBitmapDrawableHandler extends ImageLoaderHandler {

		protected boolean handleImagePercent(int percent) {
			return false;
		}

		protected boolean handleImageLoaded(String imageUrl, Bitmap bitmap) {
			// 如果url不一致，丢弃数据
			if (imageUrl.equalsIgnoreCase(mImageUrl) && bitmap != null) {
				setWebImageBitmap(bitmap);
			}

			return false;
		}
	}

	protected void setWebImageBitmap(Bitmap bitmap) {
		try {
			if (setBitmap == null) {
				return;
			}
			setBitmap.invoke(this, bitmap);

			// The density is reset to the new bitmap's so that it scales like that bitmap, then
			// invalidateSelf asks the host to redraw.
			setTargetDensity(bitmap.getDensity());
			invalidateSelf();

		} catch (IllegalArgumentException e) {
			Log.w("l99", e);
		} catch (IllegalAccessException e) {
			Log.w("l99", e);
		} catch (InvocationTargetException e) {
			Log.w("l99", e);
		}
	}
}
