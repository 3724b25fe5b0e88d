package com.l99.dovebox.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.business.login.activity.Login;

/**
 * Job 4: the QQ button opens the partner page; the page's lxconnect://success redirect logs in. The WebView loads no
 * page under Robolectric, so the test signs in on the stand-in page and hands its redirect to the WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerLoginTest {

	@Test
	public void partnerRedirectLogsIn() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		final Login login = host.start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
		login.findViewById(R.id.third_qq_image).performClick();
		IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(2, next.requestCode);
		final Activity partner = host.start(next.intent);
		WebView web = (WebView) partner.findViewById(R.id.syncweibo);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://" + System.getProperty("l99.server") + "/thirdparty_input.action?oauthType=QZONE"));

		String redirect = signIn(page, "qqfan");
		assertEquals(redirect, signIn(page, "qqfan"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		Flow.until(() -> partner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(partner).getResultCode());
		assertEquals("qqfan", DoveboxApp.getInstance().getUser_2().name);
		assertEquals(redirect.substring(redirect.indexOf("u=") + 2, redirect.indexOf("&p=")),
				String.valueOf(DoveboxApp.getInstance().getUser_2().long_no));
		Flow.result(login, partner);
		assertTrue(login.isFinishing());
	}

	/** The partner user signs in on the page; returns where the page redirects to. */
	private static String signIn(String page, String partnerUser) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(page + "&partner_user=" + partnerUser).openConnection();
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		return conn.getHeaderField("Location");
	}
}
