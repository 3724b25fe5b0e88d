/*
 * Supplies the home page image. getIndexImage returns whatever was cached before and also requests
 * API 901. The response handler passes the image string to loadWebImage. If the server version is
 * newer, it saves that string in config and downloads the file into the local cache, so the new
 * image is only returned by a later getIndexImage call.
 */
package com.l99.dovebox.business.guide.function;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.l99.cache.ImageLoaderHandler;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.support.ConfigWrapper;
import com.l99.support.SystemSupport;
import com.l99.utils.BitmapUtils;
import com.l99.utils.BitmapWorkerTask;
import com.l99.utils.LocalCache;

import java.io.File;

public class DynamicImageLoader {
	// handler
	private IndexImageLoaderHandler mHandler;
	// 调用Activity
	private Activity mContext;
	
	protected ApiResponseHandler<Response> mApiResultHandler;

	public DynamicImageLoader(Activity context) {
		mContext = context;
		mHandler = new IndexImageLoaderHandler();

	}

	// 首页高清图片
	public Bitmap getIndexImage() {
		// Stays null when no image string has been stored yet.
		Bitmap bitmap = null;
		String indexImageStr = ConfigWrapper.get("com.l99.dovebox.indeximage", null);
		if (indexImageStr != null && !"".equals(indexImageStr)) {
			String[] localArray = indexImageStr.split("\\?");
			String imgPath = LocalCache.IMAGE.getLocalImgPath(mContext,
					localArray[0]);

			bitmap = getLocalImg(imgPath);

		}
		// The request is sent whether or not a cached image was found.
		getApiData();
		return bitmap;
	}

	// 加载
	private void loadWebImage(String homePageImage) {
		// The string has the form path?v=N; splitting on '?' gives the URL and "v=N", and
		// splitting that on '=' gives the version N.
		if(homePageImage != null && !homePageImage.trim().equals(""))
		{
		String[] remoteArray = homePageImage.split("\\?");
		String imgUrl = remoteArray[0];
		String[] versionArray = remoteArray[1].split("=");
		int remoteVersion = Integer.valueOf(versionArray[1]);

		String localStr = ConfigWrapper.get("com.l99.dovebox.indeximage",
				null);
		if (localStr != null) {
			String[] localArray = localStr.split("\\?");
			String[] localVersionArray = localArray[1].split("=");
			int localVersion = Integer.valueOf(localVersionArray[1]);
			// Equal versions also return, so for example local 3 against remote 3 downloads
			// nothing; only a strictly higher remote version continues.
			if (localVersion >= remoteVersion) {
				return;
			}
		}

		// The config now points at the new version before the download has finished.
		ConfigWrapper.put("com.l99.dovebox.indeximage", homePageImage);
		ConfigWrapper.commit();

		String file = LocalCache.IMAGE.getLocalImgPath(mContext, imgUrl);
		File imgFile = new File(file);
		// The cache path depends only on the URL, so a new version at an unchanged URL would
		// otherwise leave the old file in place.
		if(imgFile.exists()){
			imgFile.delete();
		}
		
		// The download runs only to fill the local cache: the ImageView is never displayed,
		// setImage does nothing and formatBitmap returns the image unchanged.
		BitmapWorkerTask.getInstance().load(new ImageView(mContext), imgUrl, new BitmapWorkerTask.Callback() {
			
			@Override
			public void setImage(View v, Bitmap img, String url) {
				
			}
			
			@Override
			public boolean isContinue() {
				return true;
			}
			
			@Override
			public Bitmap formatBitmap(Bitmap img) {
				return img;
			}
		}, false);
		
		}
	}

	private void getApiData() {
		mApiResultHandler = getApiResultHandler();
		// No request is sent while the network state is UNKOWN.
		if (DoveboxApp.mNetState != SystemSupport.DoveBoxNetState.UNKOWN){
			DoveboxClient.requestSync(
					mContext,
					null,
					901, mApiResultHandler, null);
		}

	}

	// 得到本地缓冲图
	private Bitmap getLocalImg(String imgPath) {
		return BitmapUtils.decodeBitmapFromDescriptor(mContext, imgPath);
	}

	/**
	 * 首页网络
	 */
	private ApiResponseHandler<Response>  getApiResultHandler() {
		// Only API 901 is handled, and a null response is ignored.
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status,
					Response response) {
				switch (api) {
				case 901:
					if(response != null)
					{
						String indexImage = response.data.android_homepage_image;
								loadWebImage(indexImage);
					}

					break;
				default:
					break;
				}
			}
		};

	}

	private class IndexImageLoaderHandler extends ImageLoaderHandler {

		@Override
		protected boolean handleImagePercent(int percent) {
			return false;
		}

		@Override
		protected boolean handleImageLoaded(String url, Bitmap bitmap) {
			return false;
		}

		@Override
		protected boolean handleImageLimited(String url) {
			return false;
		}

	}

}
