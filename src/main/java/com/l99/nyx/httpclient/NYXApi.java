/*
 * Maps each integer API code to what a request needs: the full address from url(), the HTTP method
 * code from type(), the auth kind from auth(), and the connection target from host() and port().
 * The address comes from BaseApplication. A non-null server string overrides everything; otherwise
 * getDistribute() picks one of three preset environments. The code constants are the shared keys
 * of every per-API switch, so a new endpoint needs a case in url(), type() and auth(). A code
 * missing from one of these switches gets that method's starting value. isCache answers false for
 * every code.
 */
package com.l99.nyx.httpclient;

import com.l99.base.BaseApplication;
import com.l99.client.IApi;

public final class NYXApi implements IApi {
	/**
	 * Code 0 has no case in any switch below, so url() returns only the base address, type()
	 * returns 0 and auth() returns 1.
	 */
	public static final int API_NYX = 0;

	/**
	 * Endpoint codes are not contiguous, so each value must stay unique for the switches in url(),
	 * type() and auth() to tell the endpoints apart.
	 */
	public static final int ACCOUNTMANAGER_REGISTER = 1;
	public static final int USER_SEARCH = 5;
	public static final int USER_CONTACTS = 7;
	/** 登录 */
	public static final int ACCOUNTMANAGER_LOGIN = 46;

	public static final int FRIEND_GET = 37;
	public static final int FRIEND_DELETE = 38;
	public static final int FRIEND_REQUESTS = 39;
	public static final int BLACKLIST_GET = 40;
	public static final int FRIEND_HANDLE = 41;
	public static final int BLACKLIST_MANAGER = 42;
	public static final int FRIEND_ADD = 43;

	public static final int CONTENT_GET = 44;
	public static final int CONTENT_SHARE = 45;
	public static final int ACCOUNTINFO_GET = 79;
	public static final int ACCOUNTSIGN_UPDATE = 80;

	public static final int PHOTO_GET = 81;
	public static final int MUSIC_LIST = 82;
	public static final int MUSIC_GET = 83;

	public static final int CONTENT_LIST = 84;
	public static final int USER_GET = 85;
	public static final int CONTENT_CATEGORY_GET = 86;
	/**文件上传*/
	public static final int CHAT_FILE_UPLOAD = 100;
	/** 发送消息 */
	public static final int CLIENT_IM = 101;
	/** 机构列表*/
	public static final int ORGA_GET = 102;
	public static final int ORGA_RECOMMEND = 103;
	
	/**消息列表*/
	public static final int CLIENT_IM_LIST = 104;
	
	
	/**
	 * Preset host, port and base URL, one set per distribute value 0, 1 and 2; each base URL ends
	 * with a slash, so url() can append a path with no leading slash.
	 */
	private static final String HOST_ONLINE = "api.service.example";
	private static final int PORT_ONLINE = 8080;
	private static final String API_HOST_ONLINE = "http://api.service.example/";
	
	private static final String HOST_OFFLINE = "192.168.50.24";
	private static final int PORT_OFFLINE = 8080;
	private static final String API_HOST_OFFLINE = "http://192.168.50.24:8080/nyx-api/";
	
	private static final String HOST_OFFLINE_REMOTE = "192.168.50.182";
	private static final int PORT_OFFLINE_REMOTE = 8080;
	private static final String API_HOST_OFFLINE_REMOTE = "http://192.168.50.182:8080/nyx-api/";
	
	@Override
	public String host() {
		// Stays null, and is returned as null, when getDistribute() gives a value outside 0 to 2.
		String host = null;
		if (BaseApplication.getServer() != null)
			return java.net.URI.create("http://" + BaseApplication.getServer()).getHost();
		// 0: online, 1: offline, 2: offline remote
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
		}

		return host;
	}
	@Override
	public int port() {
		// The starting value 80 is returned only when distribute is outside 0 to 2.
		int post = 80;
		if (BaseApplication.getServer() != null)
			return java.net.URI.create("http://" + BaseApplication.getServer()).getPort();
		switch (BaseApplication.getDistribute()) {
		case 0:
			post = PORT_ONLINE;
			break;
		case 1:
			post = PORT_OFFLINE;
			break;
		case 2:
			post = PORT_OFFLINE_REMOTE;
			break;
		}

		return post;
	}
	@Override
	public String url(int api) {
		// Base address and path go into one buffer; the path strings rely on the base ending with
		// a slash.
		StringBuilder url = new StringBuilder();
		if (BaseApplication.getServer() != null)
			url.append("http://" + BaseApplication.getServer() + "/nyx-api/");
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
		}
		// An unrecognised code appends no path, so the result is the bare base address.
		switch (api) {
		
		case ACCOUNTMANAGER_REGISTER:
			url.append("accountManager/register");
			break;
			
		case ACCOUNTMANAGER_LOGIN:
			url.append("accountManager/login");
			break;
		
		case USER_CONTACTS:
			url.append("user/contacts");
			break;

		case USER_SEARCH:
			url.append("user/search");
			break;

		case FRIEND_GET:
			url.append("friend/get");
			break;
		case FRIEND_DELETE:
			url.append("friend/delete");
			break;
		case FRIEND_REQUESTS:
			url.append("friend/requests");
			break;
		case BLACKLIST_GET:
			url.append("blacklist/get");
			break;
		case FRIEND_HANDLE:
			url.append("friend/handle");
			break;
		case BLACKLIST_MANAGER:
			url.append("blacklist/manager");
			break;
		case FRIEND_ADD:
			url.append("friend/add");
			break;
		case ACCOUNTSIGN_UPDATE:
			url.append("accountSign/update");
			break;

		case ACCOUNTINFO_GET:
			url.append("accountInfo/get");
			break;
		case CONTENT_GET:
			url.append("content/get");
			break;
		case CONTENT_SHARE:
			url.append("content/share");
			break;

		case PHOTO_GET:
			url.append("photo/get");
			break;
		case MUSIC_LIST:
			url.append("music/list");
			break;
		case MUSIC_GET:
			url.append("music/get");
			break;

		case CONTENT_LIST:
			url.append("content/list");
			break;
		case USER_GET:
			url.append("user/get");
			break;
		case CONTENT_CATEGORY_GET:
			url.append("content/category/get");
			break;
		case CHAT_FILE_UPLOAD:
			url.append("file/upload");
			break;
		case ORGA_GET:
			url.append("orga/list");
			break;
		case ORGA_RECOMMEND:
			url.append("orga/recommend");
			break;
			
		case CLIENT_IM:
			url.append("cs/sendMessage");
			break;
		case CLIENT_IM_LIST:
			url.append("cs/list");
			break;
		}
		return url.toString();
	}
	@Override
	public byte type(int api) {
		// 1: GET, 2: POST
		byte type = 0;
		// Codes with no case here keep 0, which is neither of the two documented values.
		switch (api) {
		
		case ACCOUNTMANAGER_REGISTER:
			type = 2;
			break;

		case ACCOUNTMANAGER_LOGIN:
			type = 2;
			break;
		case USER_CONTACTS:
			type = 2;
			break;
		case USER_SEARCH:
			type = 1;
			break;

		case FRIEND_GET:
			type = 1;
			break;
		case FRIEND_DELETE:
			type = 2;
			break;
		case FRIEND_REQUESTS:
			type = 1;
			break;
		case BLACKLIST_GET:
			type = 1;
			break;
		case FRIEND_HANDLE:
			type = 2;
			break;
		case BLACKLIST_MANAGER:
			type = 2;
			break;
		case FRIEND_ADD:
			type = 2;
			break;

		case ACCOUNTSIGN_UPDATE:
			type = 2;
			break;
		case ACCOUNTINFO_GET:
			type = 1;
			break;

		case CONTENT_GET:
			type = 1;
			break;
		case CONTENT_SHARE:
			type = 2;
			break;
		case PHOTO_GET:
			type = 1;
			break;
		case MUSIC_LIST:
			type = 1;
			break;
		case MUSIC_GET:
			type = 1;
			break;

		case CONTENT_LIST:
			type = 1;
			break;
		case USER_GET:
			type = 1;
			break;
		case CONTENT_CATEGORY_GET:
			type = 1;
			break;
		case ORGA_GET:
			type = 1;
			break;
		case ORGA_RECOMMEND:
			type = 1;
			break;
			
		case CLIENT_IM:
			type = 2;
			break;
		case CLIENT_IM_LIST:
			type = 1;
			break;
		}
		return type;
	}
	@Override
	public byte auth(int api) {
		// 1: app auth, 2: login auth
		byte auth = 1;
		// Starts at 1, so any code not listed gets app auth; register and login are set to 1
		// explicitly, and every other listed endpoint requires login auth.
		switch (api) {
		
		case ACCOUNTMANAGER_REGISTER:
			auth = 1;
			break;
		case ACCOUNTMANAGER_LOGIN:
			auth = 1;
			break;
		case USER_CONTACTS:
			auth = 2;
			break;
		case USER_SEARCH:
			auth = 2;
			break;

		case FRIEND_GET:
			auth = 2;
			break;
		case FRIEND_DELETE:
			auth = 2;
			break;
		case FRIEND_REQUESTS:
			auth = 2;
			break;
		case BLACKLIST_GET:
			auth = 2;
			break;
		case FRIEND_HANDLE:
			auth = 2;
			break;
		case BLACKLIST_MANAGER:
			auth = 2;
			break;
		case FRIEND_ADD:
			auth = 2;
			break;

		case ACCOUNTSIGN_UPDATE:
			auth = 2;
			break;
		case ACCOUNTINFO_GET:
			auth = 2;
			break;

		case CONTENT_GET:
			auth = 2;
			break;
		case CONTENT_SHARE:
			auth = 2;
			break;
		case PHOTO_GET:
			auth = 2;
			break;
		case MUSIC_LIST:
			auth = 2;
			break;
		case MUSIC_GET:
			auth = 2;
			break;

		case CONTENT_LIST:
			auth = 2;
			break;
		case USER_GET:
			auth = 2;
			break;
		case CONTENT_CATEGORY_GET:
			auth = 2;
			break;
		case CHAT_FILE_UPLOAD:
			auth = 2;
			break;
		case ORGA_GET:
			auth = 2;
			break;
		case ORGA_RECOMMEND:
			auth = 2;
			break;
		case CLIENT_IM:
			auth = 2;
			break;
		case CLIENT_IM_LIST:
			auth = 2;
			break;
		}
		return auth;
	}
	@Override
	public boolean isCache(int api) {
		// No endpoint is cacheable, which is consistent with NYXClient.getCache always returning
		// null.
		return false;
	}
}
