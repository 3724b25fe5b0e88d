package com.l99.dovebox.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.business.userinfo.activity.About;
import com.l99.dovebox.Host;
import com.l99.dovebox.login.Flow;

/** Job 57: About opens on its own page and each logo loads its page from the assets (the WebView renders none here). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void eachLogoLoadsItsAssetPage() throws Exception {
		Flow.newProcess();
		About about = new Host().start(new Intent(RuntimeEnvironment.getApplication(), About.class));
		WebView web = (WebView) about.findViewById(R.id.web_id);
		assertPage(web, "lifangwang");
		int[] logos = { R.id.lifangwang_id, R.id.shejishi_id, R.id.cbs_id, R.id.wwere9d_id, R.id.starry_id, R.id.wwere_id };
		String[] pages = { "lifangwang", "designer", "cbs", "wwere9d", "starry", "wwere" };
		for (int i = 0; i < logos.length; i++) {
			about.findViewById(logos[i]).performClick();
			assertPage(web, pages[i]);
		}
	}

	private static void assertPage(WebView web, String page) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/zh/about_" + page + ".html", url);
		RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length())).close();
	}
}
