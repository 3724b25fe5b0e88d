package com.l99.dovebox.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.IntentFilter;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.common.db.DoveOpenHelper;

/** Job 44: the logged-in app stays connected to the XMPP server and stores and announces a friend's message. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatBase {

	@Test
	public void friendsMessageIsStoredAndBroadcast() throws Exception {
		pair("a", "b");
		fromFriend("hello from b");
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
	}
}
