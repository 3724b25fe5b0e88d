package com.l99.dovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;

/** Job 1 and 9: the launcher (WelcomActivity) opens Main after its timer, and Main shows the timeline tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void welcomeOpensMainOnTimelineTab() throws Exception {
		Host host = new Host();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertTrue(host.start(launcher) instanceof WelcomActivity);
		Main main = (Main) host.run(2000);
		assertEquals("timeline", main.mTabHost.getCurrentTabTag());
		assertTrue(Main.mTabs.get("timeline").fragment instanceof TimeShaft);
		assertTrue(Main.mTabs.get("timeline").fragment.isAdded());
	}
}
