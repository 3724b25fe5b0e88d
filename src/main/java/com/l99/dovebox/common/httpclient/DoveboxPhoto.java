/*
 * Builds photo URLs by joining a size folder from Photo and a file name under a host. The host
 * comes from a configured server if one is set, otherwise from the distribution mode. A preferred
 * size is read from ConfigWrapper when the class loads, and setPhoto saves it back. photoAdapting
 * maps that preference to the common or thumbnail URL.
 */
package com.l99.dovebox.common.httpclient;

import com.l99.base.BaseApplication;
import com.l99.support.ConfigWrapper;

public final class DoveboxPhoto {

	private static final String URL_PHOTO_ONLINE = "http://photo.cdn.example/%s%s";
	private static final String URL_PHOTO_OFFLINE = "http://proxy.dev.cdn.example/image.php?type=photo&ifile=%s%s";

	private static final String KEY_PHOTO = "dovebox_photo";
	private static Photo s_photo = Photo.PHOTO_COMMON;

	static {
		// Photo.valueOf(int) throws for a stored size that matches no constant, which makes class
		// initialization fail.
		s_photo = Photo.valueOf(ConfigWrapper.get(KEY_PHOTO,
				Photo.PHOTO_COMMON.size));
	}

	public static String photo(Photo photo, String name) {
		StringBuilder url = new StringBuilder();
		// A configured server takes priority over both templates.
		if (BaseApplication.getServer() != null)
			return "http://" + BaseApplication.getServer() + "/image.php?type=photo&ifile=" + photo.path + name;

		// Mode 0 uses the online template and modes 1 and 2 the offline one; any other mode yields
		// an empty string. For example, photoThumb of a.jpg in mode 0 fills the template with
		// thumbnail/ and a.jpg.
		switch (BaseApplication.getDistribute()) {
		case 0: // online
			url.append(String.format(URL_PHOTO_ONLINE, photo.path, name));
			break;

		case 1:
		case 2:
			url.append(String.format(URL_PHOTO_OFFLINE, photo.path, name));
			break;
		}

		return url.toString();
	}

	public static void setPhoto(Photo photo) {
		s_photo = photo;

		ConfigWrapper.put(KEY_PHOTO, s_photo.size);
		ConfigWrapper.commit();
	}

	public static Photo getPhoto() {

		return s_photo;
	}

	public static String photoAdapting(String name) {
		String url = null;

		// Only PHOTO_COMMON gives the common size; every other preference, bigger and source
		// included, falls back to thumbnail.
		switch (s_photo) {
		case PHOTO_COMMON:
			url = photoCommon(name);
			break;

		default:
			url = photoThumb(name);
			break;
		}

		return url;
	}

	public static String photoIcon(String name) {

		return photo(Photo.PHOTO_ICON, name);
	}

	public static String photoThumb(String name) {

		return photo(Photo.PHOTO_THUMBN, name);
	}

	public static String photoCommon(String name) {

		return photo(Photo.PHOTO_COMMON, name);
	}

	public static String photoBigger(String name) {

		return photo(Photo.PHOTO_BIGGER, name);
	}
	
	public static String photoSource(String name){
		return photo(Photo.PHOTO_SOURCE, name);
	}

	public static enum Photo {
		PHOTO_ICON(100, "icon/"), PHOTO_THUMBN(140, "thumbnail/"), PHOTO_COMMON(
				300, "common/"), PHOTO_BIGGER(590, "bigger/"), PHOTO_SOURCE(0, "source/");

		public final int size;
		public final String path;

		Photo(int size, String path) {

			this.size = size;
			this.path = path;
		}

		/**
		 * Looks up by size, not by name or ordinal: 140 gives PHOTO_THUMBN, 0 gives PHOTO_SOURCE,
		 * and 50 throws IllegalArgumentException.
		 */
		public static Photo valueOf(int status) {
			Photo[] photos = Photo.values();
			Photo ret = null;

			for (Photo photo : photos) {
				if (photo.size == status) {
					ret = photo;
					break;
				}
			}

			if (null == ret)
				throw new IllegalArgumentException("invalid error status code");

			return ret;
		}
	}
}
