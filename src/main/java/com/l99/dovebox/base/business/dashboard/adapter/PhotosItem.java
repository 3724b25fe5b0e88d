/*
 * Inflates a photo cell holding an image view, a loading indicator, a GIF badge and a video
 * marker, and sends a path to the image view's web loader or local loader depending on its URI
 * scheme. The item registers itself as the image's load-finish listener, so for network images the
 * loading indicator stays visible until the image view reports completion. For local files the
 * indicator is hidden at once. Subclasses override initView to attach extra listeners after the
 * base views are found, so super.initView must run first.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.l99.android.lifangwang.R;
import com.l99.support.MediaFile;
import com.l99.widget.WebLimitImageView;

public class PhotosItem extends RelativeLayout implements WebLimitImageView.OnLoadFinish {

    // 图片View
    protected DashboardImageView mPhoto;
    // 加载中View
    protected LinearLayout mLlayout;
    // GifImage资源
    protected ImageView mGif;
    // vedio标志
    protected ImageView mVideo;

    // 为true时网络图片用loadDashboardImage加载,否则用loadWebImage
    private boolean isAutoChanged = true;

    public PhotosItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs from the constructor, so every view field is set before any public method
        // can be called; a subclass override also runs here, before the subclass's own constructor
        // body.
        initView();
    }

    public void setAutoChanged(boolean b) {
        isAutoChanged = b;
    };

    public DashboardImageView getPhoto() {
        return mPhoto;
    }

    public PhotosItem(Context context) {
        this(context, null);
    }

    // 加载布局
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.multi_photo_item, this);
        mPhoto = (DashboardImageView) findViewById(R.id.photo_multi_limitimg);
        // Registering here makes onImagLoadFinish the only path that hides the loading indicator
        // for network images.
        mPhoto.setOnImageLoadFinish(this);
        mLlayout = (LinearLayout) findViewById(R.id.photo_multi_llayout);
        mGif = (ImageView) findViewById(R.id.photo_multi_gifimg);
        mVideo = (ImageView) findViewById(R.id.btn_vedio_play);
    }

    // 加载图片
    public void loadPhoto(int width, int height, String filePath) {
        // Delegates with vedio=false, so callers of this overload never pass the video flag to
        // loadDashboardImage.
        loadPhoto(width, height, filePath, false);

    }

     public void loadPhoto(int width, int height, String filePath,boolean vedio) {
        // A null or empty path does nothing, leaving the image and indicator as they were.
        if (!TextUtils.isEmpty(filePath)) {
            // This only turns the GIF badge on; nothing in this class turns it off, so a reused
            // item keeps it until the subclass's resetView hides it.
            if (MediaFile.isGifFileType(filePath)) {
                setImgVisible(View.VISIBLE);
            }
            // 若是网络图像
            String scheme = Uri.parse(filePath).getScheme();
            // Only exact lowercase "http" or "https" count as network; any other scheme goes to
            // the local loader, and so does a plain path such as "/sdcard/a.jpg", whose scheme
            // parses as null.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                if (isAutoChanged) {
                    mPhoto.loadDashboardImage(filePath,vedio);
                } else {
                    mPhoto.loadWebImage(filePath);
                }
            } else {
                // Local loads hide the indicator up front because no network wait applies.
                mLlayout.setVisibility(View.GONE);

                mPhoto.loadLocalImage(filePath);

            }
        }
    }

    private void setImgVisible(int visible) {
        mGif.setVisibility(visible);
    }

    @Override
    public void onImagLoadFinish() {
        // 隐藏进度条
        mLlayout.setVisibility(View.GONE);
    }
}
