/*
 * Builds avatar image URLs for a file name at one of five fixed sizes, choosing the URL form from
 * the same server override and distribute value that DoveboxApi uses. The Avatar enum pairs each
 * pixel size with the folder path used by the online form.
 */
package com.l99.dovebox.common.httpclient;

import com.l99.base.BaseApplication;

public final class DoveboxAvatar {

	private static final String URL_AVATAR_OFFLINE = "http://proxy.dev.service.example/image.php?type=avatar%d&ifile=%s";
	private static final String URL_AVATAR_ONLINE = "http://avatar.service.example/%s%s";

	public enum Avatar {
		AVATAR_26(26, "26x26/"),
		AVATAR_50(50, "50x50/"),
		AVATAR_90(90, "90x90/"),
		/**
		 * Size 200 maps to a "200x222/" folder, so size and path need not match.
		 */
		AVATAR_200(200, "200x222/"),
		AVATAR_700(700, "700/");
		private Avatar(int size, String path) {
			this.size = size;
			this.path = path;
		}

		public final int size;
		public final String path;

		/**
		 * Get the avatar whose size equals the given value
		 * 
		 * @param code
		 * @return
		 */
		public static Avatar valueOf(int code) {
			// The lookup is a linear scan. A size with no constant, such as 100, throws
			// IllegalArgumentException.
			Avatar[] p = values();
			for (Avatar s : p) {
				if (s.size == code) {
					return s;
				}
			}
			throw new IllegalArgumentException("invalid error status code");
		}
	}

	public static String avatar(Avatar type, String name) {
		StringBuilder avatar = new StringBuilder();
		if (BaseApplication.getServer() != null)
			return "http://" + BaseApplication.getServer() + "/image.php?type=avatar" + type.size + "&ifile=" + name;
		switch (BaseApplication.getDistribute()) {
		case 0:
			avatar.append(String.format(URL_AVATAR_ONLINE, type.path, name));
			break;
		case 1:
		case 2:
			avatar.append(String.format(URL_AVATAR_OFFLINE, type.size, name));
			break;
		// Any other distribute value returns an empty string.
		default:
			break;
		}
		return avatar.toString();
	}

	public static String avatar700(String name) {
		return avatar(Avatar.AVATAR_700, name);
	}

	public static String avatar200(String name) {
		return avatar(Avatar.AVATAR_200, name);
	}

	public static String avatar90(String name) {
		return avatar(Avatar.AVATAR_90, name);
	}

	public static String avatar50(String name) {
		return avatar(Avatar.AVATAR_50, name);
	}

	public static String avatar26(String name) {
		return avatar(Avatar.AVATAR_26, name);
	}

}
