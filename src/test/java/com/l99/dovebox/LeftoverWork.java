package com.l99.dovebox;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Each test is a new app process: work that an earlier test's threads posted to the main looper after that test
 * ended would never run in a real new process, so it is dropped before Robolectric sets up the next test's app.
 * Listed in META-INF/services.
 */
public class LeftoverWork implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ShadowPausedLooper.resetLoopers();
	}
}
