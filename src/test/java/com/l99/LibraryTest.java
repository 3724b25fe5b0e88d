package com.l99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.xmlpull.v1.XmlPullParser;

import com.l99.dovebox.business.chat.config.DelayProvider;
import com.l99.encryption.Cipher;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.upgrade.Version;
import com.l99.upgrade.xmlparser.VersionDomHelper;
import com.l99.upgrade.xmlparser.VersionPullHelper;
import com.l99.upgrade.xmlparser.VersionSaxHandler;
import com.l99.widget.WebLimitImageView;
import com.sun.net.httpserver.HttpServer;

/** The rules the library layer carries for every job. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

	@Test
	public void configWrapperKeepsWhatWasCommitted() {
		ConfigWrapper.initialize(RuntimeEnvironment.getApplication());
		ConfigWrapper.put("k.s", "v");
		ConfigWrapper.put("k.i", 7);
		ConfigWrapper.commit();
		assertEquals("v", ConfigWrapper.get("k.s", null));
		assertEquals(7, ConfigWrapper.get("k.i", 0));
		ConfigWrapper.remove("k.s");
		ConfigWrapper.commit();
		assertNull(ConfigWrapper.get("k.s", null));
		ConfigWrapper.clear();
		ConfigWrapper.commit();
		assertEquals(0, ConfigWrapper.get("k.i", 0));
	}

	@Test
	public void startOpensTheActivityWithItsBundleAndRequestCode() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle extras = new Bundle();
		extras.putLong("dashboard_id", 5);
		Start.start(activity, Activity.class, extras, 11, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(11, started.requestCode);
		assertEquals(Activity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(5, started.intent.getLongExtra("dashboard_id", 0));
	}

	@Test
	public void cipherOutputDecodesBackAndHoldsNoSeparator() throws Exception {
		Cipher cipher = new Cipher("key");
		String secret = cipher.encryptToBase64("password:with:colons:2.2");
		assertFalse(secret.contains(":") || secret.contains("\n"));
		assertEquals("password:with:colons:2.2", cipher.decryptFromBase64(secret));
	}

	@Test
	public void versionParsersReadTheVersionFile() throws Exception {
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><versions><version><code>3</code><name>2.3</name>"
				+ "<upgrade>true</upgrade></version></versions>").getBytes("UTF-8");
		List<Version> dom = new VersionDomHelper().parseVersions(new ByteArrayInputStream(xml));
		List<Version> pull = new VersionPullHelper().parseVersions(new ByteArrayInputStream(xml));
		VersionSaxHandler sax = new VersionSaxHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml), sax);
		for (List<Version> versions : new List[] { dom, pull, sax.getVersions() }) {
			assertEquals(1, versions.size());
			assertEquals(3, versions.get(0).getCode());
			assertEquals("2.3", versions.get(0).getName());
			assertTrue(versions.get(0).isUpgrade());
		}
	}

	@Test
	public void chatProviderParsesItsExtension() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<delay xmlns='urn:xmpp:delay'>2013-03-05 08:12</delay>"));
		parser.next();
		assertEquals("<delay>2013-03-05 08:12</delay>", new DelayProvider().parseExtension(parser).toXML());
	}

	@Test
	public void webImageFromLoopbackLandsInTheImageView() throws Exception {
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xFFFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/red.png", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			WebLimitImageView view = new WebLimitImageView(RuntimeEnvironment.getApplication());
			view.loadWebImage("http://127.0.0.1:" + server.getAddress().getPort() + "/red.png");
			for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			assertNotNull(shown);
			assertEquals(0xFFFF0000, shown.getPixel(0, 0));
		} finally {
			server.stop(0);
		}
	}
}
