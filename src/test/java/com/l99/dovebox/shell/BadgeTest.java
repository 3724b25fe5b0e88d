package com.l99.dovebox.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.chat.activity.RecentContactsActivity;
import com.l99.dovebox.business.chat.utils.IMConnUtils;
import com.l99.dovebox.business.userinfo.activity.NotificationActivity;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.support.ConfigWrapper;

/** Jobs 10 and 11: the unread badges from the notification poll and from chat, and the floating chat button. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void badgesAndFlyButton() throws Exception {
		Host host = new Host();
		UserFull me = host.signIn("badge_me"), fan = host.newUser("badge_fan"), friend = host.newUser("badge_friend");
		Shell.call(fan, "nyx-api/friend/add", "request_id=" + me.account_id);
		Shell.befriend(me, friend);
		long id = Shell.post(me, "badge post");
		Shell.call(friend, "dovebox/comment/send", "dashboard_id=" + id + "&comment_content=nice");

		Main main = (Main) Shell.launch(host);
		final View bar = main.getWindow().getDecorView();
		Shell.until(host, () -> bar.findViewById(R.id.txt_actionbar_left_text).isShown());
		// left: the notification (the comment); right: the new follower and the request
		assertEquals("1", ((TextView) bar.findViewById(R.id.txt_actionbar_left_text)).getText().toString());
		Shell.until(host, () -> bar.findViewById(R.id.txt_actionbar_right).isShown());
		assertTrue(bar.findViewById(R.id.txt_actionbar_right).isShown());

		// the floating button, shown for the stored user by the service that Main starts: a friend's message changes its icon
		View fly = window(R.id.id_fly_img);
		ImageView icon = (ImageView) fly.findViewById(R.id.id_fly_img);
		assertEquals(View.VISIBLE, icon.getVisibility());
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(System.getProperty("l99.server").split(":")[0],
				IMConnUtils.PORT, "im.example"));
		try {
			other.connect();
			other.login(String.valueOf(friend.long_no), friend.password, "test");
			Message message = new Message(me.long_no + "@im.example", Message.Type.chat);
			message.setBody("hi");
			other.sendPacket(message);
			Shell.until(host, () -> ConfigWrapper.get("com.l99.Lifeix.chatnum", 0) == 1);
			host.run(200);
			assertEquals(R.drawable.btn_float_op, shadowOf(icon.getDrawable()).getCreatedFromResId());
		} finally {
			other.disconnect();
		}
		// its first tap shows the guide, a tap on the guide hides it for good; then a tap opens the recent chats
		View guide = window(R.id.id_left_guide);
		fly.performClick();
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		fly.performClick();
		assertEquals(RecentContactsActivity.class, host.run(500).getClass());

		// the left item opens the notifications
		host.mShown = main;
		bar.findViewById(R.id.main_left_click).performClick();
		assertEquals(NotificationActivity.class, host.run(500).getClass());
	}

	@Test
	public void guestHasNoFlyButton() throws Exception {
		Shell.launch(new Host());
		assertEquals(View.GONE, window(R.id.id_fly_img).findViewById(R.id.id_fly_img).getVisibility());
	}

	/** The window (of FloatService's two) that holds this view. */
	private View window(int id) {
		for (View view : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
				mApp.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (view.findViewById(id) != null)
				return view;
		throw new AssertionError("no such window");
	}
}
