package com.l99.dovebox.shell;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.l99.dovebox.Host;
import com.l99.dovebox.common.data.dao.UserFull;

/** What the shell's tests share: the program started from its launcher, the screen's frames, another user's calls. */
class Shell {

	/** Starts the launcher activity and runs on until Main (or what it opened) is shown. */
	static Activity launch(Host host) throws Exception {
		host.start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		return host.run(2000);
	}

	/** Runs the looper and draws the shown screen each step, as the display would (menus slide only while drawn). */
	static Activity frames(Host host, long millis) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		for (long t = 0; t < millis; t += 50) {
			host.run(50);
			host.mShown.getWindow().getDecorView().draw(new Canvas(bitmap));
		}
		return host.mShown;
	}

	/** Runs the looper until an activity of this class is shown (for millis of its time, and 20 s by the clock). */
	static Activity waitFor(Host host, Class<?> cls, long millis) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		for (long t = 0; (t < millis || System.currentTimeMillis() < end) && !cls.isInstance(host.mShown); t += 100)
			host.run(100);
		assertEquals(cls, host.mShown.getClass());
		return host.mShown;
	}

	/** Runs the looper until the condition holds (20 s by the clock at most: the app's threads sleep by the clock). */
	static void until(Host host, java.util.function.BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !done.getAsBoolean();)
			host.run(100);
	}

	/** A POST to the stand-in as this user (the Basic auth the app's clients send); returns the reply. */
	static JSONObject call(UserFull user, String path, String form) throws Exception {
		return new JSONObject(Host.send(user, path, "application/x-www-form-urlencoded", form.getBytes("UTF-8")).toString());
	}

	/** Makes the two friends, as each asking the other does. */
	static void befriend(UserFull x, UserFull y) throws Exception {
		call(x, "nyx-api/friend/add", "request_id=" + y.account_id);
		call(y, "nyx-api/friend/add", "request_id=" + x.account_id);
	}

	/** A text post by this user; returns its dashboard_id. */
	static long post(UserFull user, String text) throws Exception {
		return call(user, "dovebox/post/text/save", "text_content=" + URLEncoder.encode(text, "UTF-8"))
				.getJSONObject("data").getJSONObject("dashboard").getLong("dashboard_id");
	}
}
