package com.l99.dovebox.friends;

import static com.l99.dovebox.friends.People.rows;
import static com.l99.dovebox.friends.People.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.business.friends.activity.ThirdPartyActivity;
import com.l99.dovebox.business.userinfo.activity.BindWeiboActivity;
import com.l99.dovebox.business.userinfo.activity.SearchActivity;
import com.l99.dovebox.business.userinfo.activity.SearchActivity2;
import com.l99.dovebox.business.userinfo.activity.SearchContactActivity2;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.standin.ApiServer;
import com.l99.widget.EditTextWrapper;

/** Jobs 38-43: the find-friends hub, phone contacts, weibo friends, search by name or number and by phone, binding a weibo. */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final Host mHost = new Host();


	/** Job 38: the hub shows the bound weibo accounts (D808) and each row opens its screen. */
	@Test
	public void findFriendsHub() throws Exception {
		UserFull me = mHost.signIn("hub_me");
		People.bind(me, "LXSINAWEIBO", "hubsina");
		People.bind(me, "QWEIBO_DOVEBOX", "hubqq");
		final ThirdPartyActivity hub = mHost.start(new Intent(mApp, ThirdPartyActivity.class));
		final ListView rows = (ListView) hub.findViewById(R.id.third_list);
		until(mHost, () -> label(rows, 2).equals(mApp.getString(R.string.tengxun_friend_string, "hubqq")));
		assertEquals(mApp.getString(R.string.xinlang_friend_string, "hubsina"), label(rows, 1));
		int[] weibotypes = { 0, 1, 3 };
		for (int i = 0; i < 3; i++) {
			rows.performItemClick(null, i, i);
			assertEquals(weibotypes[i], next(SearchContactActivity2.class).getIntExtra("weibotype", -1));
		}
		rows.performItemClick(null, 4, 4);
		next(SearchActivity.class);
		rows.performItemClick(null, 5, 5);
		next(SearchActivity2.class);
	}

	/**
	 * Job 39: the owners of the device's contacts who are registered are shown, also when the list is laid out again,
	 * and can be followed; the others can be invited.
	 */
	@Test
	public void phoneContacts() throws Exception {
		UserFull me = mHost.signIn("pc_me");
		People.byPhone("pc_owner", "13800000039");
		People.byPhone("pc_owner2", "13800000139");
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		contact("Owner", "138 0000-0039");
		contact("Owner2", "13800000139");
		contact("Nobody", "13900000039");
		SearchContactActivity2 screen = mHost.start(new Intent(mApp, SearchContactActivity2.class).putExtra("weibotype", 0));
		final ListView rows = rows(screen, R.id.search_list);
		until(mHost, () -> rows.getCount() == 3);
		assertEquals("13900000039", ((relationUser) rows.getItemAtPosition(0)).sourceToken);
		for (int pass = 0; pass < 2; pass++) {
			((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
			mHost.run(100);
		}
		List<String> shown = new ArrayList<String>();
		TextView follow = null;
		for (int i = 1; i < rows.getChildCount(); i++) {
			shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.wimg_editor_name)).getText().toString());
			follow = (TextView) rows.getChildAt(i).findViewById(R.id.text_yaoqing);
		}
		assertEquals(Set.of("pc_owner", "pc_owner2"), Set.copyOf(shown));
		assertEquals(mApp.getString(R.string.label_not_following), follow.getText().toString());
		follow.performClick();
		final TextView followed = follow;
		until(mHost, () -> followed.getText().toString().equals(mApp.getString(R.string.label_following)));
		assertEquals(List.of(shown.get(1)), People.names(me, "dovebox/relationship/followings", "limit=18"));
	}

	/** Job 40: weibo friends with an account can be followed, the others invited (D806). */
	@Test
	public void weiboFriendsAndInvites() throws Exception {
		UserFull me = mHost.signIn("wb_me");
		UserFull friend = mHost.newUser("wb_friend");
		People.bind(me, "LXSINAWEIBO", "wbme");
		People.bind(friend, "LXSINAWEIBO", "wbfriend");
		SearchContactActivity2 screen = mHost.start(new Intent(mApp, SearchContactActivity2.class).putExtra("weibotype", 1));
		final ListView rows = rows(screen, R.id.search_list);
		until(mHost, () -> find(rows, "wbfriend") >= 0 && find(rows, "微博用户甲") >= 0);
		final TextView follow = button(rows, "wbfriend");
		follow.performClick();
		until(mHost, () -> follow.getText().toString().equals(mApp.getString(R.string.label_following)));
		assertEquals(List.of("wb_friend"), People.names(me, "dovebox/relationship/followings", "limit=18"));
		final TextView invite = button(rows, "微博用户甲");
		assertEquals(mApp.getString(R.string.btn_yaoqing), invite.getText().toString());
		invite.performClick();
		until(mHost, () -> invite.getVisibility() == View.GONE);
		String sent = ApiServer.start().weiboPosts().get(ApiServer.start().weiboPosts().size() - 1);
		assertTrue(sent, sent.startsWith(me.long_no + " LXSINAWEIBO: ") && sent.contains("@微博用户甲"));

		People.bind(me, "QWEIBO_DOVEBOX", "wbmeqq");
		final ListView qq = rows(mHost.start(new Intent(mApp, SearchContactActivity2.class).putExtra("weibotype", 3)), R.id.search_list);
		until(mHost, () -> find(qq, "微博用户乙") >= 0);
		button(qq, "微博用户乙").performClick();
		until(mHost, () -> ApiServer.start().weiboPosts().get(ApiServer.start().weiboPosts().size() - 1).startsWith(me.long_no + " QWEIBO_DOVEBOX: "));
	}

	/** Job 41: search by name, a pull loads the next page, and a result can be followed. */
	@Test
	public void searchByNameInPages() throws Exception {
		UserFull me = mHost.signIn("sn_me");
		for (int i = 0; i < 20; i++)
			mHost.newUser("snpage" + i);
		SearchActivity search = mHost.start(new Intent(mApp, SearchActivity.class));
		final ListView rows = rows(search, R.id.search_pull_refresh_list);
		type(search, R.id.searc_content_long_name_item, "snpage");
		search.findViewById(R.id.search).performClick();
		until(mHost, () -> results(rows) == 18);
		People.pull(search.findViewById(R.id.search_pull_refresh_list));
		until(mHost, () -> results(rows) == 20);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.follow_search).performClick();
		until(mHost, () -> People.names(me, "dovebox/relationship/followings", "limit=18").size() == 1);
		assertEquals(((NYXUser) rows.getItemAtPosition(1)).name, People.names(me, "dovebox/relationship/followings", "limit=18").get(0));
	}

	/** Job 42: search by phone number and follow the owner. */
	@Test
	public void searchByPhone() throws Exception {
		UserFull me = mHost.signIn("sp_me");
		People.byPhone("sp_owner", "13600000042");
		SearchActivity2 search = mHost.start(new Intent(mApp, SearchActivity2.class));
		final ListView rows = rows(search, R.id.search_pull_refresh_list);
		type(search, R.id.searc_content_phone_item, "13600000042");
		search.findViewById(R.id.search).performClick();
		until(mHost, () -> results(rows) == 1);
		assertEquals("sp_owner", ((NYXUser) rows.getItemAtPosition(1)).name);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.follow_search).performClick();
		until(mHost, () -> People.names(me, "dovebox/relationship/followings", "limit=18").contains("sp_owner"));
	}

	/** A search with an empty key (spaces only) is not sent; a hint asks for the key. */
	@Test
	public void searchWithEmptyKey() throws Exception {
		mHost.signIn("se_me");
		SearchActivity byName = mHost.start(new Intent(mApp, SearchActivity.class));
		type(byName, R.id.searc_content_long_name_item, "   ");
		byName.findViewById(R.id.search).performClick();
		mHost.run(500);
		assertEquals(mApp.getString(R.string.text_tap_enter), ShadowToast.getTextOfLatestToast());
		assertEquals(0, results(rows(byName, R.id.search_pull_refresh_list)));
		SearchActivity2 byPhone = mHost.start(new Intent(mApp, SearchActivity2.class));
		byPhone.findViewById(R.id.search).performClick();
		assertEquals(mApp.getString(R.string.text_tap_enters), ShadowToast.getTextOfLatestToast());
		// the header row of either list opens nothing, also with no results
		rows(byName, R.id.search_pull_refresh_list).performItemClick(null, 0, 0);
		rows(byPhone, R.id.search_pull_refresh_list).performItemClick(null, 0, 0);
	}

	/** Job 43: binding a Sina account through its sign-in page; the hub then shows the account and opens its friends. */
	@Test
	public void bindWeibo() throws Exception {
		mHost.signIn("bind_me");
		final ThirdPartyActivity hub = mHost.start(new Intent(mApp, ThirdPartyActivity.class));
		final ListView rows = (ListView) hub.findViewById(R.id.third_list);
		mHost.run(500);
		rows.performItemClick(null, 1, 1);
		Intent open = next(BindWeiboActivity.class);
		BindWeiboActivity bind = mHost.start(open);
		ViewGroup root = (ViewGroup) ((ViewGroup) bind.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(mApp.getString(R.string.bind_sina), ((TextView) root.getChildAt(0)).getText().toString());
		root.getChildAt(0).performClick();
		// the WebView's part: load the page (a sign-in form), sign in as the weibo user "bindwb" and follow the redirect
		// through the activity's WebViewClient
		WebView web = (WebView) root.getChildAt(2);
		assertNull(People.open(shadowOf(web).getLastLoadedUrl()));
		String to = People.open(shadowOf(web).getLastLoadedUrl() + "&partner_user=bindwb");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to));
		assertTrue(bind.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		shadowOf(hub).receiveResult(open, Activity.RESULT_OK, null);
		until(mHost, () -> label(rows, 1).equals(mApp.getString(R.string.xinlang_friend_string, "bindwb")));
		rows.performItemClick(null, 1, 1);
		assertEquals(1, next(SearchContactActivity2.class).getIntExtra("weibotype", -1));
	}

	/** The device's address book: Android's contacts provider, holding the phone numbers the test puts in. */
	public static class Contacts extends ContentProvider {
		private final List<ContentValues> mRows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : mRows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			mRows.add(values);
			return Uri.withAppendedPath(uri, String.valueOf(mRows.size()));
		}

		@Override
		public String getType(Uri uri) {
			return Phone.CONTENT_ITEM_TYPE;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private void contact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		mApp.getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	/** The user taps the search field (in the list's header) and types. */
	private void type(Activity search, int field, String text) throws Exception {
		mHost.run(100);
		EditText edit = ((EditTextWrapper) search.findViewById(field)).unwrap();
		edit.requestFocus();
		// Robolectric keeps the window's focused view apart: the host's part
		shadowOf(search).setCurrentFocus(edit);
		edit.setText(text);
	}

	/** The row (of a weibo friends list) whose weibo account has this name, or -1. */
	private static int find(ListView rows, String name) {
		for (int i = 0; i < rows.getCount(); i++)
			if (((relationUser) rows.getItemAtPosition(i)).name.equals(name))
				return i;
		return -1;
	}

	private static TextView button(ListView rows, String name) {
		return (TextView) rows.getAdapter().getView(find(rows, name), null, rows).findViewById(R.id.text_yaoqing);
	}

	/** The results of a search list (without its header and footer). */
	private static int results(ListView rows) {
		return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String label(ListView rows, int position) {
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.third_label)).getText().toString();
	}

	/** The activity of this class that the app started last. */
	private Intent next(Class<?> cls) {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
