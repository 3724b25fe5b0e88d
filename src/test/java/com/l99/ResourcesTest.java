package com.l99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first commit's com.l99.R keeps its numbers: its layouts inflate and its ids find their views. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void pullToRefreshHeaderInflatesThroughLibraryR() {
		Application app = RuntimeEnvironment.getApplication();
		View header = LayoutInflater.from(app).inflate(R.layout.pull_to_refresh_header, null);
		assertTrue(header.findViewById(R.id.pull_to_refresh_image) instanceof ImageView);
		assertTrue(header.findViewById(R.id.pull_to_refresh_progress) instanceof ProgressBar);
		assertTrue(header.findViewById(R.id.pull_to_refresh__time) instanceof TextView);
		TextView text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		assertEquals(app.getString(R.string.pull_down_to_refresh_pull_label), text.getText().toString());
	}
}
