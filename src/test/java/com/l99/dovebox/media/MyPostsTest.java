package com.l99.dovebox.media;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.userinfo.AboutDoveboxActivity2;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.stay.pull.lib.PullToRefreshListView;

/** Job 52: my posts (paged) and the replies to me, from the "me" menu. */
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
		Api.call(other, "comment/send", "dashboard_id", String.valueOf(ids.get(5)), "comment_content", "first reply");
		Api.call(other, "comment/send", "dashboard_id", String.valueOf(ids.get(0)), "comment_content", "second reply");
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
		ListView replies = ((PullToRefreshListView) about.getSupportFragmentManager().findFragmentByTag("aboutreplayfragment")
				.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals(2 + 1, replies.getCount());
		assertEquals("second reply", ((Dashboard) replies.getItemAtPosition(0)).dialog_content);
		assertEquals((long) ids.get(5), ((Dashboard) replies.getItemAtPosition(1)).dashboard_id);
	}
}
