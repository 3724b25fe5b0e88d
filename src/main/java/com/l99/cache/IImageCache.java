/*
 * Contract for a bitmap cache keyed by image id, letting callers store, look up, test, remove and
 * clear images.
 */
package com.l99.cache;

import android.graphics.Bitmap;

public interface IImageCache {
	public Bitmap getBitmap(String imageId);

	public boolean putBitmap(String imageId, Bitmap thumbnail);

	public boolean putBitmap(String imageId, byte[] bytes);

	public boolean hasImage(String imageId);

	public boolean removeImage(String imageId);

	public void clearImage();
}
