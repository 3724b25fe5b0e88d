package com.l99.dovebox.chat;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import android.content.Intent;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;

import com.l99.dovebox.business.chat.utils.IMConnUtils;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.encryption.Cipher;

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
		post("/nyx-api/friend/add", "request_id=" + b.account_id, a);
		post("/nyx-api/friend/add", "request_id=" + a.account_id, b);
		friend = new XMPPConnection(new ConnectionConfiguration(System.getProperty("l99.server").split(":")[0], IMConnUtils.PORT, "im.example"));
		friend.connect();
		friend.login(String.valueOf(b.long_no), b.password, "test");

		// as Login does after a login: the IM service started, the app on line
		app = DoveboxApp.getInstance();
		app.startService(new Intent(app, IMConnectionService.class));
		IMConnectionService.onLine = true;
		String jid = a.long_no + "@im.example";
		for (int i = 0; i < 100 && !friend.getRoster().getPresence(jid).isAvailable(); i++)
			host.run(100);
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

	/** A form POST with the Basic auth the app's clients send (long_no, ciphered secret:version). */
	protected static void post(String path, String form, UserFull user) throws Exception {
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
