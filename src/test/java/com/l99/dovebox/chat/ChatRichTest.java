package com.l99.dovebox.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.activity.RecentContactsActivity;
import com.l99.dovebox.business.chat.beans.AudioRecorder;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.map.absmap.IMMapActivity;
import com.l99.dovebox.business.chat.utils.RecordUtils;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.media.Steps;
import com.l99.nyx.data.dto.Content;
import com.l99.map.LatLng;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.stay.pull.lib.PullToRefreshListView;

/** Job 47 (rich messages), job 46's forward, job 45's floating button and the 511/512 errors of job 44. */
@RunWith(RobolectricTestRunner.class)
public class ChatRichTest extends ChatBase {

	private static final String FILE = "http://nyx.l99.com/protocols/message#file";
	private PacketCollector got;

	/** a and b, friends; the chat screen with b open on a device with an SD card; b collects what a sends. */
	private ChattingActivity open(String nameA, String nameB) throws Exception {
		pair(nameA, nameB);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		got = friend.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ChattingActivity chat = host.start(chatIntent(b));
		host.run(100);
		return chat;
	}

	/** b sends back what the next message it got holds; returns it as a's chat shows it once its file (if any) came down. */
	private ChatMessage echo(ChattingActivity chat) throws Exception {
		Message in = next(got), m = new Message(a.long_no + "@im.example", Message.Type.chat);
		m.setBody(in.getBody());
		// the custom element as the app sends it: Smack gives it back without its namespace
		final String custom = in.getExtension("custom", FILE).toXML().replace("<custom ", "<custom xmlns=\"" + FILE + "\" ");
		m.addExtension(new PacketExtension() {
			public String getElementName() {
				return "custom";
			}

			public String getNamespace() {
				return FILE;
			}

			public String toXML() {
				return custom;
			}
		});
		friend.sendPacket(m);
		ListView list = (ListView) chat.findViewById(R.id.chatting_list);
		int n = chat.mAdapter.getCount();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			host.run(100);
			if (chat.mAdapter.getCount() > n) {
				row(list, n);
				ChatMessage shown = chat.mAdapter.getItem(n);
				if (shown.getMsgMode() > 104 || shown.getLocalPath() != null && new File(shown.getLocalPath()).exists())
					return shown;
			}
		}
		throw new AssertionError("nothing came back");
	}

	/** A private field the test needs: the recorder's file, the map's geocoder. */
	private static Object field(Object o, Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Voice: held to talk and recorded, sent up to the file server; b gets it, sends it back, it comes down and plays. */
	@Test
	public void voiceMessage() throws Exception {
		ChattingActivity chat = open("a47v", "b47v");
		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
		chat.findViewById(R.id.button_mode).performClick();
		View talk = chat.findViewById(R.id.button_hold_to_talk);
		// pressed and released 150 px below the button's top: no move, so the clip is sent
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 150, 0));
		// the device's microphone: the recorder's shadow writes nothing, so the sound goes into the file it was given
		File voice = new File(((AudioRecorder) field(null, RecordUtils.class, "audioRecorder")).getPath());
		byte[] sound = "4 s of sound".getBytes();
		Files.write(voice.toPath(), sound);
		Thread.sleep(3500);
		host.run(300);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 150, 0));
		host.run(300);
		row((ListView) chat.findViewById(R.id.chatting_list), 0);

		ChatMessage back = echo(chat);
		assertEquals(102, back.getMsgMode());
		assertTrue(back.getDuration() >= 3000);
		assertArrayEquals(sound, Files.readAllBytes(new File(back.getLocalPath()).toPath()));
		row((ListView) chat.findViewById(R.id.chatting_list), 1).findViewById(R.id.mutlti_indicate).performClick();
		host.run(200);
		assertTrue(played.contains(DataSource.toDataSource(back.getLocalPath())));
	}

	/** Image: a photo from the camera, through the editor, up by NYX 100; b gets its URL, sends it back, it comes down. */
	@Test
	public void imageMessage() throws Exception {
		ChattingActivity chat = open("a47i", "b47i");
		chat.findViewById(R.id.button_add_img).performClick();
		click(0);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		File shot = new File(Steps.takePicture(camera));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		Activity edit = host.run(1000);
		edit.findViewById(R.id.button_confirm).performClick();
		shadowOf(chat).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		host.run(300);
		row((ListView) chat.findViewById(R.id.chatting_list), 0);

		ChatMessage back = echo(chat);
		assertEquals(104, back.getMsgMode());
		assertTrue(back.getMultiUrl().startsWith("nyx/"));
		assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(new File(back.getLocalPath()).toPath()));
	}

	/** Video: a short clip picked from the device's videos (the thumbnail a frame of it), up by NYX 100 with it; b gets its URL, sends it back, it comes down. */
	@Test
	public void videoMessage() throws Exception {
		ChattingActivity chat = open("a47m", "b47m");
		// the clip on the device: its row in the media store, and what the media framework reads of it (its frame at 2.5 s, the middle, is the thumbnail)
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
		clip.getParentFile().mkdirs();
		byte[] bytes = "5 s of video".getBytes();
		Files.write(clip.toPath(), bytes);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, clip.getPath());
		row.put(MediaStore.Video.Media.DURATION, 5000);
		Uri video = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 2500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

		chat.findViewById(R.id.button_add_video).performClick();
		click(1);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(video));
		host.run(300);
		row((ListView) chat.findViewById(R.id.chatting_list), 0);

		ChatMessage back = echo(chat);
		assertEquals(103, back.getMsgMode());
		assertTrue(back.getMultiUrl().startsWith("nyx/") && back.getVideoThumbnail().startsWith("nyx/"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(back.getLocalPath()).toPath()));
	}

	/** Contact card (picked in the friend list, 4), location (picked on the map, 5) and a shared post: b gets each and sends it back. */
	@Test
	public void cardLocationAndShare() throws Exception {
		ChattingActivity chat = open("a47c", "b47c");
		chat.findViewById(R.id.button_add_contact_card).performClick();
		FriendListActivity pick = (FriendListActivity) host.run(2000);
		ListView friends = ((PullToRefreshListView) pick.findViewById(R.id.lv_friendlist_contactrefresh)).getRefreshableView();
		friends.performItemClick(null, 0, 0);
		shadowOf(chat).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("b47c", echo(chat).getCardAccount().name);

		// the place: the last fix Main stored, named by the device's geocoder
		ConfigWrapper.put("l99.com.key_latlng", new Gson().toJson(new LatLng("40.01406", "116.46263")));
		ConfigWrapper.commit();
		chat.findViewById(R.id.button_add_location).performClick();
		IMMapActivity map = (IMMapActivity) host.run(500);
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("北京");
		place.setSubLocality("朝阳");
		place.setFeatureName("望京");
		Object coder = field(map, IMMapActivity.class, "mCoder");
		shadowOf((Geocoder) field(coder, coder.getClass(), "mGeocoder")).setFromLocation(Arrays.asList(place));
		// the user moves the map to the place (the first move, the map settling, is not looked up)
		AMap aMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		for (int zoom = 15; zoom <= 16; zoom++)
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
					.target(new com.amap.api.maps.model.LatLng(40.0027, 116.4703)).zoom(zoom).build()));
		host.run(500);
		map.findViewById(R.id.ok).performClick();
		shadowOf(chat).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		ChatMessage location = echo(chat);
		assertEquals("北京朝阳望京", location.getLocationInfo().toString());
		assertEquals(40.0027, location.getLocationInfo().getLatitude(), 1e-6);

		// a post shared to this chat (the friend list opens it with share_content)
		Content post = new Content();
		post.title = "a post";
		post.url = "http://www.site.example/?dashboardtype=10&dashboarddata=5";
		ChattingActivity share = host.start(chatIntent(b).putExtra("share_content", post));
		click(DialogInterface.BUTTON_POSITIVE);
		Content shared = echo(share).getContent();
		assertEquals("a post", shared.title);
		assertEquals(post.url, shared.url);

		// a shared link without a post's type and id opens outside the app
		post.url = "http://www.site.example/page";
		ChattingActivity link = host.start(chatIntent(b).putExtra("share_content", post));
		click(DialogInterface.BUTTON_POSITIVE);
		echo(link);
		row((ListView) link.findViewById(R.id.chatting_list), link.mAdapter.getCount() - 1).findViewById(R.id.share_content).performClick();
		assertEquals(post.url, shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** Job 46, forward: b's message, forwarded through the friend list (11) to friend c, reaches c. */
	@Test
	public void forwardMessage() throws Exception {
		ChattingActivity chat = open("a46f", "b46f");
		UserFull c = host.newUser("c46f");
		befriend(a, c);
		XMPPConnection third = online(c);
		PacketCollector toC = third.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		fromFriend("pass it on");
		host.run(1500);
		row((ListView) chat.findViewById(R.id.chatting_list), 0).findViewById(R.id.chatting_content_itv).performLongClick();
		click(2);
		FriendListActivity pick = (FriendListActivity) host.run(2000);
		ListView friends = ((PullToRefreshListView) pick.findViewById(R.id.lv_friendlist_contactrefresh)).getRefreshableView();
		for (int i = 0; i < friends.getCount() - 1; i++)
			if (((NYXUser) friends.getItemAtPosition(i)).name.equals("c46f"))
				friends.performItemClick(null, i, i);
		assertTrue(host.run(500) instanceof ChattingActivity);
		click(DialogInterface.BUTTON_POSITIVE);
		Message m = next(toC);
		third.disconnect();
		assertEquals("pass it on", m.getBody());
	}

	/** Job 45, the floating button: the first tap shows the guide, a tap on the guide closes it, the next tap opens the recent chats. */
	@Test
	public void floatingButton() throws Exception {
		pair("a45f", "b45f");
		host.start(new Intent(app, Main.class));
		host.run(1000);
		View fly = null, guide = null;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(R.id.id_fly_img) != null)
				fly = v;
			if (v.findViewById(R.id.id_left_guide) != null)
				guide = v;
		}
		fly.performClick();
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		// the screens the app started so far are left out: the tap's is the next one
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		fly.performClick();
		assertTrue(host.run(500) instanceof RecentContactsActivity);
	}

	/** Job 44's errors: to b, who blocked a, the server answers 511; to c, no friend, 512; the chat marks the message. */
	@Test
	public void blockedAndNotFriend() throws Exception {
		ChattingActivity chat = open("a44e", "b44e");
		post("/nyx-api/blacklist/manager", "request_id=" + a.account_id + "&block=1", b);
		send(chat, "still there?");
		host.run(1000);
		assertEquals(View.VISIBLE, row((ListView) chat.findViewById(R.id.chatting_list), 0).findViewById(R.id.tv_isblack).getVisibility());

		ChattingActivity stranger = host.start(chatIntent(host.newUser("c44e")));
		send(stranger, "hello?");
		host.run(1000);
		View sent = row((ListView) stranger.findViewById(R.id.chatting_list), 0);
		assertEquals(View.VISIBLE, sent.findViewById(R.id.noti_not_friend).getVisibility());
		assertEquals(View.GONE, sent.findViewById(R.id.tv_isblack).getVisibility());
	}
}
