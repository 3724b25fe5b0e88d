package com.l99.dovebox.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.friends.activity.CurrentActivityFriend;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.business.friends.activity.FriendRequests;
import com.l99.dovebox.business.friends.activity.ThirdPartyActivity;
import com.l99.dovebox.business.friends.activity.ThirdRegisterUserActivity;
import com.l99.dovebox.business.friends.dao.NumberInfo;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.support.ConfigWrapper;
import com.google.gson.Gson;

/** Job 29: Main's right-hand menu shows the counts from the server and the badges, and each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendsMenuTest {

	private final Application mApp = RuntimeEnvironment.getApplication();


	@Test
	public void countsBadgesAndRows() throws Exception {
		Host host = new Host();
		UserFull me = host.signIn("menu_me");
		UserFull fan = host.newUser("menu_fan"), asker = host.newUser("menu_asker"), star = host.newUser("menu_star");
		People.call(fan, "dovebox/relationship/follow", "target_ids=" + me.account_id);
		People.call(asker, "nyx-api/friend/add", "target_id=" + asker.account_id + "&request_id=" + me.account_id);
		People.call(me, "dovebox/relationship/follow", "target_ids=" + star.account_id);

		ActivityController<Main> shown = Robolectric.buildActivity(Main.class, new Intent(mApp, Main.class)).setup();
		Main main = shown.get();
		final View menu = main.mFriendFrag.getView();
		People.until(host, () -> menu.findViewById(R.id.following_news).getVisibility() == View.VISIBLE && !text(menu, R.id.all_item_right_2).equals("0"));
		assertEquals("0", text(menu, R.id.all_item_left_2));
		assertEquals("1", text(menu, R.id.all_item_center_2));
		assertEquals("2", text(menu, R.id.all_item_right_2));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.message_icon1).getVisibility());
		assertEquals("1", text(menu, R.id.message_icon1));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.following_news).getVisibility());
		assertEquals("2", text(menu, R.id.following_news));

		ListView rows = (ListView) menu.findViewById(R.id.friend_oper_list);
		Class<?>[] screens = { FriendRequests.class, ThirdRegisterUserActivity.class, CurrentActivityFriend.class };
		for (int i = 0; i < screens.length; i++) {
			rows.performItemClick(rows.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), next());
		}
		int[] buttons = { R.id.operate_0, R.id.all_left_btn, R.id.all_center_btn, R.id.all_right_btn };
		Class<?>[] opened = { ThirdPartyActivity.class, FriendListActivity.class, Follow.class, Follow.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(opened[i].getName(), next());
		}
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.message_icon1).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.following_news).getVisibility());

		// turned: the new menu alone counts a follow, on screen and in the stored counts
		final View now = shown.recreate().get().mFriendFrag.getView();
		People.until(host, () -> text(now, R.id.all_item_center_2).equals("1"));
		People.avatar(me);
		final View follow = People.page(host, fan).findViewById(R.id.user_add_attention);
		People.until(host, () -> follow.hasOnClickListeners());
		follow.performClick();
		People.until(host, () -> !text(now, R.id.all_item_center_2).equals("1"));
		assertEquals("2", text(now, R.id.all_item_center_2));
		assertEquals(2, new Gson().fromJson(ConfigWrapper.get("key_number", null), NumberInfo.class).following_num);
	}

	private String next() {
		return shadowOf(mApp).getNextStartedActivity().getComponent().getClassName();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
