package com.l99.dovebox.shell;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.userinfo.activity.NotificationActivity;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.media.Steps;
import com.l99.nyx.data.dto.NYXUser;
import com.stay.pull.lib.PullToRefreshListView;

/** Job 58: the notification list, 18 a page, and its dialog: open the post, reply, open the user. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void pagesAndDialog() throws Exception {
		Host host = new Host();
		UserFull me = host.signIn("notes_me"), fan = host.newUser("notes_fan");
		long id = Shell.post(me, "noted post");
		for (int i = 1; i <= 20; i++)
			Shell.call(fan, "dovebox/comment/send", "dashboard_id=" + id + "&comment_content=c" + i);
		NotificationActivity screen = host.start(new Intent(mApp, NotificationActivity.class));
		PullToRefreshListView pull = (PullToRefreshListView) ((ViewGroup) screen.findViewById(R.id.content_root)).getChildAt(1);
		final ListView rows = pull.getRefreshableView();
		Shell.until(host, () -> rows.getCount() > 0);
		assertEquals(18, rows.getCount());
		// the next page, pulled up at the end of the list
		rows.setSelection(17);
		host.run(200);
		Steps.pullUp(pull);
		Shell.until(host, () -> rows.getCount() > 18);
		assertEquals(20, rows.getCount());

		// the newest: the post, a reply to the comment, the commenter
		rows.setSelection(0);
		host.run(200);
		assertEquals(DashboardContent.class, tap(host, screen, rows, R.string.btn_view).getClass());
		assertEquals(id, host.mShown.getIntent().getLongExtra("dashboard_id", 0));
		host.mShown = screen;
		tap(host, screen, rows, R.string.btn_reply);
		((EditText) screen.findViewById(R.id.layout_operate_edit_et)).setText("thanks");
		screen.findViewById(R.id.layout_operate_title_confirm_tv).performClick();
		JSONArray fanNotes = new JSONArray();
		for (int i = 0; i < 50 && fanNotes.length() == 0; i++) {
			host.run(100);
			fanNotes = Shell.call(fan, "dovebox/notify/all", "nowpage=1&limit=18").getJSONObject("data").getJSONArray("notifys");
		}
		assertEquals("thanks", fanNotes.getJSONObject(0).getString("text").trim());
		assertEquals(UserDomain.class, tap(host, screen, rows, 0).getClass());
		assertEquals(fan.account_id, ((NYXUser) host.mShown.getIntent().getSerializableExtra("user")).account_id);
	}

	/** Taps the first row, then the dialog's button with this label (0: the avatar); returns the screen shown. */
	private static Activity tap(Host host, Activity screen, ListView rows, int label) throws Exception {
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.operate_dialog_background);
		View button = buttons.getChildAt(buttons.getChildCount() - 3);
		if (label != 0)
			button = (View) Host.find(buttons, screen.getString(label)).getParent();
		button.performClick();
		return host.run(500);
	}
}
