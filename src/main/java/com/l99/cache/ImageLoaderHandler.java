package com.l99.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Receives ImageLoader's results on the thread that created it. Subclasses override the hooks
 * they need; each returns whether it handled the message.
 */
public class ImageLoaderHandler extends Handler {

	static final int	MSG_LOADED	= 1;
	static final int	MSG_PERCENT	= 2;
	static final int	MSG_LIMITED	= 3;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOADED:
			Object[] result = (Object[]) msg.obj;
			handleImageLoaded((String) result[0], (Bitmap) result[1]);
			break;
		case MSG_PERCENT:
			handleImagePercent(msg.arg1);
			break;
		case MSG_LIMITED:
			handleImageLimited((String) msg.obj);
			break;
		}
	}

	/**
	 * The image of url, or null if it could not be loaded.
	 */
	protected boolean handleImageLoaded(String url, Bitmap bitmap) {
		return false;
	}

	/**
	 * The image of url was not loaded because there is no network.
	 */
	protected boolean handleImageLimited(String url) {
		return false;
	}

	/**
	 * Download progress, 0..100.
	 */
	protected boolean handleImagePercent(int percent) {
		return false;
	}
}
