package com.l99.dovebox.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.support.ConfigWrapper;
import com.l99.widget.EditTextWrapper;

/** Job 3: log in with a registered account; a wrong password and an unknown account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginStoresUserStartsChatAndShowsTabs() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		UserFull user = host.newUser("login1");
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		assertNull(Main.mTabs.get("timeline").fragment.getView());
		GuestTest.overlap(main, R.id.menu_frame).findViewById(1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		controller.pause().stop();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		final Activity login = host.start(intent);
		Flow.type(login, R.id.username_login, String.valueOf(user.long_no));
		Flow.type(login, R.id.password_login, "secret1");
		login.findViewById(R.id.login).performClick();
		Flow.until(() -> login.isFinishing());
		assertTrue(ConfigWrapper.get("com.l99.dovebox.user", "").contains("\"long_no\":" + user.long_no));
		assertEquals("login1", DoveboxApp.getInstance().getUser_2().name);
		List<String> started = new ArrayList<String>();
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			started.add(s.getComponent().getClassName());
		assertTrue(started.contains(IMConnectionService.class.getName()));

		Flow.result(main, login);
		controller.restart().resume();
		assertNull(GuestTest.overlap(main, R.id.menu_frame));
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_bar);
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(0).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertNotNull(Main.mTabs.get("timeline").fragment.getView());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndUnknownAccountOpensRegister() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		host.newUser("login2");
		final Login login = host.start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
		Flow.type(login, R.id.username_login, "login2@example.com");
		Flow.type(login, R.id.password_login, "wrong12");
		login.findViewById(R.id.login).performClick();
		Flow.until(() -> "密码错误".equals(Flow.dialog()));
		assertNull(DoveboxApp.getInstance().getUser_2());

		Flow.type(login, R.id.username_login, "nobody2@example.com");
		login.findViewById(R.id.login).performClick();
		Flow.until(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterFatherActivity.class.getName(), register.intent.getComponent().getClassName());
		assertEquals(3, register.requestCode);
		Activity form = host.start(register.intent);
		assertEquals("nobody2@example.com", ((EditTextWrapper) form.findViewById(R.id.register_email)).getText().toString());
		assertEquals("wrong12", ((EditTextWrapper) form.findViewById(R.id.register_password)).getText().toString());
	}
}
