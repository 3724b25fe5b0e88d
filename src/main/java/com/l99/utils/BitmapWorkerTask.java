package com.l99.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageSwitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images on background threads. A remote image is downloaded once into
 * LocalCache.IMAGE and decoded from there; a local one is decoded from its file. The callback
 * formats the bitmap on the worker thread and shows it on the UI thread. With cache, the
 * formatted bitmap is also kept in memory under its url or path.
 */
public class BitmapWorkerTask {

	public interface Callback {
		/** Runs on the worker thread; the result goes to the cache and to setImage. */
		Bitmap formatBitmap(Bitmap bitmap);

		/** Checked before the work starts; false drops the load. */
		boolean isContinue();

		/** Runs on the UI thread with the formatted bitmap and the url or path it came from. */
		void setImage(View view, Bitmap bitmap, String url);
	}

	/** Longer side of decoded images; the small size is for screens 480 px wide or less. */
	private static final int MAX_IMAGE_SIZE_LARGE = 1600;
	private static final int MAX_IMAGE_SIZE_SMALL = 800;
	private static final int THREAD_POOL_SIZE = 3;

	private static BitmapWorkerTask s_instance;

	private int mMaxImageSize = MAX_IMAGE_SIZE_LARGE;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// in KB, an eighth of the heap
	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	public static synchronized BitmapWorkerTask getInstance() {
		if (s_instance == null) {
			s_instance = new BitmapWorkerTask();
		}
		return s_instance;
	}

	private BitmapWorkerTask() {
	}

	/** true: decode up to 1600 px on the longer side; false: up to 800 px. */
	public void setMAX_IMAGE_SIZE(boolean large) {
		mMaxImageSize = large ? MAX_IMAGE_SIZE_LARGE : MAX_IMAGE_SIZE_SMALL;
	}

	public void load(View view, String url, Callback callback, boolean cache) {
		start(view, url, false, callback, cache);
	}

	public void loadWithImageSwitcher(ImageSwitcher switcher, String url, Callback callback, boolean cache) {
		start(switcher, url, false, callback, cache);
	}

	public void loadLocalFileCallback(View view, String path, Callback callback, boolean cache) {
		start(view, path, true, callback, cache);
	}

	private void start(final View view, final String key, final boolean local, final Callback callback, final boolean cache) {
		if (cache) {
			Bitmap bitmap = mMemoryCache.get(key);
			// a caller may have recycled a bitmap it no longer shows
			if (bitmap != null && !bitmap.isRecycled()) {
				callback.setImage(view, bitmap, key);
				return;
			}
		}
		final Context context = view.getContext().getApplicationContext();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (!callback.isContinue()) {
					return;
				}
				String path = local ? key : download(context, key);
				if (path == null) {
					return;
				}
				final Bitmap bitmap = callback.formatBitmap(BitmapUtils.decodeFile(path, mMaxImageSize));
				if (cache && bitmap != null) {
					mMemoryCache.put(key, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.setImage(view, bitmap, key);
					}
				});
			}
		});
	}

	/** The cached file of url, downloaded first if it isn't there; null if the download fails. */
	private String download(Context context, String url) {
		File file = new File(LocalCache.IMAGE.getLocalImgPath(context, url));
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		HttpURLConnection conn = null;
		File tmp = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i("BitmapWorkerTask", "HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			// written beside the cache file and renamed, so a partial file is never taken for it
			tmp = File.createTempFile("img", ".tmp", file.getParentFile());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.w("BitmapWorkerTask", e);
			return null;
		} finally {
			if (tmp != null && tmp.exists()) {
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
