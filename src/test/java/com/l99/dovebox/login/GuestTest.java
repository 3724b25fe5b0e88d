package com.l99.dovebox.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.login.layout.LoginOverLapLeftRight;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.common.data.dao.UserFull;

/** Job 2: logged out, both sliding menus show the login overlay; its buttons open Login (56) and Register (57); a login removes it. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {

	@Test
	public void overlaysOpenLoginAndRegisterAndGoAfterLogin() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		UserFull user = host.newUser("guest1");
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		host.mShown = main;

		LoginOverLapLeftRight left = overlap(main, R.id.menu_frame), right = overlap(main, R.id.secondary_menu_frame);
		right.findViewById(2).performClick();
		IntentForResult register = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RegisterFatherActivity.class.getName(), register.intent.getComponent().getClassName());
		assertEquals(57, register.requestCode);
		assertEquals(0, register.intent.getIntExtra("key_registerfather", -1));
		left.findViewById(1).performClick();
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(56, login.requestCode);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		controller.pause().stop();
		final Activity screen = host.start(login.intent);
		Flow.type(screen, R.id.username_login, "guest1@example.com");
		Flow.type(screen, R.id.password_login, "secret1");
		screen.findViewById(R.id.login).performClick();
		Flow.until(() -> screen.isFinishing());
		assertEquals(user.long_no, DoveboxApp.getInstance().getUser_2().long_no);
		Flow.result(main, screen);
		controller.restart().resume();
		assertNull(overlap(main, R.id.menu_frame));
		assertNull(overlap(main, R.id.secondary_menu_frame));
	}

	static LoginOverLapLeftRight overlap(Activity main, int frame) {
		ViewGroup group = (ViewGroup) main.findViewById(frame);
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof LoginOverLapLeftRight)
				return (LoginOverLapLeftRight) group.getChildAt(i);
		return null;
	}
}
