package com.l99.dovebox.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.ViewPager;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.business.login.layout.LoginOverLapMiddle;
import com.l99.dovebox.business.media.activity.fragment.Media;
import com.l99.dovebox.business.media.pindashboard.MediaItem;
import com.l99.dovebox.business.media.pindashboard.PullToRefreshMediaScrollView;
import com.l99.dovebox.common.data.dao.PinDashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.stay.pull.lib.PullToRefreshListView;

/** Job 24: the pin board (Media tab): header carousel, paged list, the waterfall of one type, a tap opens the post. */
@RunWith(RobolectricTestRunner.class)
public class PinBoardTest {

	/**
	 * Job 2: a guest who opens the 钉板 tab from the launcher sees one hint on the window, also after a resume; a touch
	 * removes it.
	 */
	@Test
	public void guestSeesTheHintUntilATouch() throws Exception {
		Host host = new Host();
		Main main = Steps.launch(host);
		Steps.tab(host, main, 1);
		View window = main.getWindow().getDecorView();
		List<LoginOverLapMiddle> hints = Steps.find(window, LoginOverLapMiddle.class);
		assertEquals(1, hints.size());
		// the window shown again (back from another screen): still one hint
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		host.run(300);
		assertEquals(1, Steps.find(window, LoginOverLapMiddle.class).size());
		long t = SystemClock.uptimeMillis();
		hints.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(Steps.find(window, LoginOverLapMiddle.class).isEmpty());
	}

	@Test
	public void pinBoardPagesSwitchesTypeAndOpensPost() throws Exception {
		Host host = new Host();
		host.signIn("pinviewer");
		UserFull poster = host.newUser("pinposter");
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < 20; i++)
			ids.add(0, Api.photoPost(poster, "9", "pin " + i));
		Main main = Steps.launch(host);
		Steps.tab(host, main, 1);
		Media media = (Media) Main.mTabs.get("media").fragment;
		assertTrue(Steps.find(main.getWindow().getDecorView(), LoginOverLapMiddle.class).isEmpty());

		// 全部: the list with the carousel of 5 heads above 18 pins, the next page after a pull at the bottom
		PullToRefreshListView pull = (PullToRefreshListView) media.getView().findViewById(R.id.id_media);
		ListView list = pull.getRefreshableView();
		ViewGroup carousel = (ViewGroup) list.getChildAt(0);
		assertEquals(View.VISIBLE, carousel.getVisibility());
		assertEquals(5, ((ViewPager) carousel.getChildAt(0)).getAdapter().getCount());
		assertEquals(19, list.getCount());
		assertEquals((long) ids.get(0), ((PinDashboard) list.getItemAtPosition(1)).dashboard_id);
		list.setSelection(list.getCount() - 1);
		host.run(100);
		Steps.pullUp(pull);
		host.run(1500);
		for (int i = 0; i < 20; i++)
			assertEquals((long) ids.get(i), ((PinDashboard) list.getItemAtPosition(i + 1)).dashboard_id);

		// 电影 (type 9) from the type popup: the waterfall
		Media.tv.performClick();
		host.run(1000);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.layout_option_pop_grid);
		grid.getAdapter().getView(9, null, grid).performClick();
		host.run(1500);
		PullToRefreshMediaScrollView waterfall = (PullToRefreshMediaScrollView) media.getView().findViewById(R.id.myscrollview);
		assertEquals(18, waterfall.getPinDashboardView().mPinDashboardCount);
		MediaItem first = waterfall.getPinDashboardView().mLeftCache.get(0);

		// a tap opens the post
		first.performClick();
		DashboardContent post = (DashboardContent) host.run(1500);
		assertEquals(first.mPinDashboard.dashboard_id, post.getIntent().getLongExtra("dashboard_id", 0));
		assertTrue(ids.contains(first.mPinDashboard.dashboard_id));
	}
}
