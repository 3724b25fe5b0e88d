/*
 * Maps each integer api code to what a request needs: a full URL, a request type code, an
 * authentication level code, and whether the response may be cached. The URL-related methods
 * host(), port() and url() first check BaseApplication.getServer(). A non-null server string
 * overrides everything, and otherwise BaseApplication.getDistribute() picks one of three fixed
 * environments numbered 0, 1 and 2. host() and port() derive the endpoint from their own
 * constants, apart from the base strings url() uses, so the two sets must be kept in step by hand.
 * The only shared state is the static list of cacheable codes, filled once at class load.
 */
package com.l99.dovebox.common.httpclient;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseApplication;
import com.l99.client.IApi;
import com.l99.dovebox.DoveboxApp;

import java.util.ArrayList;

/**
 * Apart from the static attr list the class holds no state, so every instance gives the same
 * answers for the same BaseApplication settings.
 */
public final class DoveboxApi implements IApi {

	/**
	 * Bare host names returned by host(). url() never reads these, so each must be kept equal to
	 * the host inside the API_HOST_* string with the same suffix.
	 */
	private static final String HOST_ONLINE = "api.service.example";
	private static final String HOST_OFFLINE = "192.168.2.5";
	private static final String HOST_OFFLINE_REMOTE = "192.168.50.158";

	/**
	 * Base URLs used by url(), each ending in a slash so a path such as "dovebox/user/login" can
	 * be appended directly. The remote one also carries an "app_dovebox/" path prefix that host()
	 * and port() do not report.
	 */
	private static final String API_HOST_ONLINE = "https://api.service.example/";
	private static final String API_HOST_OFFLINE = "http://192.168.2.5:9080/";
	private static final String API_HOST_OFFLINE_REMOTE = "http://192.168.50.158:7080/app_dovebox/";

	private static final int API_DOVEBOX = 0;
	/**
	 * Ports returned by port() for distribute values 0, 1 and 2. They repeat the ports in the
	 * API_HOST_* strings, with 443 being the https default for the online URL.
	 */
	private static final int PORT_ONLINE = 443;
	private static final int PORT_OFFLINE = 9080;
	private static final int PORT_OFFLINE_REMOTE = 7080;

	/**
	 * Api codes, grouped by hundreds per area, with 807 and 808 sitting among the 800-range AT_
	 * and RELATION_ codes. They are case labels in url(), type() and auth(), so each must be
	 * distinct or the class will not compile. A new code needs a case in all three, or it falls to
	 * the defaults: an empty path, type 0 and auth 0.
	 */
	public static final int USER_REGISTER = 1, USER_LOGIN = 2, USER_EDIT = 3, USER_PASSWORD_EDIT = 4,
			USER_INFO = 5, USER_MEDAL = 6, USER_SEARCH = 7, USER_CONTACTS = 8, USER_UPLOADAVATAR = 9,
			USER_AVATARS = 10, USER_CONFIRM_POSTCODE = 11, USER_CONFIRM_CHECKCODE = 12, USER_MEDIA_CHOOSE = 807,
			USER_SYNCINFO = 808;

	public static final int RELATIONSHIP_FOLLOWERS = 101, RELATIONSHIP_FOLLOWINGS = 102, RELATIONSHIP_FOLLOW = 103,
			RELATIONSHIP_UNFOLLOW = 104, RELATIONSHIP_ACTIVE_FRIENDS = 105;

	public static final int CONTENT_TIMELINE = 201, CONTENT_VIEW = 202, CONTENT_LIKES = 203, CONTENT_POSTS = 204,
			CONTENT_REPLIES = 205, CONTENT_USER = 206, CONTENT_PUSHSET = 207;

	public static final int POST_PHOTO_UPLOAD = 301, POST_PHOTO_SAVE = 302, POST_PHOTO_EDIT = 303,
			POST_PHOTO_DELETE = 304, POST_PHOTOARRAY_EDIT = 305, POST_PHOTOARRAY_DELETE = 306,
			POST_TEXT_SAVE = 307, POST_TEXT_EDIT = 308, POST_TEXT_DELETE = 309;

	public static final int POST_REBLOG_SAVEWITHUPLOAD = 401, POST_REBLOG_SAVE = 402, POST_REBLOG_EDIT = 403,
			POST_REBLOG_DELETE = 404, POST_VIDEO_DELETE = 405;

	public static final int COMMENT_SENDWITHUPLOAD = 501, COMMENT_REPLYWITHUPLOAD = 502, COMMENT_SEND = 503,
			COMMENT_REPLY = 504, COMMENT_DELETE = 505, COMMENT_LIKE = 506, COMMENT_UNLIKE = 507,
			COMMENT_DASHBOARD = 508;

	public static final int NOTIFY_NOREAD = 601, NOTIFY_ALL = 602;

	public static final int PINTIMES_MEDIATYPE = 701, PINTIMES_CONTENT = 702, PINTIMES_PIN = 703,
			PINTIMES_USER = 704, PINTIMES_STICKS = 705, PINTIMES_USERSTICKS = 706, PINTIMES_HEAD = 707;

	public static final int AT_ALL = 801, AT_SEARCH = 802;

	public static final int RELATION_GET = 803, RELATION_JOIN = 804, RELATION_WEIBO = 805,
			RELATION_POST_WEIBO = 806;

	public static final int INDEX_IMAGE = 901;

	public static final int CONTENT_FILTER = 902;

	public static final int CONTENT_FILTER_V2 = 903;

	// api codes whose responses may be cached
	private static ArrayList<Integer> attr = new ArrayList<Integer>();

	static {
		// Runs once at class load, and isCache() only checks membership, so a code is cacheable
		// only if it is added here.
		attr.add(CONTENT_TIMELINE);
		attr.add(PINTIMES_MEDIATYPE);
		attr.add(PINTIMES_CONTENT);
		attr.add(CONTENT_LIKES);
	}

	@Override
	public String host() {
		String host = null;
		if (BaseApplication.getServer() != null)
			return java.net.URI.create("http://" + BaseApplication.getServer()).getHost();
		switch (BaseApplication.getDistribute()) {
		case 0:
			host = HOST_ONLINE;
			break;
		case 1:
			host = HOST_OFFLINE;
			break;
		case 2:
			host = HOST_OFFLINE_REMOTE;
			break;

		// A distribute value outside 0 to 2 leaves host null.
		default:
			break;
		}
		return host;
	}

	@Override
	public int port() {
		// The value 80 is returned only when there is no override and distribute is outside 0 to
		// 2.
		int port = 80;
		if (BaseApplication.getServer() != null)
			return java.net.URI.create("http://" + BaseApplication.getServer()).getPort();
		switch (BaseApplication.getDistribute()) {
		case 0:
			port = PORT_ONLINE;
			break;
		case 1:
			port = PORT_OFFLINE;
			break;
		case 2:
			port = PORT_OFFLINE_REMOTE;
			break;

		default:
			break;
		}
		return port;
	}

	@Override
	public String url(int method) {
		StringBuilder url = new StringBuilder();
		if (BaseApplication.getServer() != null)
			url.append("http://" + BaseApplication.getServer() + "/");
		switch (BaseApplication.getServer() != null ? -1 : BaseApplication.getDistribute()) {
		case 0:
			url.append(API_HOST_ONLINE);
			break;
		case 1:
			url.append(API_HOST_OFFLINE);
			break;
		case 2:
			url.append(API_HOST_OFFLINE_REMOTE);
			break;
		default:
		}
		// Each known code appends exactly one path. An unknown code appends nothing, so the result
		// is just the base, or an empty string when the base is empty too.
		switch (method) {
		case USER_REGISTER:
            // Registration is the only path with a query string, the market value read from the
            // app's string resources. DoveboxApp.getInstance() is dereferenced here, so the
            // application instance must exist before this code is asked for.
            url.append("dovebox/user/register?market="
                    + DoveboxApp.getInstance().getString(R.string.download_qudao));
			break;
		case USER_LOGIN:
			url.append("dovebox/user/login");
			break;
		case USER_EDIT:
			url.append("dovebox/user/edit");
			break;
		case USER_PASSWORD_EDIT:
			url.append("dovebox/password/edit");
			break;
		case USER_INFO:
			url.append("dovebox/user/info");
			break;
		case USER_MEDAL:
			url.append("dovebox/user/medal");
			break;
		case USER_SEARCH:
			url.append("dovebox/user/search");
			break;
		case USER_CONTACTS:
			url.append("dovebox/user/contacts");
			break;
		case USER_UPLOADAVATAR:
			url.append("dovebox/user/uploadavatar");
			break;
		case USER_AVATARS:
			url.append("dovebox/user/avatars");
			break;
		case USER_CONFIRM_POSTCODE:
			url.append("dovebox/confirm/postcode");
			break;
		case USER_CONFIRM_CHECKCODE:
			url.append("dovebox/confirm/checkcode");
			break;

		case RELATIONSHIP_FOLLOWERS:
			url.append("dovebox/relationship/followers");
			break;
		case RELATIONSHIP_FOLLOWINGS:
			url.append("dovebox/relationship/followings");
			break;
		case RELATIONSHIP_FOLLOW:
			url.append("dovebox/relationship/follow");
			break;
		case RELATIONSHIP_UNFOLLOW:
			url.append("dovebox/relationship/unfollow");
			break;
		case RELATIONSHIP_ACTIVE_FRIENDS:
			url.append("dovebox/relationship/active_friends");
			break;
		case CONTENT_TIMELINE:
			url.append("dovebox/content/timeline");
			break;
		case CONTENT_VIEW:
			url.append("dovebox/content/view");
			break;
		case CONTENT_LIKES:
			url.append("dovebox/content/likes");
			break;
		case CONTENT_POSTS:
			url.append("dovebox/content/posts");
			break;
		case CONTENT_REPLIES:
			url.append("dovebox/content/replies");
			break;
		case CONTENT_USER:
			url.append("dovebox/content/user");
			break;
		case CONTENT_PUSHSET:
			url.append("dovebox/content/pushset");
			break;
		case POST_PHOTO_UPLOAD:
			url.append("dovebox/post/photo/upload");
			break;
		case POST_PHOTO_SAVE:
			url.append("dovebox/post/photo/save");
			break;
		case POST_PHOTO_EDIT:
			url.append("dovebox/post/photo/edit");
			break;
		case POST_PHOTO_DELETE:
			url.append("dovebox/post/photo/delete");
			break;
		case POST_PHOTOARRAY_EDIT:
			url.append("dovebox/post/photoarray/edit");
			break;
		case POST_PHOTOARRAY_DELETE:
			url.append("dovebox/post/photoarray/delete");
			break;
		case POST_TEXT_SAVE:
			url.append("dovebox/post/text/save");
			break;
		case POST_TEXT_EDIT:
			url.append("dovebox/post/text/edit");
			break;
		case POST_TEXT_DELETE:
			url.append("dovebox/post/text/delete");
			break;
		case POST_REBLOG_SAVEWITHUPLOAD:
			url.append("dovebox/post/reblog/savewithupload");
			break;
		case POST_REBLOG_SAVE:
			url.append("dovebox/post/reblog/save");
			break;
		case POST_REBLOG_EDIT:
			url.append("dovebox/post/reblog/edit");
			break;
		case POST_REBLOG_DELETE:
			url.append("dovebox/post/reblog/delete");
			break;
		case POST_VIDEO_DELETE:
			url.append("dovebox/post/video/delete");
			break;

		case COMMENT_SENDWITHUPLOAD:
			url.append("dovebox/comment/sendwithupload");
			break;
		case COMMENT_REPLYWITHUPLOAD:
			url.append("dovebox/comment/replywithupload");
			break;
		case COMMENT_SEND:
			url.append("dovebox/comment/send");
			break;
		case COMMENT_REPLY:
			url.append("dovebox/comment/reply");
			break;
		case COMMENT_DELETE:
			url.append("dovebox/comment/delete");
			break;
		case COMMENT_LIKE:
			url.append("dovebox/comment/like");
			break;
		case COMMENT_UNLIKE:
			url.append("dovebox/comment/unlike");
			break;
		case COMMENT_DASHBOARD:
			url.append("dovebox/comment/dashboard");
			break;

		case NOTIFY_NOREAD:
			url.append("dovebox/notify/noread");
			break;
		case NOTIFY_ALL:
			url.append("dovebox/notify/all");
			break;
		case AT_ALL:
			url.append("dovebox/at/all");
			break;

		case AT_SEARCH:
			url.append("dovebox/at/search");
			break;

		case RELATION_GET:
			url.append("dovebox/relation/get");
			break;

		case RELATION_JOIN:
			url.append("dovebox/relation/join");
			break;

		case RELATION_WEIBO:
			url.append("dovebox/relation/weibo");
			break;

		case RELATION_POST_WEIBO:
			url.append("dovebox/relation/post_weibo");
			break;

		case USER_MEDIA_CHOOSE:
			url.append("dovebox/user/media_choose");
			break;

		case USER_SYNCINFO:
			url.append("dovebox/user/syncinfo");
			break;

		case PINTIMES_MEDIATYPE:
			url.append("dovebox/pintimes/mediatype");
			break;
		case PINTIMES_CONTENT:
			// The path does not follow the constant name here: PINTIMES_CONTENT maps to
			// content_simple, and PINTIMES_HEAD below maps to the plural "heads".
			url.append("dovebox/pintimes/content_simple");
			break;
		case PINTIMES_PIN:
			url.append("dovebox/pintimes/pin");
			break;
		case PINTIMES_USER:
			url.append("dovebox/pintimes/user");
			break;
		case PINTIMES_STICKS:
			url.append("dovebox/pintimes/sticks");
			break;
		case PINTIMES_USERSTICKS:
			url.append("dovebox/pintimes/usersticks");
			break;
		case PINTIMES_HEAD:
			url.append("dovebox/pintimes/heads");
			break;

		case INDEX_IMAGE:
			// INDEX_IMAGE is served by the global config path.
			url.append("dovebox/config/global");
			break;

		case CONTENT_FILTER:
			url.append("dovebox/content/filter/category");
			break;

		case CONTENT_FILTER_V2:
			url.append("dovebox/content/filter/category/v2");
			break;
		default:
			break;
		}
		return url.toString();
	}

	// request method code per api
	@Override
	public byte type(int method) {
		// Each listed code yields 1 or 2 and any other code keeps 0; what the values mean is left
		// to the IApi caller.
		byte type = 0;
		switch (method) {
		case USER_REGISTER:
			type = 2;
			break;
		case USER_LOGIN:
			type = 2;
			break;
		case USER_EDIT:
			type = 2;
			break;
		case USER_PASSWORD_EDIT:
			type = 2;
			break;
		case USER_INFO:
			type = 1;
			break;
		case USER_MEDAL:
			type = 1;
			break;
		case USER_SEARCH:
			type = 1;
			break;
		case USER_CONTACTS:
			type = 2;
			break;
		case USER_UPLOADAVATAR:
			type = 2;
			break;
		case USER_AVATARS:
			type = 1;
			break;
		case USER_CONFIRM_POSTCODE:
			type = 2;
			break;
		case USER_CONFIRM_CHECKCODE:
			type = 2;
			break;

		case RELATIONSHIP_FOLLOWERS:
			type = 1;
			break;
		case RELATIONSHIP_FOLLOWINGS:
			type = 1;
			break;
		case RELATIONSHIP_FOLLOW:
			type = 2;
			break;
		case RELATIONSHIP_UNFOLLOW:
			type = 2;
			break;
		case RELATIONSHIP_ACTIVE_FRIENDS:
			type = 1;
			break;
		case CONTENT_TIMELINE:
			type = 1;
			break;
		case CONTENT_VIEW:
			type = 1;
			break;
		case CONTENT_LIKES:
			type = 1;
			break;

		case CONTENT_POSTS:
			type = 1;
			break;
		case CONTENT_REPLIES:
			type = 1;
			break;
		case CONTENT_USER:
			type = 1;
			break;
		// CONTENT_PUSHSET is the only CONTENT code with type 2.
		case CONTENT_PUSHSET:
			type = 2;
			break;
		case POST_PHOTO_UPLOAD:
			type = 2;
			break;
		case POST_PHOTO_SAVE:
			type = 2;
			break;
		case POST_PHOTO_EDIT:
			type = 2;
			break;
		case POST_PHOTO_DELETE:
			type = 2;
			break;
		case POST_PHOTOARRAY_EDIT:
			type = 2;
			break;
		case POST_PHOTOARRAY_DELETE:
			type = 2;
			break;
		case POST_TEXT_SAVE:
			type = 2;
			break;
		case POST_TEXT_EDIT:
			type = 2;
			break;
		case POST_TEXT_DELETE:
			type = 2;
			break;
		case POST_REBLOG_SAVEWITHUPLOAD:
			type = 2;
			break;
		case POST_REBLOG_SAVE:
			type = 2;
			break;
		case POST_REBLOG_EDIT:
			type = 2;
			break;
		case POST_REBLOG_DELETE:
			type = 2;
			break;
		case POST_VIDEO_DELETE:
			type = 2;
			break;

		case COMMENT_SENDWITHUPLOAD:
			type = 2;
			break;
		case COMMENT_REPLYWITHUPLOAD:
			type = 2;
			break;
		case COMMENT_SEND:
			type = 2;
			break;
		case COMMENT_REPLY:
			type = 2;
			break;
		case COMMENT_DELETE:
			type = 2;
			break;
		case COMMENT_LIKE:
			type = 2;
			break;
		case COMMENT_UNLIKE:
			type = 2;
			break;
		// COMMENT_DASHBOARD is the only comment code with type 1; the other seven give 2.
		case COMMENT_DASHBOARD:
			type = 1;
			break;

		case NOTIFY_NOREAD:
			type = 1;
			break;
		case NOTIFY_ALL:
			type = 1;
			break;

		case PINTIMES_MEDIATYPE:
			type = 1;
			break;
		case PINTIMES_CONTENT:
			type = 1;
			break;
		case PINTIMES_PIN:
			type = 1;
			break;
		case PINTIMES_USER:
			type = 1;
			break;
		case PINTIMES_STICKS:
			type = 1;
			break;
		case PINTIMES_USERSTICKS:
			type = 1;
			break;
		case PINTIMES_HEAD:
			type = 1;
			break;

		case AT_ALL:
			type = 1;
			break;

		case AT_SEARCH:
			type = 1;
			break;

		case RELATION_GET:
			type = 1;
			break;

		case RELATION_JOIN:
			type = 1;
			break;

		case RELATION_WEIBO:
			type = 1;
			break;

		// RELATION_POST_WEIBO is the only relation code with type 2; RELATION_GET, RELATION_JOIN
		// and RELATION_WEIBO give 1.
		case RELATION_POST_WEIBO:
			type = 2;
			break;

		case USER_MEDIA_CHOOSE:
			type = 2;
			break;

		case USER_SYNCINFO:
			type = 1;
			break;

		case INDEX_IMAGE:
			type = 1;
			break;

		case CONTENT_FILTER:
			type = 1;
			break;

		case CONTENT_FILTER_V2:
			type = 1;
			break;
		default:
			break;
		}
		return type;
	}

	// authentication level code per api
	@Override
	public byte auth(int method) {
		// Level 1 goes only to USER_REGISTER, USER_LOGIN, PINTIMES_MEDIATYPE, PINTIMES_CONTENT,
		// PINTIMES_PIN, PINTIMES_USER, PINTIMES_STICKS and INDEX_IMAGE. Every other listed code
		// gets 2, and unlisted codes keep 0.
		byte auth = 0;
		switch (method) {
		case USER_REGISTER:
			auth = 1;
			break;
		case USER_LOGIN:
			auth = 1;
			break;
		case USER_EDIT:
			auth = 2;
			break;
		case USER_PASSWORD_EDIT:
			auth = 2;
			break;
		case USER_INFO:
			auth = 2;
			break;
		case USER_MEDAL:
			auth = 2;
			break;
		case USER_SEARCH:
			auth = 2;
			break;
		case USER_CONTACTS:
			auth = 2;
			break;
		case USER_UPLOADAVATAR:
			auth = 2;
			break;
		case USER_AVATARS:
			auth = 2;
			break;
		case USER_CONFIRM_POSTCODE:
			auth = 2;
			break;
		case USER_CONFIRM_CHECKCODE:
			auth = 2;
			break;

		case RELATIONSHIP_FOLLOWERS:
			auth = 2;
			break;
		case RELATIONSHIP_FOLLOWINGS:
			auth = 2;
			break;
		case RELATIONSHIP_FOLLOW:
			auth = 2;
			break;
		case RELATIONSHIP_UNFOLLOW:
			auth = 2;
			break;
		case RELATIONSHIP_ACTIVE_FRIENDS:
			auth = 2;
			break;
		case CONTENT_TIMELINE:
			auth = 2;
			break;
		case CONTENT_VIEW:
			auth = 2;
			break;
		case CONTENT_LIKES:
			auth = 2;
			break;

		case CONTENT_POSTS:
			auth = 2;
			break;
		case CONTENT_REPLIES:
			auth = 2;
			break;
		case CONTENT_USER:
			auth = 2;
			break;
		case CONTENT_PUSHSET:
			auth = 2;
			break;
		case POST_PHOTO_UPLOAD:
			auth = 2;
			break;
		case POST_PHOTO_SAVE:
			auth = 2;
			break;
		case POST_PHOTO_EDIT:
			auth = 2;
			break;
		case POST_PHOTO_DELETE:
			auth = 2;
			break;
		case POST_PHOTOARRAY_EDIT:
			auth = 2;
			break;
		case POST_PHOTOARRAY_DELETE:
			auth = 2;
			break;
		case POST_TEXT_SAVE:
			auth = 2;
			break;
		case POST_TEXT_EDIT:
			auth = 2;
			break;
		case POST_TEXT_DELETE:
			auth = 2;
			break;
		case POST_REBLOG_SAVEWITHUPLOAD:
			auth = 2;
			break;
		case POST_REBLOG_SAVE:
			auth = 2;
			break;
		case POST_REBLOG_EDIT:
			auth = 2;
			break;
		case POST_REBLOG_DELETE:
			auth = 2;
			break;
		case POST_VIDEO_DELETE:
			auth = 2;
			break;

		case COMMENT_SENDWITHUPLOAD:
			auth = 2;
			break;
		case COMMENT_REPLYWITHUPLOAD:
			auth = 2;
			break;
		case COMMENT_SEND:
			auth = 2;
			break;
		case COMMENT_REPLY:
			auth = 2;
			break;
		case COMMENT_DELETE:
			auth = 2;
			break;
		case COMMENT_LIKE:
			auth = 2;
			break;
		case COMMENT_UNLIKE:
			auth = 2;
			break;
		case COMMENT_DASHBOARD:
			auth = 2;
			break;

		case NOTIFY_NOREAD:
			auth = 2;
			break;

		case NOTIFY_ALL:
			auth = 2;
			break;

		case PINTIMES_MEDIATYPE:
			auth = 1;
			break;
		case PINTIMES_CONTENT:
			auth = 1;
			break;
		case PINTIMES_PIN:
			auth = 1;
			break;
		case PINTIMES_USER:
			auth = 1;
			break;
		case PINTIMES_STICKS:
			auth = 1;
			break;
		// PINTIMES_USERSTICKS is the one listed PINTIMES code at level 2.
		case PINTIMES_USERSTICKS:
			auth = 2;
			break;

		case AT_ALL:
			auth = 2;
			break;

		case AT_SEARCH:
			auth = 2;
			break;

		case RELATION_GET:
			auth = 2;
			break;

		case RELATION_JOIN:
			auth = 2;
			break;

		case RELATION_WEIBO:
			auth = 2;
			break;

		case RELATION_POST_WEIBO:
			auth = 2;
			break;

		case USER_MEDIA_CHOOSE:
			auth = 2;
			break;

		case USER_SYNCINFO:
			auth = 2;
			break;

		case INDEX_IMAGE:
			auth = 1;
			break;

		case CONTENT_FILTER:
			auth = 2;
			break;

		case CONTENT_FILTER_V2:
			auth = 2;
			break;
		default:
			break;
		}
		return auth;
	}

	@Override
	public boolean isCache(int method) {
		// The int is boxed to Integer and matched with equals. As a result, only CONTENT_TIMELINE,
		// PINTIMES_MEDIATYPE, PINTIMES_CONTENT and CONTENT_LIKES return true.
		return attr.contains(method);
	}
}
