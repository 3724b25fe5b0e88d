package com.l99.dovebox.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.dashboard.adapter.PhotosItemDashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.widget.HorizontialListView;
import com.stay.pull.lib.PullToRefreshListView;

/**
 * Job 28: the photo viewer. A post's photos are paged and saved to the gallery folder; a photo of the post being
 * written is deleted, and the composer keeps the others.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

	@Test
	public void viewerPagesSavesAndDeletes() throws Exception {
		Host host = new Host();
		Steps.photoOnDevice("Camera", "v1.png", 100);
		Steps.photoOnDevice("Camera", "v2.png", 200);
		Steps.photoOnDevice("Camera", "v3.png", 300);
		UserFull me = host.signIn("viewerme");
		UserFull other = host.newUser("viewerother");
		Api.call(me, "relationship/follow", "target_ids", String.valueOf(other.account_id));
		Api.photosPost(other, "", "two", Color.RED, Color.BLUE);
		Main main = Steps.launch(host);

		// a post on the timeline: its first photo opens the viewer; the second page is saved
		ListView timeline = ((PullToRefreshListView) Main.mTabs.get("timeline").fragment.getView()
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		timeline.getChildAt(timeline.getHeaderViewsCount()).findViewById(R.id.timeline_right_item).performClick();
		DashboardContent post = (DashboardContent) host.run(1500);
		for (PhotosItemDashboard photo : Steps.find(post.getWindow().getDecorView(), PhotosItemDashboard.class))
			if (photo.isShown()) {
				photo.findViewById(R.id.photo_multi_limitimg).performClick();
				break;
			}
		PhotoesViewer viewer = (PhotoesViewer) host.run(1000);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.indicator_viewpager).getVisibility());
		pager.setCurrentItem(1);
		host.run(1000);
		File[] before = new File(DoveboxApp.getInstance().getSaveImagePath()).listFiles();
		viewer.findViewById(R.id.operate).performClick();
		File[] after = new File(DoveboxApp.getInstance().getSaveImagePath()).listFiles();
		assertEquals(before.length + 1, after.length);
		String url = viewer.getIntent().getStringArrayListExtra("photoes").get(1);
		InputStream in = new URL(url).openStream();
		byte[] photo = in.readAllBytes();
		in.close();
		assertArrayEquals(photo, Files.readAllBytes(newest(after).toPath()));

		// the post being written: its second photo of three is deleted in the viewer, and closing it leaves the others
		Steps.tab(host, main, 2);
		Steps.fromAlbum(host, main, 0, 1, 2);
		HorizontialListView thumbs = (HorizontialListView) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
				.getView().findViewById(R.id.post_img_glideview);
		List<String> three = Arrays.asList(item(thumbs, 0), item(thumbs, 1), item(thumbs, 2));
		thumbs.performItemClick(null, 1, 1);
		viewer = (PhotoesViewer) host.run(1000);
		pager = (ViewPager) viewer.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		viewer.findViewById(R.id.operate).performClick();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("deleteItem", -1));
		viewer.onBackPressed();
		Steps.back(host, viewer, main);
		assertEquals(Arrays.asList(three.get(0), three.get(2)), Arrays.asList(item(thumbs, 0), item(thumbs, 1)));
		assertEquals(2, thumbs.getAdapter().getCount());
	}

	private static String item(HorizontialListView thumbs, int position) {
		return (String) thumbs.getAdapter().getItem(position);
	}

	private static File newest(File[] files) {
		File newest = files[0];
		for (File f : files)
			if (f.lastModified() >= newest.lastModified())
				newest = f;
		return newest;
	}
}
