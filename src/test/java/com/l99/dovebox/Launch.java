package com.l99.dovebox;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.l99.client.ApiParam;
import com.l99.dovebox.common.httpclient.DoveboxClient;

/**
 * The start command (mvn -q test -Dtest=Launch): runs the program under Robolectric as Android would. Robolectric
 * creates DoveboxApp; the stand-in servers start and the l99.server setting points the app at them; the manifest's
 * launcher activity is created and the main looper runs on (-Dlaunch.ms, 8000 by default), creating what the app
 * starts. A PNG of each screen shown goes to target/screens/. With -Dlaunch.user=<name> the app starts logged in as a
 * new account of that name that has stored one post on the stand-in, as if an earlier run had logged in and posted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private final File mDir = new File("target/screens");
	private int mScreens;

	@Test
	public void start() throws Exception {
		mDir.mkdirs();
		Host host = new Host() {
			@Override
			protected void onLeave(Activity left) throws Exception {
				screenshot(left);
			}
		};
		String name = System.getProperty("launch.user");
		if (name != null) {
			host.signIn(name);
			List<ApiParam<?>> post = new ArrayList<ApiParam<?>>();
			post.add(new ApiParam<String>("text_content", "Hello from " + name));
			post.add(new ApiParam<Integer>("permission_type", 40));
			DoveboxClient.getInstance(DoveboxApp.getInstance()).request(307, post, false, null);
		}
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		host.start(launcher);
		screenshot(host.run(Long.getLong("launch.ms", 8000)));
	}

	private void screenshot(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int w = 480, h = 800;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(mDir, ++mScreens + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Launch: " + file);
	}
}
