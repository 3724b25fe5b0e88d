package com.l99.dovebox.friends;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.nyx.data.dto.NYXUser;
import com.stay.pull.lib.PullToRefreshListView;

/**
 * What other people do on their own devices (calls to the stand-in server under their own accounts), and waiting for
 * the app's replies.
 */
class People {

	/** Runs the app (host.run) until the condition holds; fails after 10 s of real time. */
	static void until(Host host, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); host.run(100))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}

	/** A user's page, once it holds the relationship (N79) that its buttons and menu act on. */
	static UserDomain page(Host host, UserFull user) throws Exception {
		final UserDomain page = host.start(new Intent(RuntimeEnvironment.getApplication(), UserDomain.class)
				.putExtra("user", nyx(user)));
		final Field relation = UserDomain.class.getDeclaredField("mNyxUser");
		relation.setAccessible(true);
		until(host, () -> relation.get(page) != null);
		return page;
	}

	static JsonObject call(UserFull as, String path, String form) throws Exception {
		return Host.send(as, path, "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
	}

	/** A new account that is my friend: it asked, I accepted. */
	static UserFull friend(Host host, UserFull me, String name) throws Exception {
		UserFull f = host.newUser(name);
		call(f, "nyx-api/friend/add", "target_id=" + f.account_id + "&request_id=" + me.account_id);
		call(me, "nyx-api/friend/handle", "target_id=" + f.account_id + "&request_id=" + me.account_id + "&agree=1");
		return f;
	}

	/**
	 * What a WebView does with a page: loads the URL (here without following a redirect) and returns where the page sends
	 * it (the Location of a redirect).
	 */
	static String open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.getResponseCode();
		return conn.getHeaderField("Location");
	}

	/** The user signs in as this weibo user on the page that binds a weibo (LXSINAWEIBO or QWEIBO_DOVEBOX) to the account. */
	static void bind(UserFull u, String provider, String weiboUser) throws Exception {
		open("http://" + System.getProperty("l99.server") + "/thirdparty_bind.action?oauthType=" + provider + "&long_no=" + u.long_no
				+ "&partner_user=" + weiboUser);
	}

	/** A pull-down gesture on a pull-to-refresh list (at its top). */
	static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_UP, 500 } };
		for (int[] m : moves)
			list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), m[0], 50, m[1], 0));
	}

	/** The user as lists show them to others (no auth secret). */
	static NYXUser nyx(UserFull u) {
		NYXUser n = new NYXUser();
		n.account_id = u.account_id;
		n.long_no = u.long_no;
		n.name = u.name;
		n.photo_path = u.photo_path;
		return n;
	}

	/** Names in a user list of the stand-in (e.g. "dovebox/relationship/followings", "limit=18"), as this user sees it. */
	static List<String> names(UserFull as, String path, String form) throws Exception {
		List<String> names = new ArrayList<String>();
		for (JsonElement u : call(as, path, form).getAsJsonObject("data").getAsJsonArray("users"))
			names.add(u.getAsJsonObject().get("name").getAsString());
		return names;
	}

	/** The list of a pull-to-refresh list view. */
	static ListView rows(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Registers an account by mobile number, as the register screen does. */
	static UserFull byPhone(String name, String mobile) throws Exception {
		JsonObject reply = Host.send(null, "dovebox/user/register", "application/x-www-form-urlencoded",
				("auth_type=20&auth_key=" + mobile + "&name=" + name + "&password=secret1&account_type=0&gender=1").getBytes("UTF-8"));
		return new Gson().fromJson(reply.getAsJsonObject("data").get("user"), UserFull.class);
	}

	/** Uploads an avatar for the signed-in user (the app refuses friend and follow requests from a default avatar). */
	static UserFull avatar(UserFull me) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"me.png\"\r\nContent-Type: image/png\r\n\r\n")
				.getBytes("UTF-8"));
		body.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
		body.write("\r\n--b0--\r\n".getBytes("UTF-8"));
		JsonObject reply = Host.send(me, "dovebox/user/uploadavatar", "multipart/form-data; boundary=b0", body.toByteArray());
		me.photo_path = reply.getAsJsonObject("data").getAsJsonObject("avatar").get("avatars_path").getAsString();
		DoveboxApp.getInstance().setUser(me);
		return me;
	}
}
