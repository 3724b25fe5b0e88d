/*
 * Builds sized image URLs for the photo server. Relative paths and photo-host URLs get a size-type
 * segment inserted, while other http links are returned as they are or blanked, depending on the
 * caller. Static initializers run once at class load, in order. They read DoveboxApp's screen
 * width and network state and BaseApplication's distribution and server settings, and from them
 * fix the URL template, the size caps and the media size types. The public setMaxWidhtAndHeight
 * lets the caps be recomputed later. The size methods clamp a photo's real dimensions to these
 * caps.
 */
package com.l99.dovebox.common.httpclient;

import android.text.TextUtils;

import com.l99.base.BaseApplication;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.media.activity.fragment.Media;
import com.l99.dovebox.common.data.dao.PinDashboard;
import com.l99.support.SystemSupport;
import com.l99.utils.LocalCache;

import java.io.File;

public class PhotoAppend {

	private static final String URL_PHOTO_ONLINE= "http://photo.l99.com/%s/%s";
	private static final String URL_PHOTO_OFFLINE = "http://proxy.dev.xy.l99.com/image.php?type=photo&ifile=%s/%s";
	
	private static PhotoCache MEDIA_PHOTO_WIDTH;
	private static PhotoCache MEDIA_PHOTO_W_AND_H;
	
	static {
		// Screens wider than 480 get the larger media types (220 wide, 120 square); others get 140
		// and 90.
		if (DoveboxApp.screenWidth > 480) {
			MEDIA_PHOTO_WIDTH = PhotoCache._MEDIA_WIDTH_220;
			MEDIA_PHOTO_W_AND_H = PhotoCache._MEDIA_WIDTH_HEIGHT_120;
		}else{
			MEDIA_PHOTO_WIDTH = PhotoCache._MEDIA_WIDTH_140;
			MEDIA_PHOTO_W_AND_H = PhotoCache._MEDIA_WIDTH_HEIGHT_90;
		}
	}


	
	/** 默认最大显示宽度  */
	public static int MAX_WIDTH;
	/** 默认最大显示高度  */
	public static int MAX_HEIGHT;
	
	static {
		setMaxWidhtAndHeight();
	}
	

	
	/** wifi下最大显示宽度  */
	private static int MAX_WIFI_WIDTH;
	/** wifi下最大显示高度  */
	private static int MAX_WIFI_HEIGHT;

	
	
	private static String URL_PHOTO;

	public static void setMaxWidhtAndHeight(){
		// Example: off mobile, a 540-wide screen gets 480x800 and a 720-wide screen 590x800; any
		// mobile connection gets 160x240; a screen of 480 or less off mobile gets 320x480.
		if (DoveboxApp.mNetState != SystemSupport.DoveBoxNetState.MOBILE && DoveboxApp.screenWidth > 480) {

			if (DoveboxApp.screenWidth < 590) {
				MAX_WIDTH = 480;
			} else {
				MAX_WIDTH = 590;
			}
			MAX_HEIGHT = 800;

		   }else if(DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.MOBILE){
		    	MAX_WIDTH = 160;
				MAX_HEIGHT = 240;
		    	
		    }else {	
			MAX_WIDTH = 320;
			MAX_HEIGHT = 480;	
		}
		
	}
	
	
	
	private static void initMaxWifiWidthAndHeight() {

		// Same limits as the non-mobile branch above but ignoring network state, so mobile code
		// can name the size a wifi fetch would have cached.
		if (DoveboxApp.screenWidth > 480) {
			if (DoveboxApp.screenWidth < 590) {
				MAX_WIFI_WIDTH = 480;
			} else {
				MAX_WIFI_WIDTH = 590;
			}
			MAX_WIFI_HEIGHT = 800;
		} else {
			MAX_WIFI_WIDTH = 320;
			MAX_WIFI_HEIGHT = 480;	
		}
		
	}
	
	
	static {
		 initMaxWifiWidthAndHeight();

		// Distribution 0 selects the online template and 1 or 2 the proxy one; other values leave
		// URL_PHOTO null unless a server override follows, which replaces either choice.
		switch (BaseApplication.getDistribute()) {
			case 0:
				URL_PHOTO = URL_PHOTO_ONLINE;
				break;
			case 1:
			case 2:
				URL_PHOTO = URL_PHOTO_OFFLINE;
				break;
			default:
				break;
		}
		if (BaseApplication.getServer() != null)
			URL_PHOTO = "http://" + BaseApplication.getServer() + "/image.php?type=photo&ifile=%s/%s";
	}

	/**
	 * 获取dashboard详情页的图片，上传照片
	 * @param url
	 * @return 新的url
	 */
	public static String appendDashboardUrl(String url) {
        String imgUrl = "";
        if (DoveboxApp.mNetState != SystemSupport.DoveBoxNetState.MOBILE &&
        		DoveboxApp.screenWidth > 480) {
        	imgUrl = getBiggerPhotosUrl(url);
        }else{
        	imgUrl = getCommonPhotosUrl(url);

        }
		return imgUrl;
	}
	
	private static String getBiggerPhotosUrl(String url){
		String result = "";
		if (TextUtils.isEmpty(url)) {
			result = "";
		} else {
			// Outer links pass through unchanged, and empty input yields an empty string.
			if (!isOuterLink(url)) {
				url = appendUrl(url, "bigger");
			}
			result = url;
		}
		
		return result;
	}
	
	private static String getCommonPhotosUrl(String url){
		String result = "";
		if (TextUtils.isEmpty(url)) {
			result = "";
		} else {
			if (!isOuterLink(url)) {
				url = appendUrl(url, "common");
			}
			result = url;
		}
		return result;
	}
	
	public static String getTimeLinePhotosUrl(String url){
		// The size type carries its own two %s slots, so the first format leaves them in the URL
		// and the second fills both with 154.
		String result = appendUrl(url, "cache-%sx%s-10");
		result = String.format(result, "154","154");
	    return result;	
    }
	/**
	 * 获取timeline的图片
	 * @param url
	 * @param real_width
	 * @param real_height
	 * @return
	 */
	public static String getTimeLinePhotoUrl(String url, int real_width, int real_height) {
		String result = "";//动态生成的url
		if (TextUtils.isEmpty(url)) {
			result = "";
		} else if (url.startsWith("http://static.l99.com")) {
				result = url;
		} else {
			if (!isOuterLink(url)) {
				String photo_url = appendUrl(url, "cache-%sx%s-10");
				// Example with caps 480x800: a 1000x500 photo gives width 480 and height
				// 480*500/1000 = 240.
				int width = getPhotoWidth(real_width, real_height);
				int height = getPhotoHeight(width, real_width, real_height);
				// 移动网络下优先使用已缓存的wifi尺寸图片
				if (DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.MOBILE) {
					
					// On mobile the wifi-size URL is built first; if LocalCache already holds its
					// file, that cached larger image is returned instead of the smaller mobile
					// size.
					int wifiWidth = getWifiPhotoWidth(real_width, real_height);
					int wifiHeight = getWifiPhotoHeight(wifiWidth,real_width, real_height);
					String wifiUrl = String.format(photo_url,String.valueOf(wifiWidth),String.valueOf(wifiHeight));
					String filePath = LocalCache.IMAGE.getLocalImgPath(DoveboxApp.getInstance(), wifiUrl);
					File file = new File(filePath);
					if (file != null && file.exists()) {
					
						return wifiUrl;
					}else {
						result = String.format(photo_url, String.valueOf(width), String.valueOf(height));
					}

				}else {
				   result = String.format(photo_url, String.valueOf(width), String.valueOf(height));
				}
			} 
		}

		return result;
	}
	
	private static int getWifiPhotoHeight(int width,int real_width,
			int real_height) {
		
		int height = 0;
		if (real_width > 0) {
			height = width * real_height / real_width;
		}

		if (height <= 0 || MAX_WIFI_HEIGHT <= height) {
			height = MAX_WIFI_HEIGHT;
		}
		return height;
	}

	private static int getWifiPhotoWidth(int real_width, int real_height) {
		
		int width = MAX_WIFI_WIDTH;
		if (real_width > 0 && real_width < MAX_WIFI_WIDTH) {
			width = real_width;
		}
		return width;
	}

	public static String getTimeLinePhotosFirstUrl(String url, int width, int height) {
		String result = "";
		if (TextUtils.isEmpty(url)) {
			result = "";
		} else {
			if (!isOuterLink(url)) {
				String photo_url = appendUrl(url, "cache-%sx%s-10");
				result = String.format(photo_url, String.valueOf(width),String.valueOf(height) );
			} 
		}
		return result;
	}
	
	public static boolean isOuterLink(String link) {
		// Relative paths and photo-host URLs count as inner; any other string starting with http
		// counts as outer.
		return link.startsWith("http") && !link.startsWith("http://photo.l99.com");
	}
	
	public static String appendUrl(String baseUrl, String photoType) {
		// Only full photo-host URLs are reparsed: the first path segment after the host, the old
		// size type, is dropped and the rest rejoined, so common/a/b.jpg becomes a/b.jpg before
		// the new type is inserted.
		if (baseUrl.startsWith("http://photo.l99.com/")) {
			init();
			String[] parts = baseUrl.split("http://photo.l99.com/");
			if(parts.length > 1 && parts [1] != null){
				String[] parts1 = parts[1].split("/");
				int length = parts1.length;
				for(int i = 1;i < length;i++){
					mUrlSb.append(parts1[i]);
					if(i < length -1){
						mUrlSb.append("/");
					}
				}
				baseUrl = mUrlSb.toString();
			}
			
		}
		return String.format(URL_PHOTO, photoType, baseUrl);
	}


	
	/**
	 * 获取照片的高度
	 * 
	 * @param width
	 * @param real_width
	 * @param real_height
	 * @return
	 */
	public static int getPhotoHeight(int width, int real_width,
			int real_height) {
		int height = 0;
		if (real_width > 0) {
			// Height follows the aspect ratio with integer division; no real width, a non-positive
			// result or one at or above MAX_HEIGHT gives MAX_HEIGHT. Example: width 480 on a
			// 1000x2000 photo gives 960, capped to 800.
			height = width * real_height / real_width;
		}

		if (height <= 0 || MAX_HEIGHT <= height) {
			height = MAX_HEIGHT;
		}
		return height;
	}

	public static int getPhotoWidth(int real_width, int real_height) {
		int width = MAX_WIDTH;
		// Photos narrower than MAX_WIDTH keep their real width; zero, negative or wider values
		// fall back to MAX_WIDTH.
		if (real_width > 0 && real_width < MAX_WIDTH) {
			width = real_width;
		}
		return width;
	
	}

	
	private static StringBuilder mUrlSb;

	private static void init() {
		if (mUrlSb == null) {
			mUrlSb = new StringBuilder();
		}
		mUrlSb.delete(0, mUrlSb.length());
	}
	
	public static String getMediaPinterestPhotoUrl(PinDashboard pin,Media.DisplayType type){
		String imgUrl = "";
		if(pin == null){
			imgUrl = "";
		}else{
			init();
			if (!TextUtils.isEmpty(pin.image)) {
				if (isOuterLink(pin.image)) {
					imgUrl = "";
				}else{
					// List display uses the square type, any other display the fixed-width type; a
					// null pin, empty image or outer link gives an empty string.
					if (type == Media.DisplayType.LIST) {
						imgUrl = appendUrl(pin.image,MEDIA_PHOTO_W_AND_H.getType());
					} else {
						imgUrl = appendUrl(pin.image,MEDIA_PHOTO_WIDTH.getType());
					}
				}
			}else {
				imgUrl = "";
			}
		}
		
		return imgUrl;
	}


}
