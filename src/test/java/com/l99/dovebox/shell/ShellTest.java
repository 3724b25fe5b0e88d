package com.l99.dovebox.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.post.activity.fragment.PublishFrag;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.map.LatLng;
import com.l99.standin.ApiServer;
import com.l99.support.ConfigWrapper;

/** Job 9: Main's tabs, its sliding menus and the action bar menus, back, the location fix and the update check. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Test
	public void tabsMenusAndBack() throws Exception {
		Host host = new Host();
		UserFull me = host.signIn("shell_tabs");
		Main main = (Main) Shell.launch(host);
		View decor = main.getWindow().getDecorView();
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
		// each tab shows its fragment, and its menu in the action bar
		String[] tags = { "timeline", "media", "publish", "mypin", "chat" };
		String[] lefts = { me.name, null, null, main.getString(R.string.menu_pin), main.getString(R.string.menu_chat) };
		for (int i : new int[] { 3, 4, 1, 0 }) {
			bar.getChildAt(i).performClick();
			host.run(300);
			assertEquals(tags[i], main.mTabHost.getCurrentTabTag());
			assertTrue(Main.mTabs.get(tags[i]).fragment.isResumed());
			assertTrue(bar.getChildAt(i).isSelected());
			if (lefts[i] != null)
				assertNotNull(Host.find(decor, lefts[i]));
			else
				assertTrue(decor.findViewById(R.id.btn_actionbar_left).isShown());
		}
		// publish lies over the tab; back goes back to the tab
		bar.getChildAt(2).performClick();
		host.run(300);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof PublishFrag);
		main.onBackPressed();
		host.run(300);
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the right menu (from the action bar's right item) has no menu of its own; the left one shows "我"
		decor.findViewById(R.id.main_right_click).performClick();
		Shell.frames(host, 600);
		assertTrue(main.getSlidingMenu().isDrawerOpen(Gravity.RIGHT));
		assertNull(Host.find(decor, me.name));
		main.getSlidingMenu().showMenu(true);
		Shell.frames(host, 600);
		assertTrue(main.getSlidingMenu().isDrawerOpen(Gravity.LEFT));
		assertNotNull(Host.find(decor, "我"));

		// back with the menu shown asks before leaving
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(exit).getMessage().toString());
		assertFalse(main.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void locationFixAndUpdateCheck() throws Exception {
		Host host = new Host();
		host.signIn("shell_fix");
		ApiServer.start().setUpdateVersion(2, "2.0");
		try {
			Shell.launch(host);
			// the device's fix, stored once
			LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(manager).simulateLocation(fix(manager, 39.9, 116.4));
			Shell.until(host, () -> ConfigWrapper.get("l99.com.key_latlng", null) != null);
			assertEquals("39.9", new Gson().fromJson(ConfigWrapper.get("l99.com.key_latlng", null), LatLng.class).getLat());
			shadowOf(manager).simulateLocation(fix(manager, 31.2, 121.5));
			host.run(300);
			assertEquals("39.9", new Gson().fromJson(ConfigWrapper.get("l99.com.key_latlng", null), LatLng.class).getLat());

			// the update check, 3 s after Main started (about 0.8 s ago)
			host.run(1500);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			Shell.until(host, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(offer);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upgrade_title), shadowOf(offer).getTitle());
			assertTrue(ConfigWrapper.get("l99.update", false));
			// once: the next start checks no more
			ShadowAlertDialog.reset();
			host.start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
			host.run(4000);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			ApiServer.start().setUpdateVersion(1, "1.0");
		}
	}

	private static Location fix(LocationManager manager, double lat, double lng) {
		Location location = new Location(manager.getBestProvider(new Criteria(), true));
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
