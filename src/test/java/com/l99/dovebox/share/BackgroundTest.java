package com.l99.dovebox.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.standin.ApiServer;
import com.l99.support.SystemSupport.DoveBoxNetState;
import com.wbtech.ums.UmsAgent;

/** Jobs 68 to 70: the update check, the network state and the analytics calls. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/** Job 68: the settings' check offers a newer version on the server and downloads it, or says the app is current. */
	@Test
	public void updateCheck() throws Exception {
		Host host = new Host();
		host.signIn("update_user");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] apk = "package 2.0".getBytes("UTF-8");
		ApiServer.start().setUpdatePackage(apk);
		ApiServer.start().setUpdateVersion(2, "2.0");
		Setting setting = host.start(new Intent(RuntimeEnvironment.getApplication(), Setting.class));
		try {
			setting.findViewById(R.id.update_new).performClick();
			Steps.until(host, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(setting.getString(R.string.upgrade_title), shadowOf(offer).getTitle());
			assertTrue(shadowOf(offer).getMessage().toString().endsWith(" 2.0"));
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent install = Steps.outside();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			ApiServer.start().setUpdateVersion(1, "1.0");
		}
		setting.findViewById(R.id.update_new).performClick();
		Steps.until(host, () -> ShadowToast.getLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	/** Job 69: the connectivity broadcast sets the app's network state and the photo sizes it asks for. */
	@Test
	public void networkState() throws Exception {
		Host host = new Host();
		Steps.launch(host);
		connect(host, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		assertEquals(DoveBoxNetState.MOBILE, DoveboxApp.mNetState);
		assertEquals(160, PhotoAppend.MAX_WIDTH);
		connect(host, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		assertEquals(DoveBoxNetState.WIFI, DoveboxApp.mNetState);
		assertTrue(PhotoAppend.MAX_WIDTH >= 320);
		connect(host, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		assertEquals(DoveBoxNetState.UNKOWN, DoveboxApp.mNetState);
	}

	/** Job 70: the start, the screens' fragments and the post's type button report to the analytics service. */
	@Test
	public void analytics() throws Exception {
		Host host = new Host();
		host.signIn("ums_user");
		int before = UmsAgent.getCalls().size();
		Main main = Steps.launch(host);
		((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
		host.run(1500);
		main.findViewById(R.id.choce_type).performClick();
		List<String> calls = UmsAgent.getCalls().subList(before, UmsAgent.getCalls().size());
		assertTrue(calls.toString(), calls.containsAll(Arrays.asList("postClientData", "uploadLog", "onFragResume TimeShaft",
				"onFragResume PublishFrag", "onEvent Type_l99")));
	}

	private static void connect(Host host, int type, NetworkInfo.State state) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.run(100);
	}
}
