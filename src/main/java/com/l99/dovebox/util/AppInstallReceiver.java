/*
 * Receives package added, removed and replaced broadcasts; the first two branches are empty, and
 * only a replacement has an effect, which is clearing the notifications.
 */
package com.l99.dovebox.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.l99.dovebox.business.chat.utils.NotificationUtil;

public class AppInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.getPackageManager();
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
		}
		// A replacement is an update installed over an existing package.
		if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
			//升级完毕后清除通知
			NotificationUtil.clearNotifications();
		}
	}
}
