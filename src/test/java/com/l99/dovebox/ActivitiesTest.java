package com.l99.dovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.l99.android.activities.wxapi.WXEntryActivity;
import com.l99.android.activities.wxapi.WXFriendsActivity;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.client.ErrorResponse;
import com.l99.dovebox.base.activity.EditImageActivity;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.activity.SelectAt;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.util.L99Helper;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.activity.MembersActivity;
import com.l99.dovebox.business.chat.activity.OrgListActivity;
import com.l99.dovebox.business.chat.activity.RecentContactsActivity;
import com.l99.dovebox.business.chat.activity.VideoCapture;
import com.l99.dovebox.business.chat.activity.ZoomPicActivity;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.dovebox.business.friends.activity.BlacklistActivity;
import com.l99.dovebox.business.friends.activity.CurrentActivityFriend;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.business.friends.activity.FriendRequests;
import com.l99.dovebox.business.friends.activity.ThirdPartyActivity;
import com.l99.dovebox.business.friends.activity.ThirdRegisterUserActivity;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.login.activity.LoginPartner;
import com.l99.dovebox.business.post.activity.EditDoveAction;
import com.l99.dovebox.business.post.activity.PublishDetailInfo;
import com.l99.dovebox.business.post.activity.selectphoto.PhotosDetail;
import com.l99.dovebox.business.post.activity.selectphoto.SelectPhotosDir;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.business.userinfo.AboutDoveboxActivity2;
import com.l99.dovebox.business.userinfo.activity.About;
import com.l99.dovebox.business.userinfo.activity.BindWeiboActivity;
import com.l99.dovebox.business.userinfo.activity.NotificationActivity;
import com.l99.dovebox.business.userinfo.activity.Search;
import com.l99.dovebox.business.userinfo.activity.SearchActivity;
import com.l99.dovebox.business.userinfo.activity.SearchActivity2;
import com.l99.dovebox.business.userinfo.activity.SearchContactActivity2;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.widget.EditTextWrapper;
import com.l99.wwere.httpclient.WwereClient;

/**
 * Every activity of the manifest is created (and its first loads from the stand-in server run) with the extras its
 * callers give it, as a guest, as a logged-in user, and with a post and its place.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private Host mHost;

	@Before
	public void setUp() {
		mHost = new Host();
	}

	/** The launcher (from a chat or follower notification, from WeChat), login, partner login and register. */
	@Test
	public void guestScreens() throws Exception {
		open(WelcomActivity.class);
		open(WelcomActivity.class, "from", "notification", "type", 91, "follow", 1);
		open(WelcomActivity.class, "weixin", "weixin", "dashboardId", "1");
		mHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("lifangwang://open?dashboardid=1"), mApp,
				WXFriendsActivity.class));
		open(WXEntryActivity.class);
		open(Main.class);
		open(Login.class);
		open(LoginPartner.class, "com.l99.wwere.activity.thirdpartyloginactivity.logintype", 2);
		open(RegisterFatherActivity.class, "key_registerfather", 0);
	}

	/** The screens of the "me" and friends menus, chat, search and posting, after a real login. */
	@Test
	public void loggedInScreens() throws Exception {
		UserFull me = login();
		open(Main.class);
		open(WelcomActivity.class, "from", "notification", "type", 92);
		open(AboutDoveboxActivity2.class, "myinfo", 1);
		open(AboutDoveboxActivity2.class, "myinfo", 2);
		open(NotificationActivity.class);
		open(BindWeiboActivity.class, "panduan", false);
		open(Setting.class);
		open(About.class);
		open(BlacklistActivity.class);
		open(UserDomain.class, "user", me);
		open(Follow.class, "user", me, "follow", 1);
		open(Follow.class, "follower_num", 0, "follow", 0, "friend_key", 2, "user", me);
		open(FriendRequests.class);
		open(ThirdRegisterUserActivity.class);
		open(CurrentActivityFriend.class);
		open(FriendListActivity.class);
		open(FriendListActivity.class, "card_pick", 4);
		open(ThirdPartyActivity.class, "activity_type", 2);
		open(SearchContactActivity2.class, "weibotype", 0);
		open(SearchContactActivity2.class, "weibotype", 1);
		open(SearchActivity.class);
		open(SearchActivity2.class);
		open(RecentContactsActivity.class);
		NYXUser helper = new NYXUser();
		helper.long_no = L99Helper.longNO;
		helper.account_id = L99Helper.accountId;
		helper.name = L99Helper.getName(mApp);
		helper.photo_path = L99Helper.photoPath;
		helper.friend_status = 1;
		open(ChattingActivity.class, "feedback", true, "account_id", helper.account_id, "nyx_account", helper);
		open(MembersActivity.class, "long_no", helper.long_no);
		open(VideoCapture.class);
		open(com.l99.dovebox.business.chat.map.absmap.IMMapActivity.class);
		open(SelectAt.class);
		open(com.l99.dovebox.business.post.map.absmap.MapVillages.class, "key_select", 0);
		File image = image();
		ArrayList<String> photos = new ArrayList<String>(Arrays.asList(image.getPath()));
		open(SelectPhotosDir.class, "LocalPhoto", photos);
		open(PhotosDetail.class, "bucket_display_name", image.getParentFile().getName(), "LocalPhoto", photos);
		open(EditImageActivity.class, EditImageActivity.KEY_IMAGE, image.getPath());
		open(PhotoesViewer.class, "photoes", photos, "position", 0, "operate", 0, "key_show_indicator", false);
		// Orphans (no caller in the app): the group list and group search, publish details, the old picture viewer, Google maps
		open(OrgListActivity.class);
		open(Search.class, "muc", true);
		open(PublishDetailInfo.class);
		open(ZoomPicActivity.class, "chat_message_img_path", image.getPath());
		open(com.l99.dovebox.business.post.map.googlemap.MapVillages.class, "key_select", 0);
	}

	/** A post with a place: its detail, edit, the place on both maps, its author's space; a chat location. */
	@Test
	public void postScreens() throws Exception {
		UserFull me = login();
		Activity main = open(Main.class);
		com.l99.wwere.data.Response villages = call(main, 0);
		Response posted = call(main, 307, "text_content", "hello", "permission_type", 40,
				"local_id", villages.villages.get(0).getId());
		long id = posted.data.dashboard.dashboard_id;
		Response post = call(main, 202, "dashboard_id", id);
		assertNotNull(post.data.village);
		open(Main.class, "baidu", true, "dashboard_id", id);
		open(DashboardContent.class, "dashboard_id", id, "dashboard_type", 0, "dashboard_data", 0L);
		open(EditDoveAction.class, "dashboard", post.data.dashboard, "dashboard_type", (long) post.data.dashboard.dashboard_type,
				"dashboard_data", post.data.dashboard.dashboard_data);
		open(UserDomain.class, "user", post.data.dashboard.account);
		open(UserDomain.class, "long_no", me.long_no);
		open(com.l99.dovebox.business.post.map.absmap.VillageLocation.class, "village_location", "key_village",
				"key_village", post.data.village);
		open(com.l99.dovebox.business.post.map.googlemap.VillageLocation.class, "village_location", "key_village",
				"key_village", post.data.village);
		Response info = call(main, 5, "target_id", me.account_id);
		open(com.l99.dovebox.business.post.map.absmap.VillageLocation.class, "village_location", "check_local",
				"key_village", info.data.check_local);
		LocationInfo location = new LocationInfo(40.0027, 116.4703, "望京", "北京", "望京");
		open(com.l99.dovebox.business.chat.map.absmap.IMMapActivity.class, "location_mode", 1,
				"chat_message_location", location);
		open(com.l99.dovebox.business.chat.map.googlemap.IMMapActivity.class, "location_mode", 1,
				"chat_message_location", location);
	}

	/** Registers an account (D1) and logs in with it on the Login screen, as a user does. */
	private UserFull login() throws Exception {
		Login login = (Login) open(Login.class);
		String email = "u" + System.nanoTime() + "@mail.example";
		call(login, 1, "auth_type", 10, "auth_key", email, "name", "tester", "password", "secret1", "account_type", 0,
				"gender", 1);
		((EditTextWrapper) login.findViewById(R.id.username_login)).unwrap().setText(email);
		((EditTextWrapper) login.findViewById(R.id.password_login)).unwrap().setText("secret1");
		login.findViewById(R.id.login).performClick();
		for (long end = System.currentTimeMillis() + 15000; DoveboxApp.getInstance().getUser_2() == null
				&& System.currentTimeMillis() < end;)
			mHost.run(100);
		UserFull me = DoveboxApp.getInstance().getUser_2();
		assertEquals(email, me.email);
		return me;
	}

	/** Creates the activity with the given extras (name, value, ...) and runs the looper a while. */
	private Activity open(Class<? extends Activity> cls, Object... extras) throws Exception {
		Intent intent = new Intent(mApp, cls);
		if (extras.length > 0) {
			Bundle bundle = new Bundle();
			for (int i = 0; i < extras.length; i += 2) {
				String key = (String) extras[i];
				Object value = extras[i + 1];
				if (value instanceof Integer) {
					bundle.putInt(key, (Integer) value);
				} else if (value instanceof ArrayList) {
					bundle.putStringArrayList(key, (ArrayList<String>) value);
				} else if (value instanceof Parcelable) {
					bundle.putParcelable(key, (Parcelable) value);
				} else {
					bundle.putSerializable(key, (Serializable) value);
				}
			}
			intent.putExtras(bundle);
		}
		Activity activity = mHost.start(intent);
		mHost.run(300);
		return activity;
	}

	/** Sends one API call as the app does (api 0: the Wwere villages near the stored place) and waits for the answer. */
	@SuppressWarnings("unchecked")
	private <T> T call(Activity activity, int api, Object... params) throws Exception {
		final Object[] answer = new Object[1];
		ApiResponseHandler<ErrorResponse> handler = new ApiResponseHandler<ErrorResponse>() {
			@Override
			public void onResult(int api, byte state, ErrorResponse resp) {
				answer[0] = resp;
			}
		};
		List<ApiParam<?>> list = new ArrayList<ApiParam<?>>();
		for (int i = 0; i < params.length; i += 2) {
			list.add(new ApiParam<Object>((String) params[i], params[i + 1]));
		}
		if (api == 0) {
			WwereClient.requestSync(activity, 1, handler, null);
		} else {
			DoveboxClient.requestSync(activity, null, api, handler, list);
		}
		for (long end = System.currentTimeMillis() + 15000; answer[0] == null && System.currentTimeMillis() < end;) {
			mHost.run(50);
		}
		return (T) answer[0];
	}

	/** A photo in the camera folder, as the gallery holds one. */
	private File image() throws Exception {
		File file = new File(mApp.getExternalFilesDir(null), "DCIM/photo.jpg");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
