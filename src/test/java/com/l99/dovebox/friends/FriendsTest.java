package com.l99.dovebox.friends;

import static com.l99.dovebox.friends.People.rows;
import static com.l99.dovebox.friends.People.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.friends.activity.BlacklistActivity;
import com.l99.dovebox.business.friends.activity.CurrentActivityFriend;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.business.friends.activity.FriendRequests;
import com.l99.dovebox.business.friends.activity.ThirdRegisterUserActivity;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.standin.ApiServer;
import com.l99.widget.EditTextWrapper;

/** Jobs 30-37: friends, requests, follows, active and joined friends, blacklist. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final Host mHost = new Host();


	/** Job 30: the friend list from the server into SQLite, the pinyin side bar, search, and each card_pick mode. */
	@Test
	public void friendList() throws Exception {
		UserFull me = mHost.signIn("fl_me");
		String[] names = { "安娜", "白云", "陈晨", "丁丁", "方芳", "高山", "韩梅梅", "江河", "李雷", "马丽", "孙悟", "王五", "张三" };
		for (String name : names)
			People.friend(mHost, me, name);
		final FriendListActivity list = mHost.start(new Intent(mApp, FriendListActivity.class));
		final ListView rows = rows(list, R.id.lv_friendlist_contactrefresh);
		until(mHost, () -> rows.getCount() == names.length + 1);
		assertEquals(names.length, DoveOpenHelper.getInstance(mApp).rawQueryUser("dovebox_friendlist").size());
		assertEquals("安娜", ((NYXUser) rows.getItemAtPosition(0)).name);

		// the side bar: "W" brings 王五 into view, "A" goes back to the top
		View bar = list.findViewById(R.id.layout_friendlist_side_bar);
		touch(bar, 22);
		mHost.run(100);
		assertEquals("W", ((TextView) list.findViewById(R.id.friendlist_side_bar_text_dialog)).getText().toString());
		assertTrue(rows.getFirstVisiblePosition() > 0 && rows.getLastVisiblePosition() >= 11);
		touch(bar, 0);
		mHost.run(100);
		assertEquals(0, rows.getFirstVisiblePosition());

		// search by the characters' pinyin, then a tap opens the chat
		((EditTextWrapper) list.findViewById(R.id.manual_search)).unwrap().setText("梅梅");
		until(mHost, () -> rows.getCount() == 2);
		assertEquals("韩梅梅", ((NYXUser) rows.getItemAtPosition(0)).name);
		rows.performItemClick(null, 0, 0);
		Intent chat = next(ChattingActivity.class);
		assertEquals("韩梅梅", ((NYXUser) chat.getSerializableExtra("nyx_account")).name);
		// a letter typed and deleted at once: the late search for it leaves the whole list shown
		((EditTextWrapper) list.findViewById(R.id.manual_search)).unwrap().setText("梅");
		((EditTextWrapper) list.findViewById(R.id.manual_search)).unwrap().setText("");
		mHost.run(500);
		assertEquals(names.length + 1, rows.getCount());

		// 4: pick a card; 10: share a post; 11: forward a message
		FriendListActivity pick = pick(new Intent().putExtra("card_pick", 4), "李雷");
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("李雷", ((NYXUser) shadowOf(pick).getResultIntent().getSerializableExtra("card")).name);
		Content post = new Content();
		post.dashboard_id = 77;
		pick(new Intent().putExtra("card_pick", 10).putExtra("share_content", post), "张三");
		chat = next(ChattingActivity.class);
		assertEquals(77, ((Content) chat.getSerializableExtra("share_content")).dashboard_id);
		assertEquals("张三", ((NYXUser) chat.getSerializableExtra("nyx_account")).name);
		ChatMessage message = new ChatMessage();
		message.uuid = "m1";
		pick(new Intent().putExtra("card_pick", 11).putExtra("forward", message), "马丽");
		chat = next(ChattingActivity.class);
		assertEquals("m1", ((ChatMessage) chat.getSerializableExtra("forward")).uuid);
		assertEquals("马丽", ((NYXUser) chat.getSerializableExtra("nyx_account")).name);
	}

	/** Job 31: the requests are listed; accepting one makes a friend (on the server and in the local table), declining drops it. */
	@Test
	public void friendRequests() throws Exception {
		UserFull me = People.avatar(mHost.signIn("rq_me"));
		UserFull yes = mHost.newUser("rq_yes"), no = mHost.newUser("rq_no");
		for (UserFull u : new UserFull[] { yes, no })
			People.call(u, "nyx-api/friend/add", "target_id=" + u.account_id + "&request_id=" + me.account_id);
		FriendRequests screen = mHost.start(new Intent(mApp, FriendRequests.class));
		final ListView rows = rows(screen, R.id.lv_friendrequests_refresh);
		until(mHost, () -> rows.getCount() == 3);
		button(rows, "rq_yes", R.id.tv_friendrequests_delete).performClick();
		until(mHost, () -> DoveOpenHelper.getInstance(mApp).isExist(yes.account_id, "dovebox_friendlist") && rows.getCount() == 2);
		assertEquals(Arrays.asList(yes.long_no), ApiServer.start().friendsOf(me.long_no));
		button(rows, "rq_no", R.id.tv_friendrequests_add).performClick();
		until(mHost, () -> rows.getCount() == 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_friendrequest_no_message).getVisibility());
		assertTrue(People.names(me, "nyx-api/friend/requests", "target_id=" + me.account_id).isEmpty());
		assertEquals(Arrays.asList(yes.long_no), ApiServer.start().friendsOf(me.long_no));
	}

	/** A request handled elsewhere meanwhile: accepting it fails, so the row stays and no friend is kept. */
	@Test
	public void friendRequestHandledElsewhere() throws Exception {
		UserFull me = People.avatar(mHost.signIn("rq2_me"));
		UserFull gone = mHost.newUser("rq2_gone");
		People.call(gone, "nyx-api/friend/add", "target_id=" + gone.account_id + "&request_id=" + me.account_id);
		FriendRequests screen = mHost.start(new Intent(mApp, FriendRequests.class));
		final ListView rows = rows(screen, R.id.lv_friendrequests_refresh);
		until(mHost, () -> rows.getCount() == 2);
		People.call(me, "nyx-api/friend/handle", "target_id=" + gone.account_id + "&request_id=" + me.account_id + "&agree=0");
		button(rows, "rq2_gone", R.id.tv_friendrequests_delete).performClick();
		mHost.run(1000);
		assertEquals(2, rows.getCount());
		assertFalse(DoveOpenHelper.getInstance(mApp).isExist(gone.account_id, "dovebox_friendlist"));
	}

	/** Job 32: "add friend" on a user's page sends the request (FriendUtils.addFriend). */
	@Test
	public void sendFriendRequest() throws Exception {
		People.avatar(mHost.signIn("add_me"));
		UserFull other = mHost.newUser("add_other");
		final View add = People.page(mHost, other).findViewById(R.id.user_add_friend);
		until(mHost, () -> add.getVisibility() == View.VISIBLE && add.hasOnClickListeners());
		add.performClick();
		until(mHost, () -> !People.names(other, "nyx-api/friend/requests", "target_id=" + other.account_id).isEmpty());
		assertEquals(Arrays.asList("add_me"), People.names(other, "nyx-api/friend/requests", "target_id=" + other.account_id));
		assertEquals(mApp.getString(R.string.verification_doing), ((TextView) add).getText().toString());
	}

	/** Job 33: followings and followers; unfollow in edit mode. */
	@Test
	public void followingsAndFollowers() throws Exception {
		UserFull me = mHost.signIn("fo_me");
		for (String name : new String[] { "fo_x", "fo_y" })
			People.call(me, "dovebox/relationship/follow", "target_ids=" + mHost.newUser(name).account_id);
		UserFull fan = mHost.newUser("fo_fan");
		People.call(fan, "dovebox/relationship/follow", "target_ids=" + me.account_id);
		final Follow screen = mHost.start(new Intent(mApp, Follow.class).putExtra("follow", 1).putExtra("user", me));
		final ListView rows = rows(screen, R.id.follow_pull_refresh_list);
		until(mHost, () -> rows.getChildCount() == 2);
		assertEquals(mApp.getString(R.string.title_userright_followings, 2), FriendsMenuTest.text(screen.getWindow().getDecorView(), R.id.content));

		screen.findViewById(R.id.edit_following).performClick();
		mHost.run(100);
		View row = rows.getChildAt(((User) rows.getChildAt(0).findViewById(R.id.delete_icon).getTag()).name.equals("fo_x") ? 0 : 1);
		row.findViewById(R.id.icon_statue).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_icon).getVisibility());
		row.findViewById(R.id.delete_icon).performClick();
		until(mHost, () -> People.names(me, "dovebox/relationship/followings", "limit=18").size() == 1);
		assertEquals(Arrays.asList("fo_y"), People.names(me, "dovebox/relationship/followings", "limit=18"));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(mApp.getString(R.string.title_userright_followings, 1), FriendsMenuTest.text(screen.getWindow().getDecorView(), R.id.content));

		screen.findViewById(R.id.follow_ing).performClick();
		until(mHost, () -> rows.getAdapter().getCount() == 1 && ((NYXUser) rows.getItemAtPosition(0)).name.equals("fo_fan"));
	}

	/** Job 34: following someone from a user's page and from a post (DashboardItem). */
	@Test
	public void followFromPageAndPost() throws Exception {
		UserFull me = People.avatar(mHost.signIn("fw_me"));
		UserFull author = mHost.newUser("fw_author"), other = mHost.newUser("fw_other");
		long post = People.call(author, "dovebox/post/text/save", "text_content=hello&permission_type=40").getAsJsonObject("data")
				.getAsJsonObject("dashboard").get("dashboard_id").getAsLong();

		final View follow = People.page(mHost, other).findViewById(R.id.user_add_attention);
		until(mHost, () -> follow.getVisibility() == View.VISIBLE && follow.hasOnClickListeners());
		follow.performClick();
		until(mHost, () -> People.names(me, "dovebox/relationship/followings", "limit=18").contains("fw_other"));

		DashboardContent content = mHost.start(new Intent(mApp, DashboardContent.class).putExtra("dashboard_id", post));
		final ListView list = (ListView) content.findViewById(R.id.dashboard_listview);
		until(mHost, () -> list.getChildAt(0).findViewById(R.id.dashboard_add_attention).hasOnClickListeners());
		list.getChildAt(0).findViewById(R.id.dashboard_add_attention).performClick();
		until(mHost, () -> People.names(me, "dovebox/relationship/followings", "limit=18").contains("fw_author"));
		assertEquals(2, People.names(me, "dovebox/relationship/followings", "limit=18").size());
	}

	/** Job 35: active friends are listed and a tap opens the chat. */
	@Test
	public void activeFriends() throws Exception {
		UserFull me = mHost.signIn("ac_me");
		People.friend(mHost, me, "ac_one");
		People.friend(mHost, me, "ac_two");
		CurrentActivityFriend screen = mHost.start(new Intent(mApp, CurrentActivityFriend.class));
		final ListView rows = rows(screen, R.id.lv_currentacitivefriend_refresh);
		until(mHost, () -> rows.getCount() == 3);
		String first = ((NYXUser) rows.getItemAtPosition(0)).name;
		assertTrue(Arrays.asList("ac_one", "ac_two").contains(first));
		rows.performItemClick(null, 0, 0);
		assertEquals(first, ((NYXUser) next(ChattingActivity.class).getSerializableExtra("nyx_account")).name);
	}

	/** Job 36: contacts who joined are listed; "add friend" sends the request and a tap opens their page. */
	@Test
	public void joinedFriends() throws Exception {
		UserFull me = mHost.signIn("tr_me");
		People.call(me, "dovebox/user/contacts", "phones=13700000036");
		UserFull joined = People.byPhone("tr_joined", "13700000036");
		ThirdRegisterUserActivity screen = mHost.start(new Intent(mApp, ThirdRegisterUserActivity.class));
		final ListView rows = rows(screen, R.id.third_register_pull_refresh_list);
		until(mHost, () -> rows.getCount() == 2);
		TextView add = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.third_add_friend);
		add.performClick();
		assertEquals(mApp.getString(R.string.text_orga_applying), add.getText().toString());
		until(mHost, () -> !People.names(joined, "nyx-api/friend/requests", "target_id=" + joined.account_id).isEmpty());
		assertEquals(Arrays.asList("tr_me"), People.names(joined, "nyx-api/friend/requests", "target_id=" + joined.account_id));
		rows.performItemClick(null, 0, 0);
		assertEquals("tr_joined", ((User) next(UserDomain.class).getSerializableExtra("user")).name);
	}

	/** Job 37: unfriend and block from a user's page (its menu); the blacklist lists the blocked user and unblocks. */
	@Test
	public void unfriendBlockAndBlacklist() throws Exception {
		UserFull me = mHost.signIn("bl_me");
		final UserFull gone = People.friend(mHost, me, "bl_gone"), bad = People.friend(mHost, me, "bl_bad");
		final ListView friends = rows(mHost.start(new Intent(mApp, FriendListActivity.class)), R.id.lv_friendlist_contactrefresh);
		until(mHost, () -> friends.getCount() == 3);

		menu(People.page(mHost, gone), R.string.unfriend_btn_string);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(mHost, () -> !ApiServer.start().friendsOf(me.long_no).contains(gone.long_no)
				&& !DoveOpenHelper.getInstance(mApp).isExist(gone.account_id, "dovebox_friendlist"));

		menu(People.page(mHost, bad), R.string.black_btn_string);
		until(mHost, () -> ApiServer.start().friendsOf(me.long_no).isEmpty()
				&& !DoveOpenHelper.getInstance(mApp).isExist(bad.account_id, "dovebox_friendlist"));
		assertEquals(Arrays.asList("bl_bad"), People.names(me, "nyx-api/blacklist/get", "target_id=" + me.account_id));

		BlacklistActivity blacklist = mHost.start(new Intent(mApp, BlacklistActivity.class));
		final ListView rows = rows(blacklist, R.id.lv_blacklist_refresh);
		until(mHost, () -> rows.getChildCount() == 1);
		assertEquals("bl_bad", ((NYXUser) rows.getItemAtPosition(0)).name);
		blacklist.findViewById(R.id.btn_blacklist_edit).performClick();
		mHost.run(100);
		rows.getChildAt(0).findViewById(R.id.img_blacklist_statue).performClick();
		rows.getChildAt(0).findViewById(R.id.tv_blacklist_delete).performClick();
		until(mHost, () -> rows.getAdapter().getCount() == 0);
		assertTrue(People.names(me, "nyx-api/blacklist/get", "target_id=" + me.account_id).isEmpty());
	}

	/** Opens the friend list in a card_pick mode (from the local table) and taps the friend with this name. */
	private FriendListActivity pick(Intent extras, final String name) throws Exception {
		FriendListActivity list = mHost.start(extras.setClass(mApp, FriendListActivity.class));
		final ListView rows = rows(list, R.id.lv_friendlist_contactrefresh);
		until(mHost, () -> rows.getCount() > 1);
		for (int i = 0; i < rows.getCount() - 1; i++)
			if (((NYXUser) rows.getItemAtPosition(i)).name.equals(name))
				rows.performItemClick(null, i, i);
		assertTrue(list.isFinishing());
		return list;
	}

	/** The button (by id) of the list row whose user has this name. */
	private static View button(ListView rows, String name, int id) {
		for (int i = 0; i < rows.getAdapter().getCount() - 1; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (((NYXUser) row.findViewById(id).getTag()).name.equals(name))
				return row.findViewById(id);
		}
		throw new AssertionError("no row " + name);
	}

	/** Opens the page's "more" menu once the relation is loaded and picks the item with this title. */
	private void menu(final UserDomain page, int title) throws Exception {
		final String label = mApp.getString(title);
		final View more = page.findViewById(R.id.user_add_more);
		until(mHost, () -> {
			more.performClick();
			ListView menu = (ListView) shadowOf(mApp).getLatestPopupWindow().getContentView();
			for (int i = 0; i < menu.getCount(); i++)
				if (menu.getItemAtPosition(i).toString().equals(label)) {
					menu.performItemClick(null, i, i);
					return true;
				}
			shadowOf(mApp).getLatestPopupWindow().dismiss();
			return false;
		});
	}

	/** The activity of this class that the app started last. */
	private Intent next(Class<?> cls) {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A touch on the side bar's letter at this index (A=0 ... Z=25, #=26). */
	private static void touch(View bar, int letter) {
		float y = bar.getHeight() / 27 * letter + 1;
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
	}
}
