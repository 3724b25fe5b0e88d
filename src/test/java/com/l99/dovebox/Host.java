package com.l99.dovebox;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import com.l99.dovebox.base.util.FloatService;
import com.l99.dovebox.common.httpclient.uploader.Uploader;
import com.l99.standin.ApiServer;

/**
 * The host's part that Robolectric leaves out: the stand-in servers and the setting that points the app at them,
 * a service created when it is started or bound, and an activity created when another one starts it.
 */
public class Host {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ShadowApplication mShadow = shadowOf(mApp);
	private final Map<Class<?>, Service> mServices = new HashMap<Class<?>, Service>();
	public Activity mShown;

	public Host() {
		System.setProperty("l99.server", ApiServer.start().getAddress());
		for (Class<? extends Service> cls : new Class[] { FloatService.class, Uploader.class }) {
			Intent intent = new Intent(mApp, cls);
			mShadow.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(mApp, cls),
					service(cls).onBind(intent));
		}
	}

	@SuppressWarnings("unchecked")
	Service service(Class<?> cls) {
		Service service = mServices.get(cls);
		if (service == null) {
			service = Robolectric.buildService((Class<? extends Service>) cls).create().get();
			mServices.put(cls, service);
		}
		return service;
	}

	/** Creates the activity that the intent names and makes it the one shown. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		mShown = Robolectric.buildActivity(cls, intent).setup().get();
		return (T) mShown;
	}

	/** Runs the main looper for the given time, starting what the app starts; returns the activity shown. */
	public Activity run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			Intent service;
			while ((service = mShadow.getNextStartedService()) != null) {
				service(Class.forName(service.getComponent().getClassName())).onStartCommand(service, 0, 1);
			}
			Intent next = mShadow.getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				onLeave(mShown);
				start(next);
			}
		}
		return mShown;
	}

	/** Called with the activity left when another one is started. */
	protected void onLeave(Activity left) throws Exception {
	}
}
