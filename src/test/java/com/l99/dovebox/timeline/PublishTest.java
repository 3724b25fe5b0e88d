package com.l99.dovebox.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.activity.SelectAt;
import com.l99.dovebox.business.post.activity.fragment.PublishFrag;
import com.l99.dovebox.business.post.activity.selectphoto.SelectPhotosDir;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.standin.ApiServer;
import com.l99.support.ConfigWrapper;
import com.l99.support.SystemSupport;

/** Jobs 21-23: composing a post (PublishFrag over Main), its background upload, and the @-mention picker. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	private final Host mHost = new Host();
	private final Application mApp = RuntimeEnvironment.getApplication();
	private Main mMain;

	private void startMain() throws Exception {
		mMain = mHost.start(new Intent(mApp, Main.class));
		mHost.run(1500);
	}

	/** The publish tab: the composer over the tab shown. */
	private View openComposer() throws Exception {
		((ViewGroup) mMain.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
		mHost.run(300);
		return Api.shown(mMain, PublishFrag.class);
	}

	/** The @ picker from the composer, with its candidates loaded. */
	private SelectAt openPicker(View composer) throws Exception {
		composer.findViewById(R.id.post_at).performClick();
		SelectAt at = (SelectAt) mHost.run(100);
		Api.eventually(mHost, () -> assertTrue(count(at) > 0));
		return at;
	}

	private static ListView candidates(SelectAt at) {
		return Api.list(at.getWindow().getDecorView(), R.id.user_list_refresh);
	}

	/** The candidate rows (the list ends with a footer). */
	private static int count(SelectAt at) {
		return candidates(at).getAdapter().getCount() - 1;
	}

	/** The nearest village, picked on the map screen (MapVillages, with the device's place); its name in the composer. */
	private String pickVillage(View composer) throws Exception {
		composer.findViewById(R.id.post_at_where).performClick();
		Activity map = mHost.run(100);
		ListView villages = (ListView) map.findViewById(R.id.village_list);
		Api.eventually(mHost, () -> assertTrue(villages.getAdapter().getCount() > 0));
		villages.performItemClick(null, 0, 0);
		map.findViewById(R.id.ok).performClick();
		Api.back(mHost, mMain);
		return text(composer, R.id.post_at_where);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void composePictureSetWithEverythingAndDraft() throws Exception {
		UserFull me = mHost.signIn("tl21me");
		UserFull friend = mHost.newUser("tl21fr");
		Api.follow(me, friend);
		// 设备给的位置（地点列表按它取附近的村庄）
		LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.01406);
		fix.setLongitude(116.46263);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		startMain();
		View composer = openComposer();
		((EditText) composer.findViewById(R.id.post_content)).setText("twelve pictures");

		composer.findViewById(R.id.post_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(mApp).getNextStartedActivity();
		assertEquals(SelectPhotosDir.class.getName(), album.getComponent().getClassName());
		ArrayList<String> pictures = new ArrayList<String>();
		for (int i = 0; i < 12; i++)
			pictures.add(Api.png("tl21pic" + i, 200, 150));
		shadowOf(mMain).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("LocalPhoto", pictures));
		// 12 张是上限
		composer.findViewById(R.id.post_photo).performClick();
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertEquals(mApp.getString(R.string.photo_max), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		composer.findViewById(R.id.post_permission).performClick();
		assertEquals(mApp.getString(R.string.title_permission_friends), text(composer, R.id.post_permission_tv));

		composer.findViewById(R.id.choce_type).performClick();
		PopupWindow types = shadowOf(mApp).getLatestPopupWindow();
		GridView grid = (GridView) types.getContentView().findViewById(R.id.layout_option_pop_grid);
		Api.eventually(mHost, () -> assertNotNull(grid.getAdapter()));
		grid.getAdapter().getView(1, null, grid).performClick();
		types.getContentView().findViewById(R.id.layout_option_pop_confirm).performClick();
		assertEquals("旅行", text(composer, R.id.choce_type));

		SelectAt at = openPicker(composer);
		candidates(at).performItemClick(null, 0, 0);
		at.findViewById(R.id.confirm).performClick();
		Api.back(mHost, mMain);

		String village = pickVillage(composer);

		// 离开再回来：草稿还在
		composer.findViewById(R.id.close).performClick();
		mHost.run(300);
		composer = openComposer();
		assertEquals("twelve pictures", text(composer, R.id.post_content));
		assertEquals(mApp.getString(R.string.title_permission_friends), text(composer, R.id.post_permission_tv));
		assertEquals("旅行", text(composer, R.id.choce_type));
		assertEquals(1, Api.texts(composer, "@tl21fr").size());
		assertEquals(12, ((AdapterView<?>) composer.findViewById(R.id.post_img_glideview)).getAdapter().getCount());

		// 草稿里没有地点，再选一次
		pickVillage(composer);
		composer.findViewById(R.id.publish).performClick();
		Api.eventually(mHost, () -> assertEquals(1, ApiServer.start().posts(me.long_no).size()));
		mHost.run(500);
		assertEquals(1, ApiServer.start().posts(me.long_no).size());
		Map<String, Object> post = ApiServer.start().posts(me.long_no).get(0);
		assertEquals("twelve pictures", post.get("array_content"));
		assertEquals(12, ((List<?>) post.get("photos")).size());
		assertEquals(20, ((Number) post.get("permission_type")).intValue());
		assertEquals(friend.long_no, ((Number) ((Map<?, ?>) ((List<?>) post.get("at_list")).get(0)).get("long_no")).longValue());
		long id = ((Number) post.get("dashboard_id")).longValue();
		assertEquals(Arrays.asList(2), ApiServer.start().mediaTypes(id));
		assertEquals(village, Api.call(me, "content/view", "dashboard_id", id).getAsJsonObject("village").get("name").getAsString());
		// 发出后草稿删掉
		assertNull(ConfigWrapper.get(PublishFrag.InfoDump.KEY, null));
	}

	@Test
	public void emptyPostIsNotQueued() throws Exception {
		mHost.signIn("tl21em");
		startMain();
		View composer = openComposer();
		composer.findViewById(R.id.publish).performClick();
		assertEquals(mApp.getString(R.string.alert_content_img_empty), ShadowToast.getTextOfLatestToast());
		assertNull(ConfigWrapper.get("com.l99.dovebox.app.PublisDumpList", null));
		assertTrue(composer.isShown());
	}

	@Test
	public void textPostUploadsInBackgroundAndFailedRowIsResent() throws Exception {
		UserFull me = mHost.signIn("tl22me");
		startMain();
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		View composer = openComposer();
		((EditText) composer.findViewById(R.id.post_content)).setText("through the air");
		// 没有网络
		DoveboxApp.mNetState = SystemSupport.DoveBoxNetState.UNKOWN;
		composer.findViewById(R.id.publish).performClick();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		ListView list = Api.timeline();
		Api.eventually(mHost, () -> assertEquals(View.VISIBLE,
				list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.sendFailedItem).getVisibility()));
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals(0, ((Dashboard) list.getAdapter().getItem(1)).dashboard_id);
		assertEquals(mApp.getString(R.string.timeshaft_send_failed), text(row, R.id.time));
		assertTrue(ApiServer.start().posts(me.long_no).isEmpty());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		DoveboxApp.mNetState = SystemSupport.DoveBoxNetState.WIFI;
		row.findViewById(R.id.reSendBtn).performClick();
		Api.eventually(mHost, () -> assertEquals(View.GONE, row.findViewById(R.id.sendFailedItem).getVisibility()));
		Map<String, Object> post = ApiServer.start().posts(me.long_no).get(0);
		assertEquals("through the air", post.get("text_content"));
		assertEquals(((Number) post.get("dashboard_id")).longValue(), ((Dashboard) list.getAdapter().getItem(1)).dashboard_id);
		assertEquals(1, ApiServer.start().posts(me.long_no).size());
	}

	@Test
	public void mentionPickerSearchesCachedCandidates() throws Exception {
		UserFull me = mHost.signIn("tl23me");
		for (String name : new String[] { "tl23anna", "tl23bob", "tl23carl" })
			Api.call(me, "relationship/follow", "target_ids", mHost.newUser(name).account_id);
		startMain();
		View composer = openComposer();
		SelectAt at = openPicker(composer);
		assertEquals(3, count(at));
		((EditText) at.findViewById(R.id.manual_search).findViewById(R.id.layout_edit_text)).setText("bob");
		Api.eventually(mHost, () -> assertEquals(1, count(at)));
		assertEquals("tl23bob", ((NYXUser) candidates(at).getAdapter().getItem(0)).name);
		candidates(at).performItemClick(null, 0, 0);
		at.findViewById(R.id.confirm).performClick();
		Api.back(mHost, mMain);
		assertEquals(1, Api.texts(composer, "@tl23bob").size());

		// 五分钟内再开：用 SQLite 里存的候选人，不再问服务器
		Api.call(me, "relationship/follow", "target_ids", mHost.newUser("tl23dave").account_id);
		assertEquals(3, count(openPicker(composer)));
	}
}
