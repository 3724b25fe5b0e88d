package com.l99.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.l99.R;
import com.l99.utils.BitmapWorkerTask;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * An ImageView that loads its image from a URL or a local file through BitmapWorkerTask.
 * limit_background is shown while loading (limit_background_loading) or after a failed load
 * (limit_background), when set. Only the result for the last requested url or path is shown.
 */
public class WebLimitImageView extends ImageView {

	public interface OnLoadFinish {
		void onImagLoadFinish();
	}

	/** longer side of the images loaded with setLoadSmallImg(true) when the view has no size yet */
	private static final int						SMALL_SIZE	= 160;

	protected String								mCurrentUrl;
	protected WeakHashMap<OnLoadFinish, String>		mListeners;
	protected boolean								mLoadSmallImg;
	private Drawable								mLimitBackground;
	private Drawable								mLoadingBackground;

	private BitmapWorkerTask.Callback				mCallback	= new BitmapWorkerTask.Callback() {
		@Override
		public Bitmap formatBitmap(Bitmap bitmap) {
			return mLoadSmallImg ? toSmall(bitmap) : bitmap;
		}

		@Override
		public boolean isContinue() {
			return true;
		}

		@Override
		public void setImage(View view, Bitmap bitmap, String url) {
			if (url == null || !url.equals(mCurrentUrl)) {
				return;
			}
			if (bitmap == null) {
				if (mLimitBackground != null) {
					setBackgroundDrawable(mLimitBackground);
				}
				return;
			}
			if (mLoadingBackground != null) {
				setBackgroundDrawable(null);
			}
			setImageBitmap(bitmap);
			notifyLoadFinish();
		}
	};

	public WebLimitImageView(Context context) {
		this(context, null);
	}

	public WebLimitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebLimitImageView);
		mLimitBackground = a.getDrawable(R.styleable.WebLimitImageView_limit_background);
		mLoadingBackground = a.getDrawable(R.styleable.WebLimitImageView_limit_background_loading);
		a.recycle();
	}

	public void setOnImageLoadFinish(OnLoadFinish l) {
		if (mListeners == null) {
			mListeners = new WeakHashMap<OnLoadFinish, String>();
		}
		if (!mListeners.containsKey(l)) {
			mListeners.put(l, "");
		}
	}

	/**
	 * With true, images are scaled down to the view's size (or a thumbnail size) as they load.
	 */
	public void setLoadSmallImg(boolean small) {
		mLoadSmallImg = small;
	}

	public void loadWebImage(String url) {
		loadWebImage(url, mCallback, true);
	}

	/**
	 * Loads url with the given callback, which then shows the image itself; cache keeps the
	 * formatted bitmap in BitmapWorkerTask's memory cache.
	 */
	public void loadWebImage(String url, BitmapWorkerTask.Callback callback, boolean cache) {
		mCurrentUrl = url;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		showLoading();
		BitmapWorkerTask.getInstance().load(this, url, callback, cache);
	}

	public void loadLocalImage(String path) {
		mCurrentUrl = path;
		if (TextUtils.isEmpty(path)) {
			return;
		}
		showLoading();
		BitmapWorkerTask.getInstance().loadLocalFileCallback(this, path, mCallback, false);
	}

	private void showLoading() {
		if (mLoadingBackground != null) {
			setBackgroundDrawable(mLoadingBackground);
		}
	}

	private void notifyLoadFinish() {
		if (mListeners == null) {
			return;
		}
		for (Map.Entry<OnLoadFinish, String> entry : mListeners.entrySet()) {
			entry.getKey().onImagLoadFinish();
		}
	}

	/** Runs on the worker thread; the source bitmap is recycled when a smaller one is made. */
	private Bitmap toSmall(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int max = Math.max(getWidth(), getHeight());
		if (max <= 0) {
			max = SMALL_SIZE;
		}
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= max) {
			return bitmap;
		}
		float scale = (float) max / longer;
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (small != bitmap) {
			bitmap.recycle();
		}
		return small;
	}
}
