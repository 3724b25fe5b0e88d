package com.l99.dovebox.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.register.fragment.AvatarUpdateFragment;
import com.l99.dovebox.business.register.fragment.EditorDisplayFragment;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.business.register.fragment.RegisterVertificationFragment;
import com.l99.dovebox.business.register.fragment.SelectTypeFragment;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.media.Steps;
import com.l99.standin.ApiServer;
import com.l99.widget.WebLimitImageView;

/** Jobs 5-8: the register steps of RegisterFatherActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerByEmailFromLogin() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		Login login = host.start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
		login.findViewById(R.id.guide_register).performClick();
		IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(3, next.requestCode);
		final RegisterFatherActivity reg = host.start(next.intent);
		reg.findViewById(R.id.email_register).performClick();
		Flow.type(reg, R.id.register_email, "reg5@example.com");
		Flow.type(reg, R.id.register_username, "reg5");
		Flow.type(reg, R.id.register_password, "secret5");
		Flow.type(reg, R.id.register_password_again, "secret5");
		reg.findViewById(R.id.gender_group).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		reg.findViewById(R.id.register).performClick();
		Flow.until(() -> step(reg) instanceof AvatarUpdateFragment);

		assertEquals("reg5", ApiServer.start().user("reg5@example.com").get("name"));
		assertEquals(1, ApiServer.start().user("reg5@example.com").get("gender"));
		assertEquals("reg5", DoveboxApp.getInstance().getUser_2().name);
		assertEquals(IMConnectionService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void registerByPhoneAndConfirmSmsCode() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		final RegisterFatherActivity reg = host.start(register(0));
		Flow.type(reg, R.id.phone_register_num, "13800000006");
		Flow.type(reg, R.id.phone_register_username, "reg6");
		Flow.type(reg, R.id.phone_register_password, "secret6");
		reg.findViewById(R.id.register).performClick();
		Flow.until(() -> step(reg) instanceof RegisterVertificationFragment);
		assertEquals(2, ApiServer.start().user("13800000006").get("status"));

		reg.findViewById(R.id.text_foot).performClick();
		Flow.until(() -> Flow.dialog() != null && Flow.dialog().contains("13800000006"));
		String code = ApiServer.start().lastSmsCode("13800000006");
		Flow.type(reg, R.id.text_center_ver, code);
		reg.findViewById(R.id.vertification).performClick();
		Flow.until(() -> step(reg) instanceof AvatarUpdateFragment);
		assertEquals(4, ApiServer.start().user("13800000006").get("status"));
		assertEquals(4, DoveboxApp.getInstance().getUser_2().status);
	}

	@Test
	public void avatarFromCamera() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		UserFull user = host.signIn("reg7");
		String before = user.photo_path;
		final RegisterFatherActivity reg = host.start(register(2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Steps.takePicture(camera.intent);
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult edit = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(13, edit.requestCode);
		Activity editor = host.start(edit.intent);
		editor.findViewById(R.id.button_confirm).performClick();
		Flow.result(reg, editor);
		Flow.until(() -> step(reg) instanceof SelectTypeFragment);
		String photo = (String) ApiServer.start().user(String.valueOf(user.long_no)).get("photo_path");
		assertNotEquals(before, photo);
		assertEquals(photo, DoveboxApp.getInstance().getUser_2().photo_path);
	}

	@Test
	public void pickInterestsAndFollowSuggestedUsers() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		UserFull editor = host.signIn("reg8editor");
		List<ApiParam<?>> post = new ArrayList<ApiParam<?>>();
		post.add(new ApiParam<String>("text_content", "美食一篇"));
		post.add(new ApiParam<Integer>("media_type", 3));
		post.add(new ApiParam<Integer>("permission_type", 40));
		assertEquals(200, DoveboxClient.getInstance(DoveboxApp.getInstance()).request(307, post, false, null).getStatusCode());
		UserFull user = host.signIn("reg8");

		final RegisterFatherActivity reg = host.start(register(3));
		final ViewPager pager = (ViewPager) reg.findViewById(R.id.vp_types);
		Flow.until(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getAdapter() != null);
		GridView grid = (GridView) pager.getChildAt(0);
		View food = grid.getAdapter().getView(2, null, grid);
		// a row handed on to the next type loads that type's picture
		View reused = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		Field url = WebLimitImageView.class.getDeclaredField("mCurrentUrl");
		url.setAccessible(true);
		assertTrue(((String) url.get(reused.findViewById(R.id.typepic)))
				.endsWith("/" + ((PinMediaType) grid.getAdapter().getItem(1)).media_type_id + ".jpg"));
		grid.performItemClick(food, 2, 2);
		reg.findViewById(R.id.select_ok).performClick();
		Flow.until(() -> step(reg) instanceof EditorDisplayFragment);
		GridView editors = (GridView) reg.findViewById(R.id.lv_eidtor_refresh);
		assertEquals(1, editors.getAdapter().getCount());
		assertTrue(ApiServer.start().follows(user.long_no, editor.long_no));
		reg.findViewById(R.id.tv_editor_button).performClick();
		assertTrue(reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
	}

	private static Intent register(int step) {
		return new Intent(RuntimeEnvironment.getApplication(), RegisterFatherActivity.class).putExtra("key_registerfather", step);
	}

	private static Fragment step(RegisterFatherActivity reg) {
		return reg.getSupportFragmentManager().findFragmentById(R.id.registerfather_fragment);
	}
}
