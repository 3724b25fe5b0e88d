package com.l99.dovebox.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import com.baidu.android.pushservice.PushConstants;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.WelcomActivity;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.chat.utils.IMConnUtils;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.friends.activity.FriendRequests;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.util.AppInstallReceiver;
import com.l99.standin.ApiServer;

/** Jobs 59 to 61: what reaches the user outside the app's screens (status-bar notifications, a push) and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager mBar = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
	/** The screens left on the way, in order. */
	private final List<Class<?>> mLeft = new ArrayList<Class<?>>();

	/** Job 59: with another app on top, the poll's new follower and request become notifications 91 and 92. */
	@Test
	public void pollAlertsLeadToFollowAndRequests() throws Exception {
		Host host = host();
		UserFull me = host.signIn("alert_poll"), fan = host.newUser("alert_fan"), asker = host.newUser("alert_asker");
		Shell.call(fan, "dovebox/relationship/follow", "target_ids=" + me.account_id);
		Shell.call(asker, "nyx-api/friend/add", "request_id=" + me.account_id);
		// a new process has notified nothing yet; the device's task list has another app on top
		IMConnectionService.following_num = IMConnectionService.request_num = 0;
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		host.start(new Intent(mApp, Main.class));
		Shell.until(host, () -> mBar.getNotification(1001) != null && mBar.getNotification(1002) != null);
		Notification follow = mBar.getNotification(1001), request = mBar.getNotification(1002);
		assertTrue(shadowOf(follow).getContentText().toString().startsWith("[2"));
		assertTrue(shadowOf(request).getContentText().toString().startsWith("[1"));

		assertEquals(Follow.class, open(host, follow).getClass());
		assertEquals(FriendRequests.class, open(host, request).getClass());
	}

	/** Job 60: a chat message while the app is in the background is notification 90, to the chat; the timeline and an update clear it. */
	@Test
	public void chatAlertLeadsToChatAndIsCleared() throws Exception {
		Host host = host();
		UserFull me = host.signIn("alert_chat"), friend = host.newUser("alert_friend");
		Shell.befriend(me, friend);
		// logged in: the IM service runs (as Login starts it); then the Home key
		mApp.startService(new Intent(mApp, IMConnectionService.class));
		host.run(100);
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(System.getProperty("l99.server").split(":")[0],
				IMConnUtils.PORT, "im.example"));
		try {
			other.connect();
			other.login(String.valueOf(friend.long_no), friend.password, "test");
			Notification chat = chat(host, other, me, "hello");
			assertEquals("hello", shadowOf(chat).getContentText().toString());
			assertEquals(friend.name, shadowOf(chat).getContentTitle().toString());
			Activity screen = open(host, chat);
			assertEquals(ChattingActivity.class, screen.getClass());
			assertEquals(friend.account_id, screen.getIntent().getLongExtra("account_id", 0));
			// Main's timeline cleared it on the way
			assertNull(mBar.getNotification(1000));

			chat(host, other, me, "again");
			// the system's broadcast after an update, to the receiver that asked for it
			mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + mApp.getPackageName()))
					.setClassName(mApp, AppInstallReceiver.class.getName()));
			host.run(100);
			assertNull(mBar.getNotification(1000));
		} finally {
			other.disconnect();
		}
	}

	/** Job 60: a post on its way to the server is an upload notification, gone once the server has the post. */
	@Test
	public void uploadAlertWhilePublishing() throws Exception {
		Host host = host();
		UserFull me = host.signIn("alert_upload");
		Main main = (Main) Shell.launch(host);
		((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
		host.run(300);
		View publish = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
		((EditText) publish.findViewById(R.id.post_content)).setText("on its way");
		publish.findViewById(R.id.publish).performClick();
		assertEquals(main.getString(R.string.sending), shadowOf(mBar.getAllNotifications().get(0)).getContentText().toString());
		Shell.until(host, () -> mBar.size() == 0);
		assertEquals(0, mBar.size());
		assertEquals("on its way", ApiServer.start().posts(me.long_no).get(0).get("dashboard_content"));
	}

	/** Job 61: a push naming a post opens it, through WelcomActivity and Main. */
	@Test
	public void pushOpensThePost() throws Exception {
		Host host = host();
		UserFull author = host.newUser("push_author");
		host.signIn("push_reader");
		long id = Shell.post(author, "pushed post");
		mApp.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(mApp.getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"dashboard_id\":" + id + "}"));
		Activity post = Shell.waitFor(host, DashboardContent.class, 3000);
		assertEquals(Arrays.asList(WelcomActivity.class, Main.class), mLeft);
		assertEquals(id, post.getIntent().getLongExtra("dashboard_id", 0));
		host.run(1000);
		assertNotNull(Host.find(post.getWindow().getDecorView(), "pushed post"));
	}

	private Host host() {
		return new Host() {
			@Override
			protected void onLeave(Activity left) {
				if (left != null)
					mLeft.add(left.getClass());
			}
		};
	}

	/** The Home key, then a chat message from the other user; returns the chat notification. */
	private Notification chat(Host host, XMPPConnection other, UserFull me, String text) throws Exception {
		mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		host.run(100);
		Message message = new Message(me.long_no + "@im.example", Message.Type.chat);
		message.setBody(text);
		other.sendPacket(message);
		Shell.until(host, () -> mBar.getNotification(1000) != null);
		return mBar.getNotification(1000);
	}

	/** The user taps the notification: the screen it leads to, after WelcomActivity and Main. */
	private Activity open(Host host, Notification notification) throws Exception {
		mLeft.clear();
		host.start(shadowOf(notification.contentIntent).getSavedIntent());
		Activity shown = host.run(2500);
		assertEquals(Arrays.asList(WelcomActivity.class, Main.class), mLeft);
		return shown;
	}
}
