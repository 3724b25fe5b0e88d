/*
 * Base IntentService that logs each lifecycle and binding callback at verbose level under the
 * concrete subclass's class name, then hands off to the superclass, so subclasses get the tracing
 * without a change in behavior.
 */
package com.l99.dovebox.common.httpclient.uploader;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.l99.utils.Log;

public abstract class BaseService extends IntentService {

	/**
	 * The name goes to IntentService, which uses it for its worker thread.
	 */
	public BaseService(String name) {
		super(name);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(getClass().getName(), "onBind..........................");
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(getClass().getName(), "onCreate..........................");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(getClass().getName(), "onStartCommand..........................");
		// The superclass queues the intent for its worker thread; the value it returns depends on
		// the redelivery setting.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.v(getClass().getName(), "onDestroy..........................");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(getClass().getName(),
				"onConfigurationChanged..........................");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		Log.v(getClass().getName(), "onLowMemory..........................");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.v(getClass().getName(),
				"onTrimMemory..........................");
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.v(getClass().getName(),
				"onUnbind..........................");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.v(getClass().getName(),
				"onRebind..........................");
		super.onRebind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.v(getClass().getName(),
				"onTaskRemoved..........................");
		super.onTaskRemoved(rootIntent);
	}

}
