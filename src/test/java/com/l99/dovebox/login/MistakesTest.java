package com.l99.dovebox.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.standin.ApiServer;

/** The harmless mistakes the login, register and settings screens check for: each shows its message and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class MistakesTest {

	@Test
	public void mistakesShowTheirMessage() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
		login.findViewById(R.id.login).performClick();
		assertEquals("账号和密码不能为空", Flow.dialog());

		Activity reg = host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterFatherActivity.class)
				.putExtra("key_registerfather", 0));
		Flow.type(reg, R.id.phone_register_username, "mis1");
		Flow.type(reg, R.id.phone_register_password, "secret1");
		register(reg, "手机号不能为空");
		Flow.type(reg, R.id.phone_register_num, "1380000000");
		register(reg, "请输入正确的手机号");
		Flow.type(reg, R.id.phone_register_num, "13800000099");
		Flow.type(reg, R.id.phone_register_password, "abc");
		register(reg, "密码长度为6到16位");
		reg.findViewById(R.id.email_register).performClick();
		Flow.type(reg, R.id.register_email, "mis1@example.com");
		Flow.type(reg, R.id.register_username, "mis1");
		Flow.type(reg, R.id.register_password, "secret1");
		Flow.type(reg, R.id.register_password_again, "secret2");
		register(reg, "两次输入的密码不一致");
		assertNull(ApiServer.start().user("13800000099"));
		assertNull(ApiServer.start().user("mis1@example.com"));

		String name = host.signIn("mis2").name;
		Activity setting = host.start(new Intent(RuntimeEnvironment.getApplication(), Setting.class));
		setting.findViewById(R.id.item_name).performClick();
		shadowOf(setting.getMainLooper()).idle();
		Flow.type(setting, R.id.set_content_name, "m");
		setting.findViewById(R.id.set_name).performClick();
		assertEquals("昵称为2到16个字符，不能含有特殊字符", Flow.dialog());
		setting.onBackPressed();
		// a name the server refuses (the password was changed elsewhere) is not kept here either
		UserFull me = DoveboxApp.getInstance().getUser_2();
		String password = me.password;
		me.password = "changed";
		setting.findViewById(R.id.item_name).performClick();
		shadowOf(setting.getMainLooper()).idle();
		Flow.type(setting, R.id.set_content_name, "mis2new");
		setting.findViewById(R.id.set_name).performClick();
		Flow.until(() -> "请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(name, me.name);
		me.password = password;
		setting.onBackPressed();
		setting.findViewById(R.id.item_password).performClick();
		shadowOf(setting.getMainLooper()).idle();
		setting.findViewById(R.id.set_password).performClick();
		assertEquals("密码不能为空", Flow.dialog());
		Flow.type(setting, R.id.set_old_password, "secret1");
		Flow.type(setting, R.id.set_new_password, "secret3");
		Flow.type(setting, R.id.set_again_password, "secret4");
		setting.findViewById(R.id.set_password).performClick();
		assertEquals("两次输入的新密码不一致", Flow.dialog());
		assertFalse(setting.isFinishing());
		assertEquals(name, DoveboxApp.getInstance().getUser_2().name);

		Activity types = host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterFatherActivity.class)
				.putExtra("key_registerfather", 3));
		types.findViewById(R.id.select_ok).performClick();
		assertEquals("请至少选择一个分类", ShadowToast.getTextOfLatestToast());
	}

	/** Taps register, checks the message and confirms it (the button works again only after that). */
	private static void register(Activity reg, String message) {
		reg.findViewById(R.id.register).performClick();
		assertEquals(message, Flow.dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(reg.getMainLooper()).idle();
	}
}
