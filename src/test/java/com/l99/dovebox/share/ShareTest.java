package com.l99.dovebox.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.chat.ChatBase;
import com.l99.nyx.data.dto.NYXUser;
import com.stay.pull.lib.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/** Job 62: a post is shared by e-mail (its link shortened), by SMS, to a WeChat chat and timeline, and to a friend's chat. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ChatBase {

	@Test
	public void shareAPost() throws Exception {
		pair("share_a", "share_b");
		JsonObject dashboard = Steps.post(b, "worth sharing", "");
		String link = "http://www.sharesite.example/view.action?dashboardType=" + dashboard.get("dashboard_type").getAsInt()
				+ "&dashboardData=" + dashboard.get("dashboard_data").getAsLong() + "&sourceFlag=true";
		PacketCollector got = friend.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Activity post = host.start(new Intent(app, DashboardContent.class).putExtra("dashboard_id",
				dashboard.get("dashboard_id").getAsLong()).putExtra("dashboard_type", 0).putExtra("dashboard_data", 0L));
		host.run(1500);

		// e-mail: the link in the text is the stand-in shortener's, and it leads to the post's page
		share(post, 0);
		Intent mail = Steps.outside();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		Matcher shortLink = Pattern.compile("http://\\S+/s/\\d+").matcher(mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), shortLink.find());
		HttpURLConnection conn = (HttpURLConnection) new URL(shortLink.group()).openConnection();
		conn.setInstanceFollowRedirects(false);
		assertEquals(link, conn.getHeaderField("Location"));

		share(post, 1);
		Intent sms = Steps.outside();
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("http://download.example/app"));

		// WeChat: 2 to a chat (scene 0), 3 to the timeline (scene 1)
		for (int which = 2; which <= 3; which++) {
			share(post, which);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
			assertEquals(which - 2, req.scene);
			assertEquals("worth sharing", req.message.description);
			assertEquals(link + "&client=key:LiFangWangForAndroid", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		}

		// a friend: picked from the friend list, the chat asks, then sends the link
		share(post, 4);
		FriendListActivity list = (FriendListActivity) host.run(500);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_friendlist_contactrefresh)).getRefreshableView();
		Steps.until(host, () -> rows.getCount() > 1);
		assertEquals(b.name, ((NYXUser) rows.getItemAtPosition(0)).name);
		rows.performItemClick(null, 0, 0);
		ChattingActivity chat = (ChattingActivity) host.run(500);
		assertEquals(b.account_id, chat.getIntent().getLongExtra("account_id", 0));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(chat.getString(R.string.text_send_link), shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Message sent = null;
		for (int i = 0; i < 100 && sent == null; i++, host.run(100))
			sent = (Message) got.pollResult();
		assertEquals("[lxattach_share]", sent.getBody());
		assertTrue(sent.toXML(), sent.toXML().contains(link.replace("&", "&amp;amp;")));
	}

	/** The post's share button, then a target of the share dialog. */
	private static void share(Activity post, int which) {
		post.findViewById(R.id.tabbar_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}
}
