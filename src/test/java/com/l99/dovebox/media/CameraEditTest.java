package com.l99.dovebox.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.activity.EditImageActivity;
import com.l99.widget.HorizontialListView;

/** Job 27: taking a photo for a post and editing it (EditImageActivity with the filters of EditImageFilter). */
@RunWith(RobolectricTestRunner.class)
public class CameraEditTest {

	@Test
	public void photoFromCameraIsEdited() throws Exception {
		Host host = new Host();
		host.signIn("camerame");
		Main main = Steps.launch(host);
		Steps.tab(host, main, 2);
		Fragment publish = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		publish.getView().findViewById(R.id.post_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String shot = Steps.takePicture(camera);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

		// the editor shows the shot with its 11 filters; a filter is picked, the picture turned left, then confirmed
		EditImageActivity edit = (EditImageActivity) host.run(1000);
		GridView filters = (GridView) edit.findViewById(R.id.gl_gv);
		assertEquals(11, filters.getCount());
		filters.performItemClick(filters.getChildAt(6), 6, 6);
		assertEquals(R.drawable.filter_blue,
				shadowOf(filters.getChildAt(6).findViewById(R.id.angel).getBackground()).getCreatedFromResId());
		edit.findViewById(R.id.button_left).performClick();
		host.run(500);
		edit.findViewById(R.id.button_confirm).performClick();

		// the path comes back to the post (no GL frame was drawn here, so it is the shot's own path)
		Steps.back(host, edit, main);
		assertEquals(new File(shot), new File(shadowOf(edit).getResultIntent().getStringExtra("image_path")));
		Adapter thumbs = ((HorizontialListView) publish.getView().findViewById(R.id.post_img_glideview)).getAdapter();
		assertEquals(1, thumbs.getCount());
		assertEquals(new File(shot), new File((String) thumbs.getItem(0)));
		assertTrue(new File(shot).length() > 0);
	}
}
