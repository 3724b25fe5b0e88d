/*
 * Shows and clears status-bar notifications through the system NotificationManager of the
 * DoveboxApp instance. The first showNotification maps an action code to a fixed notification slot
 * and a display text, then attaches a PendingIntent built from the caller's intent. Chat actions
 * 101 to 107 share one slot, so a new chat notification replaces the previous one. The second
 * showNotification posts an insistent notification under an id the caller chooses.
 * clearNotifications and clearNotification cancel by the fixed slot ids, by one given id, or all
 * at once.
 */
package com.l99.dovebox.business.chat.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;

public class NotificationUtil {
	/**
	 * Fixed ids, one per category, so each category keeps at most one entry in the status bar.
	 */
	private static int chat_id = 1000;// 即时通信消息Id
	private static int follow_id = 1001;// 被关注时通知Id
	private static int request_id = 1002;// 加为好友时通知Id

	public static final int NOTIFY_MESSAGE = 90;;// 即时消息
	public static final int NOTIFY_FOLLOW = 91;// 被关注
	public static final int NOTIFY_REQUEST = 92;// 加为好友时
	public static final int WEIXIN_REQUEST = 93;// 微信请求通知

	/**
	 * Sentinel id: clearNotification treats it as a request to cancel every notification.
	 */
	public static int CANCLE_ALL = 2001;

	/**
	 * intent must not be null, because extras are added to it on every path, including unknown
	 * actions.
	 */
	public static void showNotification(int action, String contentText, String name, Intent intent) {
		if (DoveboxApp.getInstance() == null) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) DoveboxApp.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		String notificationText = contentText;
		String titleText = name;
		StringBuffer buffer = new StringBuffer();
		int notificationType = 0;
		// Actions NOTIFY_MESSAGE (90) and unknown codes keep id 0, which is then both the
		// notification id and the PendingIntent request code.
		int mId = 0;
		switch (action) {
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107: {
				mId = chat_id;
				notificationType = NOTIFY_MESSAGE;
				// Action 101 keeps contentText as given; 102 to 107 replace it with a bracketed
				// label such as "[" + the audio text + "]".
				if (action == 102) {
					notificationText = buffer.append("[").append(getString(R.string.text_add_audio)).append("]")
							.toString();
				} else if (action == 103) {
					notificationText = buffer.append("[").append(getString(R.string.text_add_video)).append("]")
							.toString();
				} else if (action == 104) {
					notificationText = buffer.append("[").append(getString(R.string.text_add_image)).append("]")
							.toString();
				} else if (action == 105) {
					notificationText = buffer.append("[").append(getString(R.string.text_add_card)).append("]")
							.toString();
				} else if (action == 106) {
					notificationText = buffer.append("[").append(getString(R.string.text_add_location)).append("]")
							.toString();
				} else if (action == 107) {
					notificationText = buffer.append("[").append(getString(R.string.text_add_share)).append("]")
							.toString();
				}
				break;
			}
			case NotificationUtil.NOTIFY_MESSAGE:
				notificationType = NotificationUtil.NOTIFY_MESSAGE;
				notificationText = buffer.append("[").append(getString(R.string.text_notify_message)).append("]")
						.toString();
				break;
			case NotificationUtil.NOTIFY_FOLLOW:
				mId = follow_id;
				notificationType = NotificationUtil.NOTIFY_FOLLOW;
				// The count comes from the "follow" extra (0 if absent), e.g. 3 gives "[3" + the
				// tiao text + the follow text + "]".
				int follow = intent.getIntExtra("follow", 0);
				notificationText = buffer.append("[").append(follow).append(getString(R.string.tiao))
						.append(getString(R.string.text_notify_follow)).append("]").toString();
				break;
			case NotificationUtil.NOTIFY_REQUEST:
				mId = request_id;
				notificationType = NotificationUtil.NOTIFY_REQUEST;
				int request = intent.getIntExtra("request", 0);
				notificationText = buffer.append("[").append(request).append(getString(R.string.tiao))
						.append(getString(R.string.text_notify_request)).append("]").toString();
				break;
			default:
				break;
		}
		notification.icon = R.drawable.notification_icon;
		notification.tickerText = DoveboxApp.getInstance().getResources().getString(R.string.chatMessage_string);
		// The extras tell the opened screen that it came from a notification and which category it
		// was; type is 0 for unknown actions.
		intent.putExtra("from", "notification");
		intent.putExtra("type", notificationType);
		// With FLAG_UPDATE_CURRENT and mId as the request code, each slot reuses one PendingIntent
		// whose extras are replaced by the newest ones.
		PendingIntent contentIntent = PendingIntent.getActivity(DoveboxApp.getInstance(), mId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(DoveboxApp.getInstance(), titleText, notificationText, contentIntent);
		notificationManager.cancel(mId);
		notificationManager.notify(mId, notification);
	}

	/**
	 * Cancels only the three fixed slots; notifications posted under id 0 or under custom ids
	 * stay.
	 */
	public static void clearNotifications() {
		if (DoveboxApp.getInstance() == null) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) DoveboxApp.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(chat_id);
		notificationManager.cancel(follow_id);
		notificationManager.cancel(request_id);
	}

	/**
	 * Needs a live DoveboxApp instance; the public methods check for it before they call this.
	 */
	public final static String getString(int stringId) {
		return DoveboxApp.getInstance().getString(stringId);
	}

	public static final void showNotification(int id, int iconId, String tickerText, String contentText) {
		if (DoveboxApp.getInstance() == null) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) DoveboxApp.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// The title is always the app name, and tapping opens an empty SINGLE_TOP intent under
		// request code 0.
		int icon = iconId;// 通知图标
		CharSequence contentTitle = getString(R.string.app_name); // 通知栏标题
		CharSequence contentText2 = contentText; // 通知栏内容
		Intent notificationIntent = new Intent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(DoveboxApp.getInstance(), 0, notificationIntent, 0);

		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		// FLAG_INSISTENT repeats the alert sound until the notification is cancelled or seen.
		notification.flags |= Notification.FLAG_INSISTENT;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.setLatestEventInfo(DoveboxApp.getInstance(), contentTitle, contentText2, contentIntent);
		notificationManager.notify(id, notification);

	}

	public static final void clearNotification(int id) {
		if (DoveboxApp.getInstance() == null) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) DoveboxApp.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// 2001 cancels everything the app has posted; any other id cancels only that notification.
		if (NotificationUtil.CANCLE_ALL != id) {
			notificationManager.cancel(id);
		} else {
			notificationManager.cancelAll();
		}
	}
}
