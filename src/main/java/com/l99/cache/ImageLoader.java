package com.l99.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.util.LruCache;

import com.l99.support.ConnectivitySupport;
import com.l99.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images from URLs on a thread pool and keeps them in a memory cache. Results, progress
 * and "no network" go to the ImageLoaderHandler given to start().
 */
public class ImageLoader {

	private static final int			DEFAULT_POOL_SIZE	= 3;

	private static ThreadPoolExecutor	s_executor;
	private static IImageCache			s_cache;
	private static volatile boolean		s_connected			= true;

	public static void initialize(Context context) {
		s_executor = new ThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		s_cache = new MemoryImageCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	/**
	 * Follows the connectivity broadcasts; while there is no network start() reports the image as
	 * limited instead of loading it.
	 */
	public static void startConnectivityMonitor(Context context) {
		s_connected = ConnectivitySupport.getConnectivityState(context) != ConnectivitySupport.NetState.NET_NOT_CONNECT;
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				s_connected = ConnectivitySupport.getConnectivityState(context) != ConnectivitySupport.NetState.NET_NOT_CONNECT;
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void setThreadPoolSize(int size) {
		if (size > s_executor.getMaximumPoolSize()) {
			s_executor.setMaximumPoolSize(size);
			s_executor.setCorePoolSize(size);
		} else {
			s_executor.setCorePoolSize(size);
			s_executor.setMaximumPoolSize(size);
		}
	}

	public static void start(final String url, final ImageLoaderHandler handler) {
		Bitmap cached = s_cache.getBitmap(url);
		if (cached != null) {
			handler.obtainMessage(ImageLoaderHandler.MSG_LOADED, new Object[] { url, cached }).sendToTarget();
			return;
		}
		if (!s_connected) {
			handler.obtainMessage(ImageLoaderHandler.MSG_LIMITED, url).sendToTarget();
			return;
		}
		s_executor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] bytes = download(url, handler);
				Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
				s_cache.putBitmap(url, bitmap);
				handler.obtainMessage(ImageLoaderHandler.MSG_LOADED, new Object[] { url, bitmap }).sendToTarget();
			}
		});
	}

	private static byte[] download(String url, ImageLoaderHandler handler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i("ImageLoader", "HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 8192);
			try {
				byte[] buffer = new byte[8192];
				int n, percent = -1;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					if (length > 0 && out.size() * 100 / length != percent) {
						percent = out.size() * 100 / length;
						handler.obtainMessage(ImageLoaderHandler.MSG_PERCENT, percent, 0).sendToTarget();
					}
				}
			} finally {
				in.close();
			}
			return out.toByteArray();
		} catch (IOException e) {
			Log.w("ImageLoader", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * IImageCache on an LruCache sized in KB.
	 */
	private static class MemoryImageCache implements IImageCache {
		private final LruCache<String, Bitmap>	mCache;

		MemoryImageCache(int maxKb) {
			mCache = new LruCache<String, Bitmap>(maxKb) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
		}

		@Override
		public Bitmap getBitmap(String imageId) {
			Bitmap bitmap = mCache.get(imageId);
			// a caller may have recycled a bitmap it no longer shows
			return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
		}

		@Override
		public boolean putBitmap(String imageId, Bitmap thumbnail) {
			if (thumbnail == null) {
				return false;
			}
			mCache.put(imageId, thumbnail);
			return true;
		}

		@Override
		public boolean putBitmap(String imageId, byte[] bytes) {
			return putBitmap(imageId, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}

		@Override
		public boolean hasImage(String imageId) {
			return getBitmap(imageId) != null;
		}

		@Override
		public boolean removeImage(String imageId) {
			return mCache.remove(imageId) != null;
		}

		@Override
		public void clearImage() {
			mCache.evictAll();
		}
	}
}
