package com.l99.dovebox.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.post.map.absmap.VillageLocation;
import com.l99.dovebox.common.data.dao.UserFull;
import com.stay.pull.lib.PullToRefreshListView;

/**
 * Job 51: a user's page, opened from a post on the timeline: info, posts and the month filter, the relationship and its
 * actions (chat, add friend, unfriend, unfollow, block, follow), followers, place and avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

	private Host mHost;
	private UserFull mMe, mOther;

	@Test
	public void userPageShowsAndActs() throws Exception {
		mHost = new Host();
		mMe = mHost.signIn("pageme");
		mMe.photo_path = Api.upload(mMe, "user/uploadavatar", java.awt.Color.PINK).getAsJsonObject("avatar").get("avatars_path").getAsString();
		DoveboxApp.getInstance().setUser(mMe);
		mOther = mHost.newUser("pageother");
		Api.call(mMe, "relationship/follow", "target_ids", String.valueOf(mOther.account_id));
		Api.photoPost(mOther, "", "a photo");
		Api.call(mOther, "post/text/save", "text_content", "here", "local_id", String.valueOf(Api.village()), "permission_type", "40");
		Main main = Steps.launch(mHost);

		UserDomain page = open(main);
		ListView posts = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_userdomain_list)).getRefreshableView();
		assertEquals("pageother", text(page, R.id.layout_userdomain_header_user_name));
		assertEquals(2 + 2, posts.getCount());
		assertEquals(page.getString(R.string.title_user_following), text(page, R.id.user_add_attention));
		assertEquals(page.getString(R.string.add_button), text(page, R.id.user_add_friend));
		// the month filter: the months the user posted in, one chosen
		page.findViewById(R.id.layout_userdomain).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		mHost.run(1500);
		assertEquals(View.VISIBLE, page.findViewById(R.id.userdomain_filter).getVisibility());
		assertEquals(2 + 2, posts.getCount());
		// no chat before being friends; add friend sends the request
		page.findViewById(R.id.user_add_chatting).performClick();
		assertEquals(page.getString(R.string.yours_not_friend), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.user_add_friend).performClick();
		mHost.run(1000);
		assertTrue(has(Api.nyx(mOther, "friend/requests", "target_id", id(mOther), "count", "999").getAsJsonArray("users"), mMe));

		// as a friend: chat opens, unfriend, unfollow, block and unblock, follow
		Api.nyx(mOther, "friend/handle", "target_id", id(mMe), "request_id", id(mOther), "agree", "1");
		page.findViewById(R.id.layout_userdomain_header_logo).performClick();
		page = open(main);
		page.findViewById(R.id.user_add_chatting).performClick();
		assertEquals(ChattingActivity.class.getName(), next(page).getComponent().getClassName());
		menu(page, R.string.unfriend_btn_string);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mHost.run(1000);
		assertFalse(has(Api.nyx(mMe, "friend/get", "target_id", id(mMe), "count", "999").getAsJsonArray("users"), mOther));
		menu(page, R.string.add_button_cancel_attention);
		assertFalse(has(followings(), mOther));
		menu(page, R.string.black_btn_string);
		assertTrue(has(blacklist(), mOther));
		menu(page, R.string.remove_black_btn_string);
		assertFalse(has(blacklist(), mOther));
		page.findViewById(R.id.user_add_attention).performClick();
		mHost.run(1000);
		assertTrue(has(followings(), mOther));

		// followers, the place of the last check-in, the avatar
		menu(page, R.string.drop_down_menu_follower);
		assertEquals(0, ((Follow) mHost.mShown).getIntent().getIntExtra("follow", -1));
		page.findViewById(R.id.layout_userdomain_header_my_location).performClick();
		assertEquals(VillageLocation.class.getName(), next(page).getComponent().getClassName());
		page.findViewById(R.id.layout_userdomain_header_useravatar).performClick();
		Intent avatar = next(page);
		assertEquals(PhotoesViewer.class.getName(), avatar.getComponent().getClassName());
		assertTrue(avatar.getStringArrayListExtra("photoes").get(0).endsWith(mOther.photo_path));
	}

	/** Taps the author's avatar on the newest timeline post and returns the page shown. */
	private UserDomain open(Main main) throws Exception {
		ListView timeline = ((PullToRefreshListView) Main.mTabs.get("timeline").fragment.getView()
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		timeline.getChildAt(timeline.getHeaderViewsCount()).findViewById(R.id.avatar).performClick();
		return (UserDomain) mHost.run(2000);
	}

	/** Picks the item with this title from the page's "more" menu. */
	private void menu(UserDomain page, int title) throws Exception {
		page.findViewById(R.id.user_add_more).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).toString().equals(page.getString(title)))
				items.performItemClick(null, i, i);
		mHost.run(1000);
	}

	private static Intent next(UserDomain page) {
		return shadowOf(page).getNextStartedActivity();
	}

	private static String text(UserDomain page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String id(UserFull user) {
		return String.valueOf(user.account_id);
	}

	private JsonArray blacklist() throws Exception {
		return Api.nyx(mMe, "blacklist/get", "target_id", id(mMe), "count", "19").getAsJsonArray("users");
	}

	private JsonArray followings() throws Exception {
		return Api.call(mMe, "relationship/followings", "target_id", id(mMe), "limit", "20").getAsJsonArray("users");
	}

	private static boolean has(JsonArray users, UserFull user) {
		for (int i = 0; i < users.size(); i++)
			if (users.get(i).getAsJsonObject().get("account_id").getAsLong() == user.account_id)
				return true;
		return false;
	}
}
