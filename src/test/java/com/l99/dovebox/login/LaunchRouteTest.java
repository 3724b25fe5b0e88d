package com.l99.dovebox.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.WelcomActivity;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.friends.activity.FriendRequests;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.nyx.data.dto.NYXUser;

/** Job 1: WelcomActivity started from a notification, WeChat or a push opens Main, which opens the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRouteTest {

	@Test
	public void extrasOpenTheirScreens() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		host.signIn("route1");
		UserFull friend = host.newUser("route2");
		NYXUser peer = new NYXUser();
		peer.account_id = friend.account_id;
		peer.long_no = friend.long_no;
		peer.name = friend.name;

		Activity chat = route(host, welcome().putExtra("from", "notification").putExtra("type", 90)
				.putExtra("account_id", friend.account_id).putExtra("account_user", peer));
		assertTrue(chat instanceof ChattingActivity);
		assertEquals(friend.account_id, chat.getIntent().getLongExtra("account_id", 0));
		assertTrue(route(host, welcome().putExtra("from", "notification").putExtra("type", 91).putExtra("follow", 3)) instanceof Follow);
		assertTrue(route(host, welcome().putExtra("from", "notification").putExtra("type", 92)) instanceof FriendRequests);

		Activity wx = route(host, welcome().putExtra("weixin", "weixin").putExtra("dashboardId", "4711"));
		assertTrue(wx instanceof DashboardContent);
		assertEquals(4711L, wx.getIntent().getSerializableExtra("dashboard_id"));
		Activity push = route(host, welcome().putExtra("baidu", true).putExtra("dashboard_id", 4712L));
		assertTrue(push instanceof DashboardContent);
		assertEquals(4712L, push.getIntent().getLongExtra("dashboard_id", 0));
	}

	private static Intent welcome() {
		return new Intent(RuntimeEnvironment.getApplication(), WelcomActivity.class);
	}

	/** Starts WelcomActivity with the intent and returns the screen shown at the end, after Main. */
	private static Activity route(Host host, Intent intent) throws Exception {
		final boolean[] main = new boolean[1];
		Host route = new Host() {
			@Override
			protected void onLeave(Activity left) {
				main[0] |= left instanceof Main;
			}
		};
		route.start(intent);
		Activity shown = route.run(2500);
		assertTrue(main[0]);
		return shown;
	}
}
