package com.l99.dovebox.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;

/** What the user and the device do: start the program, pick a tab, pull a list, take a picture, return a result. */
public class Steps {

	/** Starts the program from its launcher and returns Main once the welcome timer has opened it. */
	static Main launch(Host host) throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		host.start(launcher);
		return (Main) host.run(2000);
	}

	/** Taps the tab at this index of Main's tab bar and waits for its first load. */
	static void tab(Host host, Main main, int index) throws Exception {
		((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
		host.run(1500);
	}

	/** Drags a finger from near the bottom of the view a long way up, as to load the next page. */
	public static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() - 5;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/**
	 * Android's part when an activity started for a result finishes: its result goes to the caller, which is shown
	 * again.
	 */
	static void back(Host host, Activity child, Activity caller) throws Exception {
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		host.mShown = caller;
		host.run(300);
	}

	/** In the post being written: picks the photos at these positions of the first album of the device. */
	static void fromAlbum(Host host, Main main, int... positions) throws Exception {
		main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView().findViewById(R.id.post_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Activity dirs = host.run(1000);
		((ListView) dirs.findViewById(R.id.select_photo_list_lv)).performItemClick(null, 0, 0);
		Activity photos = host.run(1000);
		GridView grid = (GridView) photos.findViewById(R.id.photo_detail_grid_gv);
		for (int i : positions)
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		photos.findViewById(R.id.photo_detail_confirm_tv).performClick();
		back(host, photos, dirs);
		back(host, dirs, main);
	}

	/** The views of this class under root. */
	static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		if (cls.isInstance(root))
			found.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), cls));
		return found;
	}

	/** The camera app's part for an ACTION_IMAGE_CAPTURE intent: a picture written to its EXTRA_OUTPUT; returns the path. */
	public static String takePicture(Intent camera) throws Exception {
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
				(Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		String path = row.getString(0);
		row.close();
		FileOutputStream out = new FileOutputStream(path);
		out.write(Api.png(320, 240, Color.BLUE));
		out.close();
		return path;
	}

	/** A picture the device's camera took: a PNG file in DCIM/<folder>, registered in the media store. */
	static String photoOnDevice(String folder, String name, long modified) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name);
		file.getParentFile().mkdirs();
		byte[] png = Api.png(200, 150, Color.GREEN);
		FileOutputStream out = new FileOutputStream(file);
		out.write(png);
		out.close();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		row.put(MediaStore.Images.Media.SIZE, png.length);
		row.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file.getPath();
	}
}
