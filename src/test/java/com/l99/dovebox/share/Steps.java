package com.l99.dovebox.share;

import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import com.google.gson.JsonObject;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.common.data.dao.UserFull;

/** What the device, other apps and other people do: start the program, take an outside app's intent, post. */
class Steps {

	/** Starts the program from its launcher; returns Main once the welcome timer has opened it. */
	static Main launch(Host host) throws Exception {
		host.start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		return (Main) host.run(2000);
	}

	/** Runs the app (host.run) until the condition holds; fails after 10 s of real time. */
	static void until(Host host, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); host.run(100))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}

	/** Runs the main looper until the app starts another app's activity (e-mail, SMS, installer); returns its intent. */
	static Intent outside() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 200 && app.peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return app.getNextStartedActivity();
	}

	/** A form POST to dovebox/<path> as this user (the app's Basic auth); returns the reply's "data". */
	static JsonObject call(UserFull user, String path, String form) throws Exception {
		return Host.send(user, "dovebox/" + path, "application/x-www-form-urlencoded", form.getBytes("UTF-8")).getAsJsonObject("data");
	}

	/** A text post by this user (form: more parameters, each starting with &); returns its dashboard. */
	static JsonObject post(UserFull user, String text, String form) throws Exception {
		return call(user, "post/text/save", "permission_type=40&text_content=" + URLEncoder.encode(text, "UTF-8") + form).getAsJsonObject("dashboard");
	}
}
