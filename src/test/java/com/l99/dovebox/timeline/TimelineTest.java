package com.l99.dovebox.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.friends.activity.ThirdRegisterUserActivity;
import com.l99.dovebox.business.post.activity.OperateDoveActionFrag;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.standin.ApiServer;

/** Jobs 12-14: the friends timeline (TimeShaft in Main), its month filter and its "friends joined" banner. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	private final Host mHost = new Host();
	private final Application mApp = RuntimeEnvironment.getApplication();
	private Main mMain;
	private TimeShaft mTimeShaft;
	private ListView mList;

	/** Main on the timeline tab, with its first load done. */
	private void startMain(long millis) throws Exception {
		mMain = mHost.start(new Intent(mApp, Main.class));
		mHost.run(millis);
		mTimeShaft = (TimeShaft) Main.mTabs.get("timeline").fragment;
		mList = Api.timeline();
	}

	/** The post shown in the row of position (after the banner). */
	private Dashboard row(int position) {
		return (Dashboard) mList.getAdapter().getItem(1 + position);
	}

	/** The long-press (fly-over) dialog of the newest post, and a tap on its button with this label. */
	private void onNewest(int label) {
		mTimeShaft.onOpeData(row(0));
		Api.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mApp.getString(label));
	}

	@Test
	public void friendsPostsLoadRefreshPageAndDialog() throws Exception {
		UserFull me = mHost.signIn("tl12me");
		UserFull friend = mHost.newUser("tl12fr");
		Api.follow(me, friend);
		for (int i = 1; i <= 20; i++)
			Api.post(friend, "post " + i);
		startMain(100);
		// 一页 18 条，最新的在上（列表头是“其他网络的好友”横幅）
		Api.eventually(mHost, () -> assertEquals(1 + 18, mList.getAdapter().getCount()));
		assertEquals("post 20", row(0).source_content);
		assertEquals(1, Api.texts(mMain.getWindow().getDecorView(), "post 20").size());

		final long newest = Api.post(friend, "post 21");
		Api.pull((View) mList.getParent(), true);
		Api.eventually(mHost, () -> assertEquals(1 + 19, mList.getAdapter().getCount()));
		assertEquals("post 21", row(0).source_content);

		mList.setSelection(mList.getAdapter().getCount() - 1);
		mHost.run(300);
		Api.pull((View) mList.getParent(), false);
		Api.eventually(mHost, () -> assertEquals(1 + 21, mList.getAdapter().getCount()));
		assertEquals("post 1", row(20).source_content);

		// 飞鸽对话框（DoveDialog）：拾取、回复、再揭、分享
		onNewest(R.string.title_singledove_pin);
		Api.eventually(mHost, () -> assertEquals(12, ((Number) ApiServer.start().comments(newest).get(0).get("status")).intValue()));
		onNewest(R.string.btn_reply);
		Api.send(Api.shown(mMain, OperateDoveActionFrag.class), "well said");
		Api.eventually(mHost, () -> assertEquals("well said", ApiServer.start().comments(newest).get(0).get("content").toString().trim()));
		onNewest(R.string.title_singledove_redove);
		Api.send(Api.shown(mMain, OperateDoveActionFrag.class), "passing it on");
		Api.eventually(mHost, () -> assertEquals("passing it on", ApiServer.start().posts(me.long_no).get(0).get("dashboard_content")));
		Dialog dove = ShadowDialog.getLatestDialog();
		onNewest(R.string.title_singledove_share);
		assertNotSame(dove, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A row handed on to a repost of a repost whose middle post says nothing shows no quote of the row before. */
	@Test
	public void repostRowReused() throws Exception {
		UserFull me = mHost.signIn("tl15rme");
		UserFull a = mHost.newUser("tl15ra"), b = mHost.newUser("tl15rb");
		Api.follow(me, b);
		long src = Api.post(a, "the source");
		for (String middle : new String[] { "a says", "" }) {
			long mid = Api.call(a, "post/reblog/save", "dashboard_id", src, "reblog_content", middle).getAsJsonObject("dashboard")
					.get("dashboard_id").getAsLong();
			Api.call(b, "post/reblog/save", "dashboard_id", mid, "reblog_content", "b says");
		}
		startMain(100);
		Api.eventually(mHost, () -> assertEquals(1 + 2, mList.getAdapter().getCount()));
		View said = mList.getAdapter().getView(2, null, mList);
		assertEquals("a says", ((TextView) said.findViewById(R.id.second_redove_content)).getText().toString());
		View silent = mList.getAdapter().getView(1, said, mList);
		assertEquals(View.GONE, silent.findViewById(R.id.second_redove_content).getVisibility());
	}

	@Test
	public void filterByMonth() throws Exception {
		mHost.signIn("tl13me");
		UserFull me = mHost.signIn("tl13me2");
		Calendar then = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int year = then.get(Calendar.YEAR);
		then.set(year - 1, Calendar.JANUARY, 15, 12, 0);
		ApiServer.start().setPostTime(Api.post(me, "last year"), then.getTimeInMillis());
		Api.post(me, "this month");
		startMain(100);
		// 服务器给的年份
		Api.eventually(mHost, () -> assertEquals((year - 1) + "  " + year,
				((TextView) mTimeShaft.getView().findViewById(R.id.timeFileterTextView)).getText().toString()));
		Api.eventually(mHost, () -> assertEquals(1 + 2, mList.getAdapter().getCount()));

		mTimeShaft.getView().findViewById(R.id.timeline).performClick();
		Dialog slider = mMain.mTimelineFilterDialog;
		assertTrue(slider.isShowing());
		List<ListView> columns = Api.lists(slider.getWindow().getDecorView());
		ListView months = columns.get(0), years = columns.get(1);
		assertEquals(2, years.getAdapter().getCount());
		years.performItemClick(null, 0, 0);
		months.performItemClick(null, Calendar.JANUARY, Calendar.JANUARY);
		slider.findViewById(R.id.dateSliderOkButton).performClick();
		Api.eventually(mHost, () -> assertEquals(1 + 1, mList.getAdapter().getCount()));
		assertEquals("last year", row(0).source_content);
		assertTrue(mTimeShaft.getView().findViewById(R.id.time_filter).isShown());

		mTimeShaft.getView().findViewById(R.id.close_timefilter).performClick();
		Api.eventually(mHost, () -> assertEquals(1 + 2, mList.getAdapter().getCount()));
	}

	@Test
	public void friendsFromOtherNetworksBanner() throws Exception {
		UserFull me = mHost.signIn("tl14me");
		Api.call(null, "user/register", "auth_type", 20, "auth_key", "13800000014", "name", "tl14fr", "password", "secret1",
				"account_type", 0, "gender", 1);
		// 我的通讯录里有这个号码（通讯录搜索上传过）
		Api.call(me, "user/contacts", "phones", "13800000014");
		startMain(5000);
		View banner = mTimeShaft.getView().findViewById(R.id.relation_people);
		Api.eventually(mHost, () -> assertTrue(banner.isShown()));
		assertEquals(mApp.getString(R.string.last_more_string, 1),
				((TextView) banner.findViewById(R.id.relation_text)).getText().toString());

		banner.performClick();
		ThirdRegisterUserActivity joined = (ThirdRegisterUserActivity) mHost.run(100);
		ListView list = Api.list(joined.getWindow().getDecorView(), R.id.third_register_pull_refresh_list);
		Api.eventually(mHost, () -> assertEquals("tl14fr", ((relationUser) list.getAdapter().getItem(0)).user.name));
	}
}
