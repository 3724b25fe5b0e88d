package com.l99.dovebox.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.encryption.Cipher;

/** Job 44: the logged-in app stays connected to the XMPP server and stores and announces a friend's message. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void friendsMessageIsStoredAndBroadcast() throws Exception {
		Host host = new Host();
		UserFull b = host.newUser("b"), a = host.signIn("a");
		post("/nyx-api/friend/add", "request_id=" + b.account_id, a);
		post("/nyx-api/friend/add", "request_id=" + a.account_id, b);
		XMPPConnection friend = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "im.example"));
		friend.connect();
		friend.login(String.valueOf(b.long_no), b.password, "test");

		// as Login does after a login: the IM service started, the app on line
		DoveboxApp app = DoveboxApp.getInstance();
		app.startService(new Intent(app, IMConnectionService.class));
		IMConnectionService.onLine = true;
		String jid = a.long_no + "@im.example";
		for (int i = 0; i < 100 && !friend.getRoster().getPresence(jid).isAvailable(); i++)
			host.run(100);

		Message message = new Message(jid, Message.Type.chat);
		message.setBody("hello from b");
		friend.sendPacket(message);
		IntentFilter filter = new IntentFilter("dovebox_action_receive_new_message");
		for (int i = 0; i < 100 && app.registerReceiver(null, filter) == null; i++)
			host.run(100);

		ChatMessage received = (ChatMessage) app.registerReceiver(null, filter).getSerializableExtra("new_message");
		assertEquals("hello from b", received.getMsgText());
		assertEquals("b", received.getFromUser().name);
		Cursor c = DoveOpenHelper.getInstance(app).getReadableDatabase().rawQuery(
				"SELECT msg_text FROM dovebox_messages WHERE with_long_no = ?", new String[] { String.valueOf(b.long_no) });
		assertTrue(c.moveToFirst());
		assertEquals("hello from b", c.getString(0));
		c.close();
		friend.disconnect();
		XMPPConnLogic.disconnect();
	}

	/** A form POST with the Basic auth the app's clients send (long_no, ciphered secret:version). */
	private static void post(String path, String form, UserFull user) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + System.getProperty("l99.server") + path).openConnection();
		conn.setDoOutput(true);
		String secret = new Cipher(DoveboxClient.AUTH_ENCRYPT_KEY).encryptToBase64(user.password + ":1");
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
				(user.long_no + ":" + secret).getBytes(StandardCharsets.UTF_8)));
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals(200, conn.getResponseCode());
	}
}
