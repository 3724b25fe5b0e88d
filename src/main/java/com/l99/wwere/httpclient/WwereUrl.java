package com.l99.wwere.httpclient;

import com.l99.base.BaseApplication;
import com.l99.dovebox.DoveboxApp;

public final class WwereUrl {
	
	public static final String VILLAGE_CATIMG = "http://static.village.example/skin/default/images/tagicon/mobile/%s%s";
	public static final String MEDAL_PATH = "http://static.village.example/skin/default/images/townfile/medal/%s%s";
	
	public enum ImageUrl{
		VILLAGECAT_LOW(0, "low/"),
		VILLAGECAT_HIGH(0, "high/"),
		MEDAL_THUMB(0, ""),
		MEDAL_PNG300(0, "PNG300/");
		
		public final int size;
		public final String path;
		
		private ImageUrl(int size, String path){
			this.size = size;
			this.path = path;
		}
	};
	
	/**
	 * For example, VILLAGECAT_LOW with tail 12.png formats VILLAGE_CATIMG so that it ends in
	 * tagicon/mobile/low/12.png. MEDAL_THUMB has an empty path, so the file name follows the medal
	 * folder directly.
	 */
	public static String url(ImageUrl imgType, String tail){
		StringBuilder url = new StringBuilder();
		if (BaseApplication.getServer() != null)
			return "http://" + BaseApplication.getServer() + "/files/" + imgType.path + tail;
		
		// 0: online, 1: offline, 2: offline remote
		switch (DoveboxApp.getDistributeWwere()) {
		// Selectors 0, 1 and 2 build the same URL, and any other value returns an empty string.
		case 0:
			switch (imgType) {
			case VILLAGECAT_LOW:
			case VILLAGECAT_HIGH:
				url.append(String.format(VILLAGE_CATIMG, imgType.path,tail));
				break;
			case MEDAL_THUMB:
			case MEDAL_PNG300:
				url.append(String.format(MEDAL_PATH, imgType.path,tail));
				break;
			default:
				break;
			}
			break;
		case 1:
		case 2:
			switch (imgType) {
			case VILLAGECAT_LOW:
			case VILLAGECAT_HIGH:
				url.append(String.format(VILLAGE_CATIMG, imgType.path,tail));
				break;
			case MEDAL_THUMB:
			case MEDAL_PNG300:
				url.append(String.format(MEDAL_PATH, imgType.path,tail));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		
		return url.toString();
	}
	
	/**
	 * 村庄小图标
	 */
	public static String urlVilligeCatLow(String remoteImg){
		// remoteImg is only the file name; the folder and host come from url.
		return url(ImageUrl.VILLAGECAT_LOW, remoteImg);
	}
	
	/**
	 * 村庄大图标
	 */
	public static String urlVilligeCatHigh(String remoteImg){
		return url(ImageUrl.VILLAGECAT_HIGH, remoteImg);
	}

	/**
	 * 勋章缩略图
	 */
	public static String urlMedalThumbnail(String remoteImg){
		return url(ImageUrl.MEDAL_THUMB, remoteImg);
	}
	
	/**
	 * 勋章300*300
	 */
	public static String urlMedalPNG300(String remoteImg){
		return url(ImageUrl.MEDAL_PNG300, remoteImg);
	}
	
}
