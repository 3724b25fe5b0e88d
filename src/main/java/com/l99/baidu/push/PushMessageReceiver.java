package com.l99.baidu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.l99.dovebox.WelcomActivity;
import com.l99.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message names a post, {"dashboard_id":123}; it opens through WelcomActivity (baidu=true) and Main.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING);
		try {
			Intent welcome = new Intent(context, WelcomActivity.class);
			welcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			welcome.putExtra("baidu", true);
			welcome.putExtra("dashboard_id", new JSONObject(message).getLong("dashboard_id"));
			context.startActivity(welcome);
		} catch (JSONException e) {
			Log.e("l99", "push message without dashboard_id: " + message);
		}
	}
}
