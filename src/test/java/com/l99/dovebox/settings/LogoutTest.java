package com.l99.dovebox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.content.DialogInterface;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.dovebox.login.Flow;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;

/** Job 56: logging out in Setting ends the chat and services, clears the user and the tables, and leaves only Login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutClearsEverythingAndShowsLogin() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		host.signIn("out56");
		Main main = host.start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
		host.run(500);
		XMPPConnection chat = XMPPConnLogic.getInstance().getConnection(null);
		assertTrue(chat.isAuthenticated());
		NYXUser friend = new NYXUser();
		friend.account_id = 1;
		friend.long_no = 2;
		friend.name = "friend56";
		DoveOpenHelper db = DoveOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		db.insertUser(friend, DoveOpenHelper.FRIENDLISTTABLE);
		assertEquals(1, db.rawQueryUser(DoveOpenHelper.FRIENDLISTTABLE).size());

		((android.widget.ListView) main.findViewById(R.id.myinfo_oper_list)).performItemClick(null, 5, 5);
		Setting setting = host.start(shadowOf(main).getNextStartedActivityForResult().intent);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		setting.findViewById(R.id.exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(setting.getMainLooper()).idle();
		assertTrue(setting.isFinishing());
		assertFalse(chat.isConnected());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		List<String> stopped = new ArrayList<String>();
		for (Intent s; (s = app.getNextStoppedService()) != null;)
			stopped.add(s.getComponent().getClassName());
		assertTrue(stopped.contains(IMConnectionService.class.getName()));
		assertNull(DoveboxApp.getInstance().getUser_2());
		assertNull(ConfigWrapper.get("com.l99.dovebox.user", null));
		assertEquals(0, db.rawQueryUser(DoveOpenHelper.FRIENDLISTTABLE).size());

		Flow.result(main, setting);
		assertTrue(main.isFinishing());
		Intent next = app.getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("can_return", true));
		Login login = host.start(next);
		login.onBackPressed();
		assertTrue(login.isFinishing());
		assertNull(app.getNextStartedActivity());
	}
}
