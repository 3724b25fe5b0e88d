package com.l99.dovebox.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.post.activity.selectphoto.PhotosDetail;
import com.l99.dovebox.business.post.activity.selectphoto.SelectPhotosDir;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.widget.HorizontialListView;

/** Job 26: picking photos for a post from the device's albums (SelectPhotosDir, then PhotosDetail). */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickerTest {

	@Test
	public void albumPickerReturnsSelection() throws Exception {
		Host host = new Host();
		String older = Steps.photoOnDevice("Camera", "a.png", 100);
		String newer = Steps.photoOnDevice("Camera", "b.png", 200);
		Steps.photoOnDevice("Download", "c.png", 300);
		host.signIn("albumme");
		Main main = Steps.launch(host);
		Steps.tab(host, main, 2);
		Fragment publish = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		publish.getView().findViewById(R.id.post_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);

		SelectPhotosDir dirs = (SelectPhotosDir) host.run(1000);
		ListView folders = (ListView) dirs.findViewById(R.id.select_photo_list_lv);
		assertEquals(2, folders.getCount());
		assertEquals("Camera", ((LocalPhoto) folders.getItemAtPosition(0)).dir);
		assertEquals(2, ((LocalPhoto) folders.getItemAtPosition(0)).dirImageNum);
		folders.performItemClick(null, 0, 0);

		PhotosDetail photos = (PhotosDetail) host.run(1000);
		GridView grid = (GridView) photos.findViewById(R.id.photo_detail_grid_gv);
		assertEquals(2, grid.getCount());
		assertEquals(newer, ((LocalPhoto) grid.getItemAtPosition(0)).path);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(photos.getString(R.string.already_select_start) + 1 + photos.getString(R.string.already_select_end),
				((TextView) photos.findViewById(R.id.photo_detail_title_tv)).getText().toString());
		photos.findViewById(R.id.photo_detail_confirm_tv).performClick();

		Steps.back(host, photos, dirs);
		Steps.back(host, dirs, main);
		Adapter thumbs = ((HorizontialListView) publish.getView().findViewById(R.id.post_img_glideview)).getAdapter();
		assertEquals(Arrays.asList(older), Arrays.asList(thumbs.getItem(0)));
		assertEquals(1, thumbs.getCount());
	}
}
