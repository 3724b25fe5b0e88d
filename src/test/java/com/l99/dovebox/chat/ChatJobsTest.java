package com.l99.dovebox.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.l99.dovebox.business.chat.utils.IMConnUtils;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.util.L99Helper;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.activity.MembersActivity;
import com.l99.dovebox.business.chat.activity.OrgListActivity;
import com.l99.dovebox.business.chat.activity.fragment.RecentContactsFragment;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.dovebox.common.widget.SearchEditText;
import com.l99.standin.ApiServer;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.nyx.data.dto.NYXUser;
import com.stay.pull.lib.PullToRefreshListView;

/** Jobs 45 to 50: recent chats, one-to-one chat, rich messages, group chat, feedback and the welcome messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ChatBase {

	/** The chat screen with that user, opened as the friend list and the recent chats open it. */
	private ChattingActivity chatWith(UserFull user) throws Exception {
		return host.start(chatIntent(user));
	}

	private static List<String> names(List<NYXUser> users) {
		List<String> names = new ArrayList<String>();
		for (NYXUser u : users)
			names.add(u.name);
		return names;
	}

	/** Job 46: send (b receives it), load more, resend a failed one, delete (forward: ChatRichTest). */
	@Test
	public void oneToOneChat() throws Exception {
		pair("a46", "b46");
		for (int i = 0; i < 21; i++)
			fromFriend("old " + i);
		host.run(2000);
		PacketCollector got = friend.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ChattingActivity chat = chatWith(b);
		ListView list = (ListView) chat.findViewById(R.id.chatting_list);

		// load more: the last 20 shown, then the older ones
		assertEquals("old 20", chat.mAdapter.getItem(19).getMsgText());
		assertEquals(20, chat.mAdapter.getCount());
		chat.findViewById(R.id.btn_load_more).performClick();
		assertEquals("old 0", chat.mAdapter.getItem(0).getMsgText());
		assertEquals(View.GONE, chat.findViewById(R.id.btn_load_more).getVisibility());

		send(chat, "hi b");
		assertEquals("hi b", next(got).getBody());

		// failed: the server can't be reached; resent once it can
		String server = System.getProperty("l99.server");
		XMPPConnLogic.disconnect();
		System.setProperty("l99.server", "127.0.0.254:1");
		send(chat, "again");
		host.run(1000);
		System.setProperty("l99.server", server);
		View resend = row(list, chat.mAdapter.getCount() - 1).findViewById(R.id.send_status);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("again", next(got).getBody());

		// delete "hi b"
		int n = chat.mAdapter.getCount();
		row(list, n - 2).findViewById(R.id.chatting_content_itv).performLongClick();
		click(0);
		assertEquals(n - 1, chat.mAdapter.getCount());
		assertEquals("again", chat.mAdapter.getItem(n - 2).getMsgText());
	}

	/** Job 45: a friend's message shows in the chat tab of Main and in the recent chats of the floating button; search. */
	@Test
	public void recentChats() throws Exception {
		pair("a45", "b45");
		fromFriend("hi a45");
		host.run(1500);
		Main main = host.start(new Intent(app, Main.class));
		main.mTabHost.setCurrentTabByTag("chat");
		host.run(500);
		RecentContactsFragment recent = (RecentContactsFragment) Main.mTabs.get("chat").fragment;
		assertTrue(names(recent.mUsers).contains("b45"));
		SearchEditText search = (SearchEditText) recent.getView().findViewById(R.id.manual_search);
		search.unwrap().setText("zz");
		host.run(1000);
		assertEquals(View.VISIBLE, recent.getView().findViewById(R.id.recent_search_empty).getVisibility());
		search.unwrap().setText("b45");
		host.run(1000);
		assertEquals("[b45]", names(recent.mUsers).toString());
		((ListView) recent.getView().findViewById(R.id.latest_contact_list)).performItemClick(null, 0, 0);
		ChattingActivity chat = (ChattingActivity) host.run(500);
		assertEquals("hi a45", chat.mAdapter.getItem(chat.mAdapter.getCount() - 1).getMsgText());
	}

	/** Job 48: a group chat message reaches the other member; the members screen lists the room's members. */
	@Test
	public void groupChat() throws Exception {
		pair("a48", "b48");
		UserFull org = host.newUser("org48");
		post("/nyx-api/friend/add", "request_id=" + org.account_id, a);
		post("/nyx-api/friend/add", "request_id=" + a.account_id, org);
		post("/nyx-api/friend/add", "request_id=" + org.account_id, b);
		post("/nyx-api/friend/add", "request_id=" + b.account_id, org);
		PacketCollector got = friend.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		Intent intent = chatIntent(org).putExtra("muc", true);
		ChattingActivity chat = host.start(intent);
		send(chat, "hi all");
		assertEquals("hi all", next(got).getBody());

		chat.findViewById(R.id.button_info).performClick();
		MembersActivity members = (MembersActivity) host.run(2000);
		ListView list = ((PullToRefreshListView) members.findViewById(R.id.lv_org_members)).getRefreshableView();
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// the group list: a group joined since the first load shows after a pull
		ApiServer.start().makeGroup(org.long_no);
		OrgListActivity groups = host.start(new Intent(app, OrgListActivity.class));
		ListView shown = ((PullToRefreshListView) groups.findViewById(R.id.lv_orgs)).getRefreshableView();
		host.run(1000);
		assertEquals(1, shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount());
		UserFull joined = host.newUser("org48b");
		befriend(a, joined);
		ApiServer.start().makeGroup(joined.long_no);
		groups.onRefresh();
		host.run(1000);
		assertEquals(2, shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount());

		// with no chat connection to be had (the password was changed elsewhere), the screen says so
		XMPPConnLogic.getInstance().getConnection(null).disconnect();
		DoveboxApp.getInstance().getUser_2().password = "changed";
		chat.findViewById(R.id.button_info).performClick();
		assertTrue(host.run(2000) instanceof MembersActivity);
		assertEquals(app.getString(R.string.text_error_net), ShadowToast.getTextOfLatestToast());
	}

	/** Job 49: "feedback" in the Me menu opens a chat with the helper account, who gets the message. */
	@Test
	public void feedbackChat() throws Exception {
		pair("a49", "b49");
		Map<String, Object> helper = ApiServer.start().user(String.valueOf(L99Helper.longNO));
		XMPPConnection side = new XMPPConnection(new ConnectionConfiguration(System.getProperty("l99.server").split(":")[0], IMConnUtils.PORT, "im.example"));
		side.connect();
		side.login(String.valueOf(L99Helper.longNO), String.valueOf(helper.get("password")), "test");
		PacketCollector got = side.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Main main = host.start(new Intent(app, Main.class));
		host.run(500);
		main.findViewById(R.id.tan_second).performClick();
		ChattingActivity chat = (ChattingActivity) host.run(500);
		send(chat, "a question");
		Message m = null;
		for (int i = 0; i < 100 && m == null; i++) {
			m = (Message) got.pollResult();
			host.run(100);
		}
		side.disconnect();
		assertEquals("a question", m.getBody());
	}

	/** Job 50: after the first login the helper's welcome message arrives and shows in the recent chats. */
	@Test
	public void welcomeMessages() throws Exception {
		pair("a50", "b50");
		DoveboxApp.isFirst = false;
		host.start(new Intent(app, Main.class));
		NYXUser helper = null;
		for (int i = 0; i < 50 && helper == null; i++) {
			host.run(200);
			for (NYXUser u : RecentHelper.getRecents())
				if (u.long_no == L99Helper.longNO)
					helper = u;
		}
		assertNotNull(helper);
	}

	/** An empty message is refused with a notice and never sent. */
	@Test
	public void emptyMessageIsNotSent() throws Exception {
		pair("a46e", "b46e");
		ChattingActivity chat = chatWith(b);
		send(chat, "   ");
		assertEquals(chat.getString(R.string.alert_content_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, chat.mAdapter.getCount());
	}
}
