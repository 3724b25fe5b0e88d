package com.l99.dovebox.timeline;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.google.gson.JsonObject;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.stay.pull.lib.PullToRefreshListView;

/** The timeline tests' setup and look-ups: another user's calls to the stand-in, and finding shown views. */
class Api {

	/** Checks that hold once the app's requests have come back. */
	interface Check {
		void run() throws Exception;
	}

	/** Runs the looper until the check holds (at most 10 s more); the app's requests are real and their time varies. */
	static void eventually(Host host, Check check) throws Exception {
		for (int i = 0;; i++) {
			try {
				check.run();
				return;
			} catch (AssertionError | RuntimeException e) {
				if (i == 100)
					throw e;
				host.run(100);
			}
		}
	}

	/** A Dovebox call (POST form) as this user (null: none), with Basic auth made as DoveboxClient makes it; returns "data". */
	static JsonObject call(UserFull who, String path, Object... kv) throws Exception {
		return send(who, "dovebox/" + path, "application/x-www-form-urlencoded", form(kv), 200).getAsJsonObject("data");
	}

	/** A NYX call (POST form) as this user; returns "data". */
	static JsonObject nyx(UserFull who, String path, Object... kv) throws Exception {
		return send(who, "nyx-api/" + path, "application/x-www-form-urlencoded", form(kv), 1000).getAsJsonObject("data");
	}

	private static byte[] form(Object... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		return body.toString().getBytes("UTF-8");
	}

	/** A Dovebox upload (multipart: each part's name, then the file it carries) as this user; returns "data". */
	static JsonObject upload(UserFull who, String path, String... parts) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i += 2) {
			body.write(("--b\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\"; filename=\"" + new File(parts[i + 1]).getName()
					+ "\"\r\n\r\n").getBytes("UTF-8"));
			body.write(Files.readAllBytes(new File(parts[i + 1]).toPath()));
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write("--b--\r\n".getBytes("UTF-8"));
		return send(who, "dovebox/" + path, "multipart/form-data; boundary=b", body.toByteArray(), 200).getAsJsonObject("data");
	}

	private static JsonObject send(UserFull who, String path, String type, byte[] body, int ok) throws Exception {
		JsonObject reply = Host.send(who, path, type, body);
		if (reply.get("code").getAsInt() != ok)
			throw new IllegalStateException(path + ": " + reply);
		return reply;
	}

	/** The id of the stand-in's village nearest to the app's default place. */
	static long village() throws Exception {
		return send(null, "API506/v2/townfile/nearby_village.json", "application/x-www-form-urlencoded", form("lat", "40.01406", "lng",
				"116.46263"), 200).getAsJsonArray("villages").get(0).getAsJsonObject().get("local_id").getAsLong();
	}

	/** The new post's dashboard_id. */
	static long post(UserFull who, String text) throws Exception {
		return call(who, "post/text/save", "text_content", text).getAsJsonObject("dashboard").get("dashboard_id").getAsLong();
	}

	/** A new post of n uploaded pictures (type 20 for one, 21 for more); its dashboard_id. */
	static long photos(UserFull who, String text, int n) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < n; i++)
			ids.append(i == 0 ? "" : ",").append(upload(who, "post/photo/upload", "file", png(who.name + i, 200, 150))
					.getAsJsonObject("dashboard").get("photo_id").getAsLong());
		return call(who, "post/photo/save", "photo_ids", ids, "photo_desc", text).getAsJsonObject("dashboard").get("dashboard_id")
				.getAsLong();
	}

	/** A new video post, as the stand-in takes one: its page's address, its file and a logo picture; its dashboard_id. */
	static long video(UserFull who, String page, String file) throws Exception {
		return upload(who, "post/video/save?video_url=" + URLEncoder.encode(page, "UTF-8"), "file", file, "logo",
				png(who.name, 200, 150)).getAsJsonObject("dashboard").get("dashboard_id").getAsLong();
	}

	/** Gives the user an own avatar (follows and friend requests need one); its file name. */
	static String avatar(UserFull who) throws Exception {
		return upload(who, "user/uploadavatar", "file", png(who.name, 120, 120)).getAsJsonObject("avatar").get("avatars_path").getAsString();
	}

	/** who follows whom. */
	static void follow(UserFull who, UserFull whom) throws Exception {
		call(who, "relationship/follow", "target_ids", whom.account_id);
	}

	/** A PNG picture of width x height in the app's cache folder; its path. */
	static String png(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	/** The shown activity's result, delivered to the one that started it (which is shown again). */
	static <T extends Activity> T back(Host host, T caller) {
		ShadowActivity done = shadowOf(host.mShown);
		shadowOf(caller).receiveResult(host.mShown.getIntent(), done.getResultCode(), done.getResultIntent());
		host.mShown = caller;
		return caller;
	}

	/** A finger pulling the view down from its top, or up from its bottom. */
	static void pull(View v, boolean down) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2, y = down ? 10 : v.getHeight() - 10, d = down ? 60 : -60;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * d, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + 10 * d, 0));
	}

	/** The shown TextViews under root whose text is this one. */
	static List<TextView> texts(View root, String text) {
		List<TextView> out = new ArrayList<TextView>();
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
			out.add((TextView) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) root).getChildAt(i), text));
		return out;
	}

	/** The ListViews under root, in layout order. */
	static List<ListView> lists(View root) {
		List<ListView> out = new ArrayList<ListView>();
		if (root instanceof ListView)
			out.add((ListView) root);
		else if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(lists(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	/** The list of the pull-to-refresh list view with this id under root. */
	static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The friends timeline's list (TimeShaft, Main's timeline tab). */
	static ListView timeline() {
		return list(Main.mTabs.get("timeline").fragment.getView(), R.id.pull_refresh_list);
	}

	/** The view of the activity's added fragment of this class. */
	static View shown(FragmentActivity activity, Class<? extends Fragment> cls) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f) && f.isAdded())
				return f.getView();
		return null;
	}

	/** Sends the comment/reply/redove form (OperateDoveActionFrag's view) with this text. */
	static void send(View form, String text) {
		((EditText) form.findViewById(R.id.layout_operate_edit_et)).setText(text);
		form.findViewById(R.id.layout_operate_title_confirm_tv).performClick();
	}

	/** Clicks the first shown view with this text, or its nearest clickable parent. */
	static void click(View root, String text) {
		View v = texts(root, text).get(0);
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
	}
}
