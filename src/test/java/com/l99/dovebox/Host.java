package com.l99.dovebox;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Base64;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.View;

import org.jivesoftware.smack.SmackConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowTelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.l99.dovebox.base.util.FloatService;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.dovebox.business.friends.dao.NumberInfo;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.DoveboxClient2;
import com.l99.dovebox.common.httpclient.uploader.Uploader;
import com.l99.encryption.Cipher;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.wwere.httpclient.WwereClient;
import com.l99.standin.ApiServer;

/**
 * The host's part that Robolectric leaves out: the stand-in servers and the setting that points the app at them,
 * a service created when it is started or bound, an activity created when another one starts it, the device's media
 * store and the task list that has the activity shown on top.
 */
public class Host {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ShadowApplication mShadow = shadowOf(mApp);
	private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private final Set<Class<?>> mCreated = new HashSet<Class<?>>();
	public Activity mShown;
	private static final ThreadPoolExecutor TASKS = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
	/** The activity resumed last and not paused since, or null when the home screen is on top. */
	private static ComponentName sTop;

	public Host() {
		newProcess();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		sTop = null;
		mApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				sTop = activity.getComponentName();
			}

			public void onActivityPaused(Activity activity) {
				if (activity.getComponentName().equals(sTop))
					sTop = null;
			}

			public void onActivityCreated(Activity activity, Bundle state) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
		System.setProperty("l99.server", ApiServer.start().getAddress());
		// the media the device plays (the chat's R.raw.msg_in, recorded voice): a known length for every source
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// a loaded machine: the XMPP stand-in's replies may come later than Smack's 5 s
		SmackConfiguration.setPacketReplyTimeout(20000);
		for (Class<? extends Service> cls : new Class[] { FloatService.class, Uploader.class }) {
			Intent intent = new Intent(mApp, cls);
			mShadow.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(mApp, cls),
					controller(cls).get().onBind(intent));
		}
	}

	/**
	 * This test's own app process: Robolectric makes a new Application for each test but keeps the classes, so the
	 * API clients, the database helper and the chat connection that an earlier test made still hold that test's
	 * Application (and its user).
	 */
	public static void newProcess() {
		for (Class<?> cls : new Class<?>[] { DoveboxClient.class, DoveboxClient2.class, NYXClient.class, WwereClient.class,
				DoveOpenHelper.class }) {
			try {
				Field field = cls.getDeclaredField(cls == DoveOpenHelper.class ? "instance" : "s_instance");
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// made again at once with this test's app: a thread an earlier test left running would make them with its own
		DoveboxApp app = (DoveboxApp) RuntimeEnvironment.getApplication();
		DoveboxClient.getInstance(app);
		DoveboxClient2.getInstance(app);
		NYXClient.getInstance(app);
		WwereClient.getInstance(app);
		// Notifies (a singleton) forgets the listeners of earlier tests' screens
		for (String name : new String[] { "messageListeners", "notifyListeners" }) {
			try {
				Field field = Notifies.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(Notifies.getInstance(), null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// and so does NumberInfo's static set
		try {
			Field field = NumberInfo.class.getDeclaredField("iNumberChangeds");
			field.setAccessible(true);
			((java.util.Set<?>) field.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		XMPPConnLogic.disconnect();
		// RecentHelper keeps a database helper in a static field, made when an earlier test first used the class
		RecentHelper.helper = DoveOpenHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The service, created (its onCreate) the first time the app starts or binds it. */
	Service service(Class<?> cls) {
		if (mCreated.add(cls))
			controller(cls).create();
		return controller(cls).get();
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> controller(Class<?> cls) {
		return mServices.computeIfAbsent(cls, c -> Robolectric.buildService((Class<? extends Service>) c));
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
			// the app's AsyncTasks (its HTTP calls) keep pace with the looper's time, as on a device
			for (long end = System.currentTimeMillis() + 500; TASKS.getActiveCount() > 0 && System.currentTimeMillis() < end;)
				Thread.sleep(5);
			Thread.sleep(10);
			Intent service, last = null;
			while ((service = mShadow.getNextStartedService()) != null) {
				// Robolectric records a bindService as a start too: the same intent right after its startService
				if (service != last) {
					service(Class.forName(service.getComponent().getClassName())).onStartCommand(service, 0, 1);
				}
				last = service;
			}
			Intent next = mShadow.getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				onLeave(mShown);
				start(next);
			}
		}
		return mShown;
	}

	/**
	 * Registers an account by e-mail (name@example.com, password "secret1") on the stand-in, as the register screen
	 * would, and returns the user of the reply.
	 */
	public UserFull newUser(String name) throws Exception {
		String body = "auth_type=10&auth_key=" + name + "%40example.com&name=" + URLEncoder.encode(name, "UTF-8")
				+ "&password=secret1&account_type=0&gender=1";
		JsonObject reply = send(null, "dovebox/user/register", "application/x-www-form-urlencoded", body.getBytes("UTF-8"));
		return new com.google.gson.Gson().fromJson(reply.getAsJsonObject("data").get("user"), UserFull.class);
	}

	/** The visible text view under view with this text, or null. */
	public static TextView find(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * A POST to the stand-in (path like "dovebox/relationship/follow"), as this user with the Basic auth the app's
	 * clients build (none for null); returns the reply.
	 */
	public static JsonObject send(UserFull as, String path, String type, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + System.getProperty("l99.server") + "/" + path)
				.openConnection();
		if (as != null) {
			Cipher cipher = new Cipher(DoveboxClient.AUTH_ENCRYPT_KEY);
			String auth = cipher.encryptToBase64(String.valueOf(as.long_no)) + ":"
					+ cipher.encryptToBase64(as.password + ":" + DoveboxClient.VERSION);
			conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
		}
		conn.setRequestProperty("Content-Type", type);
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		InputStream in = conn.getInputStream();
		JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
		in.close();
		return reply;
	}

	/** A new account, stored as the app's logged-in user (as Login does after a login). */
	public UserFull signIn(String name) throws Exception {
		UserFull user = newUser(name);
		DoveboxApp.getInstance().setUser(user);
		return user;
	}

	/** Called with the activity left when another one is started. */
	protected void onLeave(Activity left) throws Exception {
	}

	/**
	 * A phone's telephony: the device id that Robolectric's telephony leaves null (the app sends it as machine_code,
	 * and its uploads need one), unless a test sets another. Set in robolectric.properties.
	 */
	@Implements(TelephonyManager.class)
	public static class PhoneShadow extends ShadowTelephonyManager {
		@Override
		@Implementation
		protected String getDeviceId() {
			String id = super.getDeviceId();
			return id != null ? id : "356938035643809";
		}
	}

	/**
	 * The running tasks as Android 4.4 gives them: the one on top holds the activity shown, else the home screen's
	 * (Robolectric's list is empty), unless a test sets its own. Set in robolectric.properties.
	 */
	@Implements(ActivityManager.class)
	public static class TasksShadow extends ShadowActivityManager {
		@Override
		@Implementation
		protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int max) {
			List<ActivityManager.RunningTaskInfo> set = super.getRunningTasks(max);
			if (!set.isEmpty())
				return set;
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = sTop != null ? sTop : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
			return Arrays.asList(task);
		}
	}

	/**
	 * Service.startForeground as Android does it: id 0 only leaves the foreground state (IMConnectionService calls
	 * startForeground(0, null)), where Robolectric's shadow reads the null notification. Set in robolectric.properties.
	 */
	@Implements(Service.class)
	public static class ForegroundShadow extends ShadowService {
		@Override
		@Implementation
		protected void startForeground(int id, Notification notification) throws Exception {
			if (id != 0) {
				super.startForeground(id, notification);
			}
		}
	}
}
