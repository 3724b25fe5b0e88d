/*
 * Shows one image inside a WebView so that the built-in zoom controls and the wide viewport give
 * pinch zooming. A local file is wrapped in a small HTML page that stretches the image to full
 * width. A remote URL is first fetched through BitmapWorkerTask, and its cached local copy is then
 * loaded the same way. Registered listeners are told about completion only through loadLocalImage.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.l99.utils.BitmapWorkerTask;
import com.l99.utils.LocalCache;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class WebPinchImageView extends WebView {
	
	/**
	 * Listeners are the keys, so a listener that is dropped everywhere else can still be
	 * collected. The value is always an empty string.
	 */
	protected WeakHashMap<WebLimitImageView.OnLoadFinish, String> mListeners;
	protected String mImageUrl;
	
	public WebPinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
	}

	public WebPinchImageView(Context context) {
        this(context, null);
	}	
	
	/**
	 * Wide viewport with overview mode fits the page to the view's width. File access lets the
	 * page load its file URI image.
	 */
	public void init(){
		WebSettings websetting = getSettings();
		if (websetting!=null) {
			websetting.setUseWideViewPort(true);
			websetting.setLoadWithOverviewMode(true);
			
			websetting.setSupportZoom(true);
			websetting.setBuiltInZoomControls(true);
			
			websetting.setAllowFileAccess(true);
			websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}
	
	public void setOnImageLoadFinish(WebLimitImageView.OnLoadFinish l){
		if (mListeners==null) {
			mListeners = new WeakHashMap<WebLimitImageView.OnLoadFinish, String>();
		}
		// Registering the same listener twice leaves a single entry, so it is called once per
		// load.
		if (!mListeners.containsKey(l)) {
			mListeners.put(l, "");
		}
	}

	public void loadLocalImage(String url){
		File file = new File(url);
		if (file.exists()) {
			loadImage(file);
			// Runs only after the existence check passes, so a missing file loads nothing and
			// notifies no one.
			if (mListeners!=null&&!mListeners.isEmpty()) {
				for (Map.Entry<WebLimitImageView.OnLoadFinish, String> entry : mListeners.entrySet()) {
					entry.getKey().onImagLoadFinish();
				}
			}
		}
	}

	/**
	 * Unlike loadLocalImage, this path never notifies the registered listeners.
	 */
	public void loadLocalImageFile(File file){
		if (file!=null&&file.exists()) {
			loadImage(file);
		}
	}
	
	private final String HTML = "<html><body style=\"margin:0;padding:0;\"><table style=\"width:100%%;height:100%%;\"><tr><td style=\"width:100%%;height:100%%;text-align:center\"><img src=\"%s\" width=\"100%%\"/></td></tr></table></body></html>";
	private void loadImage(File file){
		String url = Uri.fromFile(file).toString();
		String data = String.format(HTML, url);
		try{
			// A null base URL and history URL are passed, and any exception is only printed, so a
			// failed load leaves the view unchanged.
			loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void loadWebImage(String remoteUrl){
		if (!TextUtils.isEmpty(remoteUrl)) {
			mImageUrl = remoteUrl;
			BitmapWorkerTask.Callback callback = new BitmapWorkerTask.Callback() {
				
				@Override
				public void setImage(View v, Bitmap img, String url) {
					if (this!=null) {
						// Reads mImageUrl when the download finishes, not the url argument. A
						// later loadWebImage call therefore points an earlier callback at the
						// newer image's cached path.
						String localPath = LocalCache.IMAGE.getLocalImgPath(getContext(), mImageUrl);
						loadLocalImage(localPath);
					}
				}
				
				@Override
				public boolean isContinue() {
					return true;
				}
				
				@Override
				public Bitmap formatBitmap(Bitmap img) {
					return img;
				}
			};
			
			BitmapWorkerTask.getInstance().load(this, remoteUrl, callback, false);
		}
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
}
