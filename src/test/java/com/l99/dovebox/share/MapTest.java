package com.l99.dovebox.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.Host;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.map.absmap.IMMapActivity;
import com.l99.dovebox.business.post.map.absmap.MapVillages;
import com.l99.dovebox.business.post.map.absmap.VillageLocation;
import com.l99.dovebox.chat.ChatBase;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.map.LatLng;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;

/** Jobs 64 to 67: the maps, on the AMap stand-in over Robolectric's location manager and geocoder. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends ChatBase {

	private static final String KEY = "l99.com.key_latlng";

	/** Job 64: Main stores the device's first fix and then stops listening. */
	@Test
	public void mainLocatesOnce() throws Exception {
		Host host = new Host();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(true);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		String provider = manager.getBestProvider(new Criteria(), true);
		shadowOf(manager).simulateLocation(fix(provider, 39.9, 116.4));
		Steps.launch(host);
		Steps.until(host, () -> ConfigWrapper.get(KEY, null) != null);
		assertEquals("39.9", new Gson().fromJson(ConfigWrapper.get(KEY, null), LatLng.class).getLat());
		host.run(6000);
		shadowOf(manager).simulateLocation(fix(provider, 31.2, 121.5));
		host.run(500);
		assertEquals("39.9", new Gson().fromJson(ConfigWrapper.get(KEY, null), LatLng.class).getLat());
	}

	/** Job 65: the post being written gets a place picked from the villages near the stored point. */
	@Test
	public void pickAVillageForAPost() throws Exception {
		Host host = new Host();
		host.signIn("map_pick");
		Main main = Steps.launch(host);
		here(40.0254, 116.4532);
		((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
		host.run(1500);
		main.findViewById(R.id.post_at_where).performClick();
		MapVillages map = (MapVillages) host.run(500);
		final ListView list = (ListView) map.findViewById(R.id.village_list);
		Steps.until(host, () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// nearest first: the stored point is 来广营's
		assertEquals("来广营", ((IVillage) list.getAdapter().getItem(0)).getName());
		String picked = ((IVillage) list.getAdapter().getItem(2)).getName();
		list.performItemClick(null, 2, 2);
		assertNotNull(Host.find(map.findViewById(R.id.mapview), picked));
		map.findViewById(R.id.ok).performClick();
		assertTrue(map.isFinishing());
		shadowOf(main).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals(picked, ((TextView) main.findViewById(R.id.post_at_where)).getText().toString());
	}

	/** Job 66: a post's place opens on the map, centred on its marker, whose tap shows the name. */
	@Test
	public void showAPostsPlace() throws Exception {
		Host host = new Host();
		UserFull me = host.signIn("map_place");
		JsonObject post = Steps.post(me, "here I am", "&local_id=" + village("酒仙桥"));
		host.start(new Intent(RuntimeEnvironment.getApplication(), DashboardContent.class).putExtra("dashboard_id",
				post.get("dashboard_id").getAsLong()));
		host.run(1000);
		host.mShown.findViewById(R.id.dashboard_village).performClick();
		Activity place = host.run(500);
		assertEquals(VillageLocation.class, place.getClass());
		View map = place.findViewById(R.id.mapview);
		assertNull(Host.find(map, "酒仙桥"));
		// a tap on the map view stands for a tap on the marker at its centre
		((ViewGroup) map).getChildAt(0).performClick();
		assertNotNull(Host.find(map, "酒仙桥"));
	}

	/** Job 67: a chat location picked on the map (named by the geocoder) reaches the friend and opens in view mode. */
	@Test
	public void sendAndViewAChatLocation() throws Exception {
		pair("map_a", "map_b");
		// the map opened before any fix and left at once stops listening
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(true);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<IMMapActivity> early = Robolectric.buildActivity(IMMapActivity.class).setup();
		assertEquals(1, shadowOf(manager).getRequestLocationUpdateListeners().size());
		early.pause().stop().destroy();
		assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
		here(40.0027, 116.4703);
		PacketCollector got = friend.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		NYXUser to = new NYXUser();
		to.account_id = b.account_id;
		to.long_no = b.long_no;
		to.name = b.name;
		ChattingActivity chat = host.start(new Intent(app, ChattingActivity.class).putExtra("account_id", b.account_id)
				.putExtra("nyx_account", to));
		chat.findViewById(R.id.button_add_location).performClick();
		// the device's geocoder knows the stored point
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("北京市");
		address.setSubLocality("朝阳区");
		address.setFeatureName("望京");
		ActivityController<IMMapActivity> picking = Robolectric.buildActivity(IMMapActivity.class,
				shadowOf(app).getNextStartedActivity()).create();
		Object coder = field(picking.get(), "mCoder");
		shadowOf((Geocoder) field(coder, "mGeocoder")).setFromLocation(Arrays.asList(address));
		IMMapActivity pick = picking.start().postCreate(null).resume().visible().get();
		host.mShown = pick;
		host.run(500);
		assertEquals("北京市朝阳区望京", ((TextView) pick.findViewById(R.id.map_bubbleText)).getText().toString());
		pick.findViewById(R.id.ok).performClick();
		shadowOf(chat).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		host.mShown = chat;
		Message sent = null;
		for (int i = 0; i < 100 && sent == null; i++, host.run(100))
			sent = (Message) got.pollResult();
		assertEquals("[lxattach_location]", sent.getBody());
		assertTrue(sent.toXML(), sent.toXML().contains("北京市朝阳区望京") && sent.toXML().contains("40.0027"));

		// the location in the chat opens the map in view mode
		ListView rows = (ListView) chat.findViewById(R.id.chatting_list);
		View row = chat.mAdapter.getView(chat.mAdapter.getCount() - 1, null, rows);
		assertEquals("北京市朝阳区望京", ((TextView) row.findViewById(R.id.locationInfo)).getText().toString());
		row.findViewById(R.id.location).performClick();
		IMMapActivity view = (IMMapActivity) host.run(500);
		assertEquals(1, view.getIntent().getIntExtra("location_mode", 0));
		assertEquals("北京市朝阳区望京", ((TextView) view.findViewById(R.id.map_bubbleText)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.ok).getVisibility());
	}

	/** The stored position (as Main stores a fix). */
	private static void here(double lat, double lng) {
		ConfigWrapper.put(KEY, new Gson().toJson(new LatLng(String.valueOf(lat), String.valueOf(lng))));
		ConfigWrapper.commit();
	}

	private static long village(String name) throws Exception {
		for (com.google.gson.JsonElement v : com.google.gson.JsonParser.parseString(new String(new java.net.URL("http://"
				+ System.getProperty("l99.server") + "/API506/v2/nearby_village.json").openStream().readAllBytes(), "UTF-8"))
				.getAsJsonObject().getAsJsonArray("villages"))
			if (v.getAsJsonObject().get("name").getAsString().equals(name))
				return v.getAsJsonObject().get("local_id").getAsLong();
		throw new AssertionError(name);
	}

	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static Location fix(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return location;
	}
}
