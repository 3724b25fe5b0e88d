package com.l99.dovebox.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import com.l99.dovebox.Host;
import com.l99.widget.EditTextWrapper;

/**
 * Steps of the login, register and settings tests (typing, waiting for the stand-in's answer, a result handed back, a
 * dialog read) and the host's part they need: a fresh app process.
 */
public final class Flow {

	private Flow() {
	}

	/**
	 * This test's own app process: Robolectric makes a new Application for each test but keeps the classes, so the
	 * API clients, the database helper and the chat connection that an earlier test made still hold that test's
	 * Application (and its user).
	 */
	public static void newProcess() throws Exception {
		Host.newProcess();
	}

	public static void type(Activity activity, int id, String text) {
		((EditTextWrapper) activity.findViewById(id)).unwrap().setText(text);
	}

	/** Runs the main looper until the condition holds (at most 15 s). */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !condition.call();) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** Hands the result the finished screen set back to the screen that started it for a result, as Android does. */
	public static void result(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The message of the alert dialog shown last. */
	public static String dialog() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
