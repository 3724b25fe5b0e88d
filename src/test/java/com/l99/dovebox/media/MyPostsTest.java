package com.l99.dovebox.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.business.userinfo.AboutDoveboxActivity2;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.stay.pull.lib.PullToRefreshListView;

/** Job 52: my posts (paged) and my replies, from the "me" menu. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

	@Test
	public void myPostsPageAndRepliesShow() throws Exception {
		Host host = new Host();
		UserFull me = host.signIn("postsme");
		UserFull other = host.newUser("postsother");
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < 20; i++)
			ids.add(0, Api.call(me, "post/text/save", "text_content", "mine " + i, "permission_type", "40")
					.getAsJsonObject("dashboard").get("dashboard_id").getAsLong());
		// my two replies on the other's posts (a comment, then a reply to the other's comment); the other's replies are not mine
		String first = post(other, "his first"), second = post(other, "his second");
		long mine = comment(me, "comment/send", "dashboard_id", first, "my comment");
		long his = comment(other, "comment/send", "dashboard_id", second, "his comment");
		comment(me, "comment/reply", "comment_id", String.valueOf(his), "my reply");
		comment(other, "comment/reply", "comment_id", String.valueOf(mine), "his reply");
		Main main = Steps.launch(host);
		main.getSlidingMenu().showMenu(false);
		host.run(300);
		ListView menu = (ListView) main.findViewById(R.id.myinfo_oper_list);
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		AboutDoveboxActivity2 about = (AboutDoveboxActivity2) host.run(1500);

		PullToRefreshListView pull = (PullToRefreshListView) about.getSupportFragmentManager().findFragmentByTag("aboutsendfragment")
				.getView().findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		assertEquals(18 + 1, list.getCount());
		list.setSelection(list.getCount() - 1);
		host.run(100);
		Steps.pullUp(pull);
		host.run(1500);
		assertEquals(20 + 1, list.getCount());
		for (int i = 0; i < 20; i++)
			assertEquals((long) ids.get(i), ((Dashboard) list.getItemAtPosition(i)).dashboard_id);

		about.findViewById(R.id.tabbar_myreplies_dove).performClick();
		host.run(1500);
		assertTrue(about.getSupportFragmentManager().findFragmentByTag("aboutsendfragment").isHidden());
		ListView replies = ((PullToRefreshListView) about.getSupportFragmentManager().findFragmentByTag("aboutreplayfragment")
				.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals(2 + 1, replies.getCount());
		Dashboard reply = (Dashboard) replies.getItemAtPosition(0);
		assertEquals(List.of("my reply", me.name, other.name, "his comment"),
				List.of(reply.dialog_content, reply.account.name, reply.reply_account.name, reply.dashboard_content));
		assertEquals("my comment", ((Dashboard) replies.getItemAtPosition(1)).dialog_content);
		replies.getAdapter().getView(0, null, replies).findViewById(R.id.timeline_right_item_about).performClick();
		assertEquals(Long.parseLong(second), ((DashboardContent) host.run(1500)).getIntent().getLongExtra("dashboard_id", 0));
	}

	private static String post(UserFull as, String text) throws Exception {
		return Api.call(as, "post/text/save", "text_content", text, "permission_type", "40").getAsJsonObject("dashboard")
				.get("dashboard_id").getAsString();
	}

	/** A comment on a post or a reply to a comment; returns its id. */
	private static long comment(UserFull as, String path, String to, String id, String text) throws Exception {
		return Api.call(as, path, to, id, "comment_content", text).getAsJsonObject("comment").get("comment_id").getAsLong();
	}
}
