package com.l99.dovebox.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.l99.android.activities.wxapi.WXEntryActivity;
import com.l99.android.activities.wxapi.WXFriendsActivity;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.common.data.dao.UserFull;

/**
 * Job 63: WeChat's answer to a share shows on Main as a toast; a message opened in WeChat and a WeChat link open the post
 * (through the welcome screen and Main).
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

	@Test
	public void weChatRoundTrip() throws Exception {
		Host host = new Host();
		UserFull author = host.newUser("wx_author");
		host.signIn("wx_reader");
		long id = Steps.post(author, "from wechat", "").get("dashboard_id").getAsLong();
		Main main = Steps.launch(host);

		// WeChat answers a share (the stand-in turns the extra into onResp)
		Activity entry = host.start(new Intent(main, WXEntryActivity.class).putExtra("wxstub_err_code", -2));
		host.run(200);
		assertTrue(entry.isFinishing());
		assertEquals(main.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());

		// a post's message opened in WeChat (onReq)
		host.start(new Intent(main, WXEntryActivity.class).putExtra("wxstub_ext_info", "dashboardId=" + id));
		assertPostShown(host, id);

		// a WeChat link to the post
		host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("lifangwang://open?dashboardid=" + id)).setClass(main,
				WXFriendsActivity.class));
		assertPostShown(host, id);
	}

	private static void assertPostShown(Host host, long id) throws Exception {
		Steps.until(host, () -> host.mShown instanceof DashboardContent);
		assertEquals(id, host.mShown.getIntent().getLongExtra("dashboard_id", 0));
		host.run(1000);
		assertNotNull(Host.find(host.mShown.getWindow().getDecorView(), "from wechat"));
		host.mShown = null;
	}
}
