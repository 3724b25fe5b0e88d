package com.l99.dovebox;

import java.util.concurrent.ThreadPoolExecutor;

import android.os.AsyncTask;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Each test is a new app process: the AsyncTasks an earlier test left running are let finish (at most 15 s), and the
 * results and other work that its threads posted to the main looper after it ended are dropped before Robolectric
 * sets up the next test's app; a real new process would never run them. Listed in META-INF/services.
 */
public class LeftoverWork implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
				&& (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty());) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		ShadowPausedLooper.resetLoopers();
	}
}
