package com.l99.dovebox.chat;

import static org.robolectric.Shadows.shadowOf;


import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.business.chat.utils.IMConnUtils;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.nyx.data.dto.NYXUser;

/** The two sides of a chat: the app's user a, signed in and connected by the IM service, and a friend b on plain Smack. */
public abstract class ChatBase {

	protected Host host;
	/** a: the app's logged-in user; b: a friend of a, on line with plain Smack. */
	protected UserFull a, b;
	protected XMPPConnection friend;
	protected DoveboxApp app;

	/** Makes a (signed in) and b friends, logs b in with Smack and starts the IM service as Login does. */
	protected void pair(String nameA, String nameB) throws Exception {
		host = new Host();
		b = host.newUser(nameB);
		a = host.signIn(nameA);
		befriend(a, b);
		friend = online(b);

		// as Login does after a login: the IM service started, the app on line
		app = DoveboxApp.getInstance();
		app.startService(new Intent(app, IMConnectionService.class));
		IMConnectionService.onLine = true;
		String jid = a.long_no + "@im.example";
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& !friend.getRoster().getPresence(jid).isAvailable();)
			host.run(100);
	}

	/** Makes the two friends, as each asking the other does. */
	protected static void befriend(UserFull x, UserFull y) throws Exception {
		post("/nyx-api/friend/add", "request_id=" + y.account_id, x);
		post("/nyx-api/friend/add", "request_id=" + x.account_id, y);
	}

	/** The user logged in with plain Smack. */
	protected static XMPPConnection online(UserFull user) throws Exception {
		XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration(System.getProperty("l99.server").split(":")[0], IMConnUtils.PORT, "im.example"));
		conn.connect();
		conn.login(String.valueOf(user.long_no), user.password, "test");
		return conn;
	}

	/** The chat screen's intent for that user, as the friend list and the recent chats open it. */
	protected Intent chatIntent(UserFull user) {
		NYXUser u = new NYXUser();
		u.account_id = user.account_id;
		u.long_no = user.long_no;
		u.name = user.name;
		return new Intent(app, ChattingActivity.class).putExtra("account_id", u.account_id).putExtra("nyx_account", u);
	}

	/** The next message collected (null after 20 s by the clock). */
	protected Message next(PacketCollector got) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			Message m = (Message) got.pollResult();
			if (m != null)
				return m;
			host.run(100);
		}
		return null;
	}

	/** The row of the list for the adapter's position (the header comes first), laid out as shown. */
	protected static View row(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Types the text and taps send. */
	protected void send(ChattingActivity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.edit_text_message_in)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
		host.run(200);
	}

	/** Taps the button (negative: DialogInterface.BUTTON_*) or the item of the dialog shown last. */
	protected static void click(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (which < 0)
			dialog.getButton(which).performClick();
		else
			shadowOf(dialog).clickOnItem(which);
	}

	/** b sends a chat message to a. */
	protected void fromFriend(String text) {
		Message message = new Message(a.long_no + "@im.example", Message.Type.chat);
		message.setBody(text);
		friend.sendPacket(message);
	}

	@After
	public void tearDown() {
		if (friend != null)
			friend.disconnect();
		XMPPConnLogic.disconnect();
	}

	/** A form POST to the stand-in (path like "/nyx-api/friend/add") as this user. */
	protected static void post(String path, String form, UserFull user) throws Exception {
		Host.send(user, path.substring(1), "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
	}
}
