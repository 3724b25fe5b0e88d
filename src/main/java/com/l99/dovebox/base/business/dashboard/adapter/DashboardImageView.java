/*
 * Loads a dashboard image and resizes the view to fit the loaded bitmap. loadDashboardImage
 * records the requested URL in mCurrentUrl and starts loadWebImage with a callback. formatBitmap
 * scales wide bitmaps down to the screen width. setImage then posts a step that sets the layout
 * size and the drawable, but only if the URL is still the current one, and afterwards notifies
 * every mListeners entry.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.l99.dovebox.DoveboxApp;
import com.l99.utils.BitmapWorkerTask;
import com.l99.widget.WebLimitImageView;

import java.util.Iterator;
import java.util.Map;

public class DashboardImageView extends WebLimitImageView {

    public DashboardImageView(Context context) {
        super(context);
    }

    public DashboardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadDashboardImage(String url, final boolean vedio) {
        mCurrentUrl = url;
        BitmapWorkerTask.Callback callback = new BitmapWorkerTask.Callback() {

            @Override
            public void setImage(final View view, final Bitmap bitmap, final String url) {
                if (bitmap != null) {
                    // A later request replaces mCurrentUrl, so a bitmap for an older URL, compared
                    // without regard to case, is recycled instead of shown.
                    if (!TextUtils.isEmpty(mCurrentUrl) && mCurrentUrl.equalsIgnoreCase(url)) {
                        // The size change and drawable swap are queued with view.post, so they run
                        // on the view's message queue.
                        view.post(new Runnable() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void run() {
                                if (vedio) {
                                    // Video items always get a fixed 300 by 230 pixel layout size,
                                    // whatever size the bitmap is.
                                    DashboardImageView.this.getLayoutParams().width = 300;
                                    DashboardImageView.this.getLayoutParams().height = 230;
                                } else {
                                    // The bitmap arrives here already scaled by formatBitmap, so
                                    // the view's width never goes past DoveboxApp.screenWidth.
                                    DashboardImageView.this.getLayoutParams().width = bitmap.getWidth();
                                    DashboardImageView.this.getLayoutParams().height = bitmap.getHeight();
                                }
                                DashboardImageView.this.setBackgroundDrawable(null);
                                DashboardImageView.this.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                            }
                        });
                    } else {
                        bitmap.recycle();
                    }
                    // Listeners are called for any non-null bitmap, including a stale one that was
                    // just recycled.
                    if (mListeners == null || mListeners.isEmpty()) {
                        return;
                    }

                    Iterator<Map.Entry<OnLoadFinish, String>> iterator = DashboardImageView.this.mListeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<OnLoadFinish, String> entry = iterator.next();
                        entry.getKey().onImagLoadFinish();
                    }
                }
            }

            @Override
            public boolean isContinue() {
                return true;
            }

            @Override
            public Bitmap formatBitmap(Bitmap bitmap) {
                if (bitmap == null) {
                    return null;
                }
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Scale down to the screen width, keeping the aspect ratio
                if (w > DoveboxApp.screenWidth) {
                    // Example: with a screen width of 720, a 1440x900 bitmap gives sh =
                    // 720*900/1440 = 450, so the result is 720x450. Multiplying before dividing
                    // keeps integer precision.
                    int sh = DoveboxApp.screenWidth * h / w;
                    int sw = DoveboxApp.screenWidth;
                    Bitmap dstbmp = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
                    // createScaledBitmap can return the same object, so the source is recycled
                    // only when a new bitmap was made.
                    if (dstbmp != bitmap) {
                        bitmap.recycle();
                    }
                    return dstbmp;
                }
                return bitmap;
            }
        };
        loadWebImage(url, callback, false);
    }
}
