/*
 * Builds and dispatches share actions for a Dashboard item: email, SMS, WX messages, or forwarding
 * to a friend list screen. The instance onShare first picks the link. For email it shortens the
 * item URL asynchronously; SMS gets an empty link and every other target gets null. It then hands
 * off to the static onShare, which builds the message and starts the matching intent, WX request
 * or activity. All paths share the static IWXAPI field: it is created lazily, and it is recreated
 * and registered on each WX or friend share. The static isChecked flag chooses the scene for
 * target 3.
 */
package com.l99.dovebox.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.UrlShortenerClient;
import com.google.data.Response;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.common.WXShare.Util;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.DoveboxPhoto;
import com.l99.nyx.data.dto.Content;
import com.l99.support.Start;
import com.l99.support.SystemSupport;
import com.l99.utils.Log;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static ShareUtil util = null;
	/**
	 * Format arguments are dashboard type, then dashboard data; for example, type 20 and data 7
	 * give ...dashboardType=20&dashboardData=7&sourceFlag=true.
	 */
	private static String SHARE_URL = "http://www.sharesite.example/view.action?dashboardType=%1$d&dashboardData=%2$d&sourceFlag=true";
	public static IWXAPI api;
	/**
	 * Read only when target 3 sets the request scene: 1 when true, 0 when false.
	 */
	public static boolean isChecked = false;
	/**
	 * 支持分享到朋友圈的最低微信版本
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Lazily creates one shared instance on first call and returns it afterwards.
	 */
	public static ShareUtil getInstance() {
		if (util == null) {
			util = new ShareUtil();
		}
		return util;
	}

	/**
	 * 判断手机中的微信版本是否支持分享到朋友圈
	 * @param mActivity
	 * @return
	 */
	public static boolean onIsVerson(Activity mActivity) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(mActivity, WX_APP_ID);
		}
		// Compares the API level reported by the installed app with TIMELINE_SUPPORTED_VERSION.
		int wxSdkVersion = api.getWXAppSupportAPI();
		return wxSdkVersion >= TIMELINE_SUPPORTED_VERSION;
	}

	public static IWXAPI getIwxapi(Activity myActivity) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(myActivity, WX_APP_ID);
		}

		return api;
	}

	/**
	 * 弹出分享的窗口
	 * @param mActivity
	 * @param which
	 * 0:邮箱，1:短信，2、3:微信，4:指定好友
	 * @param db
	 */
	public void onShare(final Activity mActivity, final int which, final Dashboard db) {
		switch (which) {
			case 0:// 分享到邮箱
				// The long link is built here so the callback can fall back to it.
				final String longUrl = String.format(SHARE_URL, db.dashboard_type, db.dashboard_data);
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(1);
				params.add(new ApiParam<String>("longUrl", longUrl));
				// Request id 1 is the only one the callback handles. Status 1 shares the shortened
				// data.id; any other status still sends the email with the long URL.
				UrlShortenerClient.requestSync(mActivity, 1, new ApiResponseHandler<Response>() {

					@Override
					public void onResult(int api, byte status, Response data) {
						switch (api) {
							case 1:
								switch (status) {
									case 1:
										ShareUtil.onShare(mActivity, which, data.id, db);
										break;
									default:
										ShareUtil.onShare(mActivity, which, longUrl, db);
										break;
								}
								break;
						}
					}
				}, params);
				break;
			case 1:// 分享到短信
				onShare(mActivity, which, "", db);
				break;
			case 2:// 分享到微信
			case 3:// 分享到微信
			case 4:// 分享到指定的好友
			default:
				onShare(mActivity, which, null, db);
				break;
		}
	}

	/**
	 * @param activity
	 * @param which 0:邮箱，1:短信，2、3:微信，4:指定好友
	 * @param string 分享链接
	 * @param db
	 */
	public static void onShare(final Activity activity, final int which, final String string, final Dashboard db) {
		// db must be non-null, because its fields are read unconditionally below.
		if (null == activity) {
			return;
		}
		String imageURL = "";
		String subject = activity.getString(R.string.share_email_title);
		String title = db.dashboard_title == null ? "" : db.dashboard_title;
		/**
		 * 邮件正文：作者名、标题、来源链接
		 */
		String content = String.format("%s\n\n%s\n\n\n%s:%s", db.account.name, title, activity.getString(R.string.share_source_link), string);
		if (null == api) {
			api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
		}
		Intent intent = null;
		switch (which) {
			case 0:// 邮箱分享
				try {
					intent = SystemSupport.getStartEmailIntent(null, subject, content);
					activity.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(activity, activity.getString(R.string.toast_email_not_found), Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:// 短信分享
				try {
					// The SMS body is a fixed invitation; the link and content are not included.
					intent = SystemSupport.getStartMessageIntent("一起来玩立方网啦!! 下载地址 http://download.example/app");
					activity.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(activity, activity.getString(R.string.toast_sms_not_found), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 微信分享
			case 3:// 微信分享
				// Recreates the API object without signature checking and registers the app id
				// before any request is sent.
				api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
				api.registerApp(WX_APP_ID);
				// An unknown network state ends the share without any message.
				if (DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
					return;
				}
				WXWebpageObject webpage = new WXWebpageObject();
				Log.i("info", "webPageUrl" + string);
				// The WX link is rebuilt from SHARE_URL and ignores the string argument. The
				// template never ends with "client=", so the else branch appends the client
				// parameter.
				String url_Wx = String.format(SHARE_URL, db.dashboard_type, db.dashboard_data);
				if (url_Wx.endsWith("client=")) {
					url_Wx += "key:LiFangWangForAndroid";
				} else {
					url_Wx = url_Wx + "&client=key:LiFangWangForAndroid";
				}
				webpage.webpageUrl = url_Wx;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				// Picks the thumbnail source. Type 10 swaps "bigger" for "icon" in
				// dashboard_image, while 20 and 21 use photo icons. Other types keep an empty URL,
				// so no thumbnail is fetched.
				switch (db.dashboard_type) {
					case 10:
						if (db.dashboard_image != null) {
							imageURL = db.dashboard_image.replace("bigger", "icon");
						} else {
							imageURL = "";
						}
						break;
					case 20:
						imageURL = DoveboxPhoto.photoIcon(db.big_path);
						break;
					case 21:
						imageURL = DoveboxPhoto.photoIcon(db.photos.get(0).big_path);
						break;
				}
				Log.i("l99", "imageURL" + imageURL);
				if (imageURL != null && !"".equals(imageURL)) {
					// 缩略图获取失败或超过 31KB 时不带缩略图
					msg.thumbData = Util.getHtmlByteArray(imageURL.replace("bigger", "icon"));
					if (msg.thumbData == null) {
						msg.thumbData = new byte[0];
					} else {
						// Integer division gives whole kilobytes: 32767 bytes gives 31 and is
						// kept, while 32768 gives 32 and is replaced by an empty array.
						int size = msg.thumbData.length / 1024;
						if (size > 31) {
							msg.thumbData = new byte[0];
						}
					}
				}
				msg.title = db.dashboard_title;
				msg.description = db.dashboard_content;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// Only target 3 sets the scene; target 2 sends with the request's default scene.
				if (which == 3) {
					req.scene = isChecked ? 1 : 0;
				}

				// The send result is only logged and does not change the flow.
				boolean b = api.sendReq(req);
				Log.e("l99", "是否成功发布了微信的分享信息" + b);
				break;
			case 4:
				api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
				api.registerApp(WX_APP_ID);
				Bundle data = new Bundle();
				switch (db.dashboard_type) {
					case 10:
						if (db.dashboard_image != null) {
							imageURL = db.dashboard_image.replace("bigger", "icon");
						} else {
							imageURL = "";
						}
						break;
					case 20:
						// Friend shares use photoCommon where WX shares use photoIcon.
						imageURL = DoveboxPhoto.photoCommon(db.big_path);
						break;
					case 21:
						imageURL = DoveboxPhoto.photoCommon(db.photos.get(0).big_path);
						break;
				}
				String sub = "";
				if (db.dashboard_content != null) {
					// Content longer than 30 characters is cut to its first 28. For example, 31
					// characters become 28, and exactly 30 stay whole.
					if (db.dashboard_content.length() > 30) {
						sub = db.dashboard_content.substring(0, 28);
					} else
						sub = db.dashboard_content;
				}
				Content s = new Content();
				s.title = db.dashboard_title;
				String url_Im = String.format(SHARE_URL, db.dashboard_type, db.dashboard_data);
				// Escaping runs before the client parameter is appended, so the appended "&amp;"
				// is not escaped twice.
				url_Im = url_Im.replace("&", "&amp;");
				if (url_Im.endsWith("client=")) {
					url_Im += "key:DoveBoxForGPhone";
				} else {
					url_Im = url_Im + "&amp;client=key:DoveBoxForGPhone";
				}
				s.dashboard_id = db.dashboard_id;
				s.url = url_Im;
				s.icon = imageURL;
				s.abstract_text = sub;
				// Passes card_pick 10 and the serialized Content to FriendListActivity, which
				// opens with slide animations.
				data.putInt("card_pick", 10);
				data.putSerializable("share_content", s);
				Start.start(activity, FriendListActivity.class, data, com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
				break;
			default:
				break;
		}

	}

	public static String buildTransaction(final String type) {
		// The id is the type followed by the current milliseconds, or the milliseconds alone when
		// type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
