package com.l99.dovebox.timeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.activity.SelectAt;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.dashboard.activity.fragment.DashboardcontentFragment2;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.post.activity.EditDoveAction;
import com.l99.dovebox.business.post.activity.OperateDoveActionFrag;
import com.l99.dovebox.business.post.map.absmap.VillageLocation;
import com.l99.dovebox.business.userinfo.AboutDoveboxActivity2;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.standin.ApiServer;
import com.l99.support.SystemSupport;

/** Jobs 15-20: a post's screen (DashboardContent) and what is done on it. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

	private final Host mHost = new Host();
	private final Application mApp = RuntimeEnvironment.getApplication();

	/** Main with the timeline loaded; the row of position (after the banner) is returned. */
	private View timelineRow(final int position) throws Exception {
		mHost.start(new Intent(mApp, Main.class));
		ListView list = Api.timeline();
		Api.eventually(mHost, () -> assertNotNull(list.getChildAt(1 + position - list.getFirstVisiblePosition())));
		return list.getChildAt(1 + position - list.getFirstVisiblePosition());
	}

	/** The post's screen, loaded. */
	private DashboardContent open(long id) throws Exception {
		DashboardContent dc = mHost.start(new Intent(mApp, DashboardContent.class).putExtra("dashboard_id", id)
				.putExtra("dashboard_type", 0).putExtra("dashboard_data", 0L));
		loaded(dc);
		return dc;
	}

	/** Waits for the post on top and its author's relationship (N79). */
	private void loaded(final DashboardContent dc) throws Exception {
		Api.eventually(mHost, () -> assertNotNull(((DashboardcontentFragment2) dc.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame)).nyxUsers));
	}

	/** The view on top of the post's screen (DashboardcontentFragment2 puts its kept view in the frame itself). */
	private static View top(DashboardContent dc) {
		ViewGroup frame = (ViewGroup) dc.findViewById(R.id.content_frame);
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	/** The latest comment of this status on the post, as the stand-in keeps it; null if none. */
	private static Map<String, Object> comment(long post, int status) {
		for (Map<String, Object> c : ApiServer.start().comments(post))
			if (((Number) c.get("status")).intValue() == status)
				return c;
		return null;
	}

	private static long author(Map<String, Object> c) {
		return ((Number) ((Map<?, ?>) c.get("account")).get("long_no")).longValue();
	}

	/** The list position of the comment whose text starts with this one on the post's screen; -1 if none. */
	private static int commentAt(DashboardContent dc, String text) {
		ListView list = (ListView) top(dc).findViewById(R.id.dashboard_listview);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Comment && ((Comment) list.getAdapter().getItem(i)).content.startsWith(text))
				return i;
		return -1;
	}

	/** Taps the comment with this text in the post's list, once it is shown, and then the dialog's button with this label. */
	private void onComment(DashboardContent dc, String text, int label) throws Exception {
		Api.eventually(mHost, () -> assertTrue(commentAt(dc, text) > 0));
		((ListView) top(dc).findViewById(R.id.dashboard_listview)).performItemClick(null, commentAt(dc, text), 0);
		Api.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mApp.getString(label));
	}

	/** A picture picked from the album for the comment or reblog form, through the image editor. */
	private void pickPicture(DashboardContent dc, String name) throws Exception {
		top(dc).findViewById(R.id.layout_operate_post_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(dc).receiveResult(SystemSupport.getStartGalleryIntent(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(Api.png(name, 200, 150)))));
		mHost.run(500);
		mHost.mShown.findViewById(R.id.button_confirm).performClick();
		Api.back(mHost, dc);
		mHost.run(300);
	}

	/** The play button of the post's own video on its screen (the reblog part above it has one too). */
	private static View playOnScreen(DashboardContent dc) {
		return top(dc).findViewById(R.id.dashboard_photo_root).findViewById(R.id.btn_vedio_play);
	}

	private String started() {
		return shadowOf(mApp).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void openPostShowsCommentsAuthorAndSource() throws Exception {
		UserFull me = mHost.signIn("tl15me");
		UserFull author = mHost.newUser("tl15au");
		UserFull friend = mHost.newUser("tl15fr");
		long src = Api.post(author, "the original");
		Api.call(friend, "comment/send", "dashboard_id", src, "comment_content", "nice one");
		Api.call(friend, "post/reblog/save", "dashboard_id", src, "reblog_content", "look at this");
		Api.follow(me, friend);
		timelineRow(0).findViewById(R.id.timeline_right_item).performClick();
		mHost.run(100);
		DashboardContent dc = (DashboardContent) mHost.mShown;
		loaded(dc);
		// the post itself heads the list: tapping it opens no comment dialog
		((ListView) top(dc).findViewById(R.id.dashboard_listview)).performItemClick(null, 0, 0);
		assertEquals(1, Api.texts(top(dc), "look at this").size());
		assertEquals(1, Api.texts(top(dc), "the original").size());

		top(dc).findViewById(R.id.view_source_dashboard).performClick();
		loaded(dc);
		final DashboardcontentFragment2 source = (DashboardcontentFragment2) dc.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(src, source.dashboard_id);
		Api.eventually(mHost, () -> assertEquals(1, Api.texts(source.getView(), "nice one").size()));
		// 作者与我的关系（N79）：不相干，可加好友、关注
		assertEquals(0, source.nyxUsers.relationship);
		assertTrue(source.getView().findViewById(R.id.dashboard_add_friend).isShown());
	}

	@Test
	public void pinFromTimelineAndPostScreen() throws Exception {
		UserFull me = mHost.signIn("tl16me");
		UserFull friend = mHost.newUser("tl16fr");
		long onScreen = Api.post(friend, "pin me on my screen");
		long onTimeline = Api.post(friend, "pin me on the timeline");
		Api.follow(me, friend);
		timelineRow(0).findViewById(R.id.timeline_action_pin).performClick();
		Api.eventually(mHost, () -> assertEquals(me.long_no, author(comment(onTimeline, 12))));

		DashboardContent dc = open(onScreen);
		top(dc).findViewById(R.id.tabbar_pin).performClick();
		Api.eventually(mHost, () -> assertEquals(me.long_no, author(comment(onScreen, 12))));
		assertEquals(mApp.getString(R.string.title_singledove_pined), ((TextView) top(dc).findViewById(R.id.text_pin)).getText().toString());
	}

	@Test
	public void commentWithMentionAndReplyWithPicture() throws Exception {
		UserFull me = mHost.signIn("tl17me");
		UserFull friend = mHost.newUser("tl17fr");
		UserFull other = mHost.newUser("tl17ot");
		long post = Api.post(friend, "talk to me");
		Api.follow(me, other);
		Api.call(friend, "comment/send", "dashboard_id", post, "comment_content", "first!");
		DashboardContent dc = open(post);

		top(dc).findViewById(R.id.tabbar_reply).performClick();
		top(dc).findViewById(R.id.layout_operate_post_at).performClick();
		mHost.run(100);
		SelectAt at = (SelectAt) mHost.mShown;
		ListView candidates = Api.list(at.getWindow().getDecorView(), R.id.user_list_refresh);
		// 一位候选人（列表尾是页脚）
		Api.eventually(mHost, () -> assertEquals(1 + 1, candidates.getAdapter().getCount()));
		candidates.performItemClick(null, 0, 0);
		at.findViewById(R.id.confirm).performClick();
		Api.back(mHost, dc);
		Api.send(top(dc), "hello");
		// 发出的评论出现在列表里
		Api.eventually(mHost, () -> assertTrue(commentAt(dc, "hello") > 0));
		Map<String, Object> c = comment(post, 0);
		assertEquals(me.long_no, author(c));
		assertTrue(((String) c.get("content")).contains("@tl17ot"));
		assertEquals(other.long_no, ((Number) ((List<Map<?, ?>>) c.get("meta")).get(0).get("longNO")).longValue());

		onComment(dc, "first!", R.string.btn_reply);
		pickPicture(dc, "tl17pic");
		Api.send(top(dc), "see this");
		Api.eventually(mHost, () -> assertTrue(commentAt(dc, "see this") > 0));
		Map<String, Object> reply = comment(post, 1);
		assertEquals("see this", reply.get("content").toString().trim());
		assertEquals("first!", reply.get("cited_content"));
		assertNotNull(reply.get("image"));
	}

	@Test
	public void emptyCommentIsNotSent() throws Exception {
		mHost.signIn("tl17em");
		long post = Api.post(mHost.newUser("tl17ef"), "say something");
		DashboardContent dc = open(post);
		top(dc).findViewById(R.id.tabbar_reply).performClick();
		Api.send(top(dc), "");
		mHost.run(500);
		assertEquals(mApp.getString(R.string.alert_content_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(ApiServer.start().comments(post).isEmpty());
		assertTrue(dc.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OperateDoveActionFrag);
	}

	@Test
	public void redoveWithAndWithoutPicture() throws Exception {
		UserFull me = mHost.signIn("tl18me");
		UserFull friend = mHost.newUser("tl18fr");
		long post = Api.post(friend, "share me");
		Api.follow(me, friend);
		timelineRow(0).findViewById(R.id.timeline_action_redove).performClick();
		Api.send(Api.shown((Main) mHost.mShown, OperateDoveActionFrag.class), "my take");
		Api.eventually(mHost, () -> assertEquals(1, ApiServer.start().posts(me.long_no).size()));
		Map<String, Object> reblog = ApiServer.start().posts(me.long_no).get(0);
		assertEquals("my take", reblog.get("dashboard_content"));
		assertEquals(post, ((Number) reblog.get("source_dashboard")).longValue());

		DashboardContent dc = open(post);
		top(dc).findViewById(R.id.tabbar_redove).performClick();
		pickPicture(dc, "tl18pic");
		Api.send(top(dc), "");
		Api.eventually(mHost, () -> assertEquals(2, ApiServer.start().posts(me.long_no).size()));
		reblog = ApiServer.start().posts(me.long_no).get(0);
		assertEquals(post, ((Number) reblog.get("source_dashboard")).longValue());
		assertNotNull(reblog.get("dashboard_image"));
	}

	@Test
	public void editAndDeleteOwnPostsAndComment() throws Exception {
		UserFull me = mHost.signIn("tl19me");
		UserFull friend = mHost.newUser("tl19fr");
		long text = Api.post(me, "typo heer");
		long photo = Api.photos(me, "one picture", 1);
		long set = Api.photos(me, "two pictures", 2);
		long theirs = Api.post(friend, "theirs");
		long reblog = Api.call(me, "post/reblog/save", "dashboard_id", theirs).getAsJsonObject("dashboard").get("dashboard_id").getAsLong();
		Api.call(me, "comment/send", "dashboard_id", theirs, "comment_content", "oops");

		DashboardContent screen = open(text);
		top(screen).findViewById(R.id.edit).performClick();
		EditDoveAction edit = (EditDoveAction) mHost.run(300);
		((EditText) edit.findViewById(R.id.layout_edit_dove_action_edit_et)).setText("typo here");
		edit.findViewById(R.id.layout_edit_dove_action_bottom_ll).performClick();
		edit.findViewById(R.id.layout_edit_dove_action_title_bar_save_tv).performClick();
		Api.eventually(mHost, () -> assertEquals("typo here", ApiServer.start().posts(me.long_no).get(3).get("text_content")));
		Map<String, Object> edited = ApiServer.start().posts(me.long_no).get(3);
		assertEquals(20, ((Number) edited.get("permission_type")).intValue());
		Api.eventually(mHost, () -> assertEquals(1, Api.texts(top(screen), "typo here").size()));

		for (long id : new long[] { text, photo, set, reblog }) {
			DashboardContent dc = open(id);
			top(dc).findViewById(R.id.delete2).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Api.eventually(mHost, () -> assertTrue(dc.isFinishing()));
		}
		assertTrue(ApiServer.start().posts(me.long_no).isEmpty());

		onComment(open(theirs), "oops", R.string.btn_delete);
		Api.eventually(mHost, () -> assertNull(comment(theirs, 0)));
	}

	/** The player started, once the app's worker thread has asked for it (at most 5 s). */
	private Intent played() throws Exception {
		Intent next = null;
		for (int i = 0; i < 100 && (next = shadowOf(mApp).getNextStartedActivity()) == null; i++)
			Thread.sleep(50);
		return next;
	}

	/** Job 28: a video post's play button asks the grabber for its file and plays it; its owner deletes it. */
	@Test
	public void playAndDeleteAVideoPost() throws Exception {
		UserFull me = mHost.signIn("tl28me");
		File clip = new File(mApp.getCacheDir(), "clip.mp4");
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		long video = Api.video(me, "http://videos.example/watch?v=28", clip.getPath());
		// the friends timeline asks for text and photo posts only (d_t); "my posts" shows a video in the same rows
		AboutDoveboxActivity2 mine = mHost.start(new Intent(mApp, AboutDoveboxActivity2.class).putExtra("myinfo", 1));
		Api.eventually(mHost, () -> assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_vedio_play).getVisibility()));
		mine.findViewById(R.id.btn_vedio_play).performClick();
		Intent play = played();
		assertEquals(List.of(Intent.ACTION_VIEW, "video/*"), List.of(play.getAction(), play.getType()));
		String file = (String) ApiServer.start().posts(me.long_no).get(0).get("video_file");
		assertEquals("http://" + System.getProperty("l99.server") + "/files/" + file, play.getDataString());
		try (InputStream in = new URL(play.getDataString()).openStream()) {
			assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
		}

		DashboardContent dc = open(video);
		Api.eventually(mHost, () -> assertEquals(View.VISIBLE, playOnScreen(dc).getVisibility()));
		playOnScreen(dc).performClick();
		assertEquals(play.getDataString(), played().getDataString());
		top(dc).findViewById(R.id.delete2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Api.eventually(mHost, () -> assertTrue(dc.isFinishing()));
		assertTrue(ApiServer.start().posts(me.long_no).isEmpty());
	}

	@Test
	public void actOnTheAuthor() throws Exception {
		UserFull me = mHost.signIn("tl20me");
		UserFull author = mHost.newUser("tl20au");
		long post = Api.call(author, "post/text/save", "text_content", "here I am", "local_id", Api.village())
				.getAsJsonObject("dashboard").get("dashboard_id").getAsLong();
		DashboardContent dc = open(post);
		View v = top(dc);
		// 自己还是默认头像：加好友、关注都不发（应用自己拦下）
		v.findViewById(R.id.dashboard_add_friend).performClick();
		assertEquals(mApp.getString(R.string.friend_request_fail), ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.dashboard_add_attention).performClick();
		assertEquals(mApp.getString(R.string.follow_request_fail), ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.dashboard_add_chatting).performClick();
		assertEquals(mApp.getString(R.string.yours_not_friend), ShadowToast.getTextOfLatestToast());

		// 有了自己的头像
		UserFull self = DoveboxApp.getInstance().getUser_2();
		self.photo_path = Api.avatar(me);
		DoveboxApp.getInstance().setUser(self);
		v.findViewById(R.id.dashboard_add_attention).performClick();
		v.findViewById(R.id.dashboard_add_friend).performClick();
		Api.eventually(mHost, () -> assertEquals(me.long_no, Api.nyx(author, "friend/requests").getAsJsonArray("users").get(0)
				.getAsJsonObject().get("long_no").getAsLong()));
		assertEquals(1, Api.call(author, "relationship/followers").get("number").getAsInt());

		Api.nyx(author, "friend/handle", "target_id", me.account_id, "request_id", author.account_id, "agree", 1);
		dc = open(post);
		top(dc).findViewById(R.id.dashboard_add_chatting).performClick();
		assertEquals(ChattingActivity.class.getName(), started());
		top(dc).findViewById(R.id.dashboard_village).performClick();
		assertEquals(VillageLocation.class.getName(), started());
		top(dc).findViewById(R.id.dashboard_customeview_head).performClick();
		assertEquals(UserDomain.class.getName(), started());
	}
}
