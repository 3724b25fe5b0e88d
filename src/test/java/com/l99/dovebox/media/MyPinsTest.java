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
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.stay.pull.lib.PullToRefreshListView;

/** Job 25: my pins (MyPin2 tab), the posts I liked, 18 a page. */
@RunWith(RobolectricTestRunner.class)
public class MyPinsTest {

	@Test
	public void myPinsPage() throws Exception {
		Host host = new Host();
		UserFull me = host.signIn("mypinner");
		UserFull poster = host.newUser("mypinposter");
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < 21; i++) {
			long id = Api.photoPost(poster, "", "liked " + i);
			if (i != 10) {
				Api.call(me, "comment/like", "dashboard_id", String.valueOf(id));
				ids.add(0, id);
			}
		}
		Main main = Steps.launch(host);
		Steps.tab(host, main, 3);
		PullToRefreshListView pull = (PullToRefreshListView) Main.mTabs.get("mypin").fragment.getView()
				.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		assertEquals(18, list.getCount());
		list.setSelection(list.getCount() - 1);
		host.run(100);
		Steps.pullUp(pull);
		host.run(1500);
		assertEquals(20, list.getCount());
		for (int i = 0; i < 20; i++)
			assertEquals((long) ids.get(i), ((Dashboard) list.getItemAtPosition(i)).dashboard_id);
	}
}
