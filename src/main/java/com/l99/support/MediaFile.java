package com.l99.support;

import java.util.HashMap;
import java.util.Locale;

/**
 * Tells a media file's type from its extension.
 */
public class MediaFile {

	public static class MediaFileType {
		public final int fileType;
		public final String mimeType;

		MediaFileType(int fileType, String mimeType) {
			this.fileType = fileType;
			this.mimeType = mimeType;
		}
	}

	private static final int FILE_TYPE_UNKNOWN = 0;

	// video
	private static final int FILE_TYPE_MP4 = 21;
	private static final int FILE_TYPE_M4V = 22;
	private static final int FILE_TYPE_3GPP = 23;
	private static final int FILE_TYPE_3GPP2 = 24;
	private static final int FILE_TYPE_WMV = 25;
	private static final int FILE_TYPE_AVI = 26;
	private static final int FILE_TYPE_MKV = 27;
	private static final int FILE_TYPE_MOV = 28;
	private static final int FILE_TYPE_FLV = 29;
	private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
	private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_FLV;

	// image
	private static final int FILE_TYPE_JPEG = 31;
	private static final int FILE_TYPE_GIF = 32;
	private static final int FILE_TYPE_PNG = 33;
	private static final int FILE_TYPE_BMP = 34;
	private static final int FILE_TYPE_WEBP = 35;
	private static final int FIRST_IMAGE_FILE_TYPE = FILE_TYPE_JPEG;
	private static final int LAST_IMAGE_FILE_TYPE = FILE_TYPE_WEBP;

	private static final MediaFileType UNKNOWN = new MediaFileType(FILE_TYPE_UNKNOWN, null);
	private static final HashMap<String, MediaFileType> s_fileTypeMap = new HashMap<String, MediaFileType>();

	private static void addFileType(String extension, int fileType, String mimeType) {
		s_fileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
	}

	static {
		addFileType("MP4", FILE_TYPE_MP4, "video/mp4");
		addFileType("M4V", FILE_TYPE_M4V, "video/mp4");
		addFileType("3GP", FILE_TYPE_3GPP, "video/3gpp");
		addFileType("3GPP", FILE_TYPE_3GPP, "video/3gpp");
		addFileType("3G2", FILE_TYPE_3GPP2, "video/3gpp2");
		addFileType("WMV", FILE_TYPE_WMV, "video/x-ms-wmv");
		addFileType("AVI", FILE_TYPE_AVI, "video/avi");
		addFileType("MKV", FILE_TYPE_MKV, "video/x-matroska");
		addFileType("MOV", FILE_TYPE_MOV, "video/quicktime");
		addFileType("FLV", FILE_TYPE_FLV, "video/x-flv");

		addFileType("JPG", FILE_TYPE_JPEG, "image/jpeg");
		addFileType("JPEG", FILE_TYPE_JPEG, "image/jpeg");
		addFileType("GIF", FILE_TYPE_GIF, "image/gif");
		addFileType("PNG", FILE_TYPE_PNG, "image/png");
		addFileType("BMP", FILE_TYPE_BMP, "image/x-ms-bmp");
		addFileType("WEBP", FILE_TYPE_WEBP, "image/webp");
	}

	public static boolean isVideoFileType(int fileType) {
		return fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE;
	}

	private static boolean isImageFileType(int fileType) {
		return fileType >= FIRST_IMAGE_FILE_TYPE && fileType <= LAST_IMAGE_FILE_TYPE;
	}

	public static boolean isImageFileType(String path) {
		return isImageFileType(getFileType(path).fileType);
	}

	public static boolean isGifFileType(String path) {
		return getFileType(path).fileType == FILE_TYPE_GIF;
	}

	/** The type of a path or URL by its extension ("a/b.gif?x=1" is a gif); fileType 0 if unknown. */
	public static MediaFileType getFileType(String path) {
		int dot = path.lastIndexOf('.');
		if (dot < 0) {
			return UNKNOWN;
		}
		String ext = path.substring(dot + 1);
		int query = ext.indexOf('?');
		if (query >= 0) {
			ext = ext.substring(0, query);
		}
		MediaFileType type = s_fileTypeMap.get(ext.toUpperCase(Locale.ROOT));
		return type == null ? UNKNOWN : type;
	}
}
