package com.l99.dovebox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.friends.activity.BlacklistActivity;
import com.l99.dovebox.business.userinfo.AboutDoveboxActivity2;
import com.l99.dovebox.business.userinfo.activity.About;
import com.l99.dovebox.business.userinfo.activity.BindWeiboActivity;
import com.l99.dovebox.business.userinfo.activity.NotificationActivity;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.login.Flow;

/** Job 53: each row of the "Me" menu (MyInfo, Main's left menu) opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		UserFull user = host.signIn("me53");
		Main main = host.start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
		ListView list = (ListView) main.findViewById(R.id.myinfo_oper_list);
		Class<?>[] rows = { null, AboutDoveboxActivity2.class, AboutDoveboxActivity2.class, NotificationActivity.class,
				BindWeiboActivity.class, Setting.class };
		for (int i = 1; i < rows.length; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Activity screen = open(host, rows[i]);
			if (i <= 2)
				assertEquals(i, screen.getIntent().getIntExtra("myinfo", 0));
		}
		IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(123, setting.requestCode);

		main.findViewById(R.id.user_avatar_click).performClick();
		assertEquals(user.long_no, ((UserFull) open(host, UserDomain.class).getIntent().getSerializableExtra("user")).long_no);
		main.findViewById(R.id.tan_second).performClick();
		assertTrue(open(host, ChattingActivity.class).getIntent().getBooleanExtra("feedback", false));
		main.findViewById(R.id.tan_forth).performClick();
		open(host, About.class);
		main.findViewById(R.id.tan_five).performClick();
		open(host, BlacklistActivity.class);
	}

	/** Creates the screen the app just started and checks it is the expected one. */
	private static Activity open(Host host, Class<?> expected) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return host.start(intent);
	}
}
