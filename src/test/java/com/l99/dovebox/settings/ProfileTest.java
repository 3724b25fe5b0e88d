package com.l99.dovebox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.login.Flow;
import com.l99.dovebox.media.Steps;
import com.l99.standin.ApiServer;

/** Job 54: Setting changes the name, the password (the old one then fails to log in) and the avatar (from the gallery, then from the camera). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void newNamePasswordAndAvatar() throws Exception {
		Flow.newProcess();
		Host host = new Host();
		UserFull user = host.signIn("prof54");
		final String key = String.valueOf(user.long_no), photo = user.photo_path;
		final Setting setting = host.start(new Intent(RuntimeEnvironment.getApplication(), Setting.class));
		setting.findViewById(R.id.item_name).performClick();
		shadowOf(setting.getMainLooper()).idle();
		Flow.type(setting, R.id.set_content_name, "prof54new");
		setting.findViewById(R.id.set_name).performClick();
		Flow.until(() -> "prof54new".equals(ApiServer.start().user(key).get("name")));
		// the settings list is back once the reply is in
		Flow.until(() -> setting.findViewById(R.id.name) != null);
		assertEquals("prof54new", ((TextView) setting.findViewById(R.id.name)).getText().toString());

		setting.findViewById(R.id.item_password).performClick();
		shadowOf(setting.getMainLooper()).idle();
		Flow.type(setting, R.id.set_old_password, "secret1");
		Flow.type(setting, R.id.set_new_password, "secret54");
		Flow.type(setting, R.id.set_again_password, "secret54");
		setting.findViewById(R.id.set_password).performClick();
		Flow.until(() -> setting.isFinishing());
		assertEquals(ApiServer.start().user(key).get("password"), DoveboxApp.getInstance().getUser_2().password);
		final Login login = host.start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
		Flow.type(login, R.id.username_login, key);
		Flow.type(login, R.id.password_login, "secret1");
		login.findViewById(R.id.login).performClick();
		Flow.until(() -> "密码错误".equals(Flow.dialog()));

		final Setting avatar = host.start(new Intent(RuntimeEnvironment.getApplication(), Setting.class));
		avatar.findViewById(R.id.item_avater).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(avatar).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked54.jpg");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		shadowOf(avatar).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Activity editor = host.start(shadowOf(avatar).getNextStartedActivityForResult().intent);
		editor.findViewById(R.id.button_confirm).performClick();
		Flow.result(avatar, editor);
		Flow.until(() -> avatar.isFinishing());
		final Object picked54 = ApiServer.start().user(key).get("photo_path");
		assertNotEquals(photo, picked54);
		assertEquals(picked54, DoveboxApp.getInstance().getUser_2().photo_path);

		final Setting shot = host.start(new Intent(RuntimeEnvironment.getApplication(), Setting.class));
		shot.findViewById(R.id.item_avater).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(shot).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Steps.takePicture(camera);
		shadowOf(shot).receiveResult(camera, Activity.RESULT_OK, null);
		editor = host.start(shadowOf(shot).getNextStartedActivityForResult().intent);
		editor.findViewById(R.id.button_confirm).performClick();
		Flow.result(shot, editor);
		Flow.until(() -> shot.isFinishing());
		assertNotEquals(picked54, ApiServer.start().user(key).get("photo_path"));
		assertEquals(ApiServer.start().user(key).get("photo_path"), DoveboxApp.getInstance().getUser_2().photo_path);
	}
}
