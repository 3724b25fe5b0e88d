package com.l99.dovebox.media;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.l99.dovebox.Host;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.encryption.Cipher;

/**
 * What people do on other devices: calls to the stand-in's Dovebox and NYX APIs, signed as the app signs them (Basic
 * auth made with the app's Cipher).
 */
class Api {

	/** A POST to dovebox/<path> as the user; params are name, value pairs. Returns the reply's "data". */
	static JsonObject call(UserFull user, String path, String... params) throws Exception {
		return send(user, "dovebox/" + path, FORM, form(params));
	}

	/** A POST to nyx-api/<path> as the user (NYXClient's auth). Returns the reply's "data". */
	static JsonObject nyx(UserFull user, String path, String... params) throws Exception {
		return send(user, "nyx-api/" + path, FORM, form(params));
	}

	/** The id of the first place (village) the stand-in knows. */
	static long village() throws Exception {
		InputStream in = new URL("http://" + System.getProperty("l99.server") + "/API506/v2/townfile/nearby_village.json").openStream();
		JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
		in.close();
		return reply.getAsJsonArray("villages").get(0).getAsJsonObject().get("local_id").getAsLong();
	}

	/** A photo post (upload, then save) tagged with the media types ("1,3", or "" for none); returns its dashboard_id. */
	static long photoPost(UserFull user, String mediaTypes, String text) throws Exception {
		return photosPost(user, mediaTypes, text, Color.ORANGE);
	}

	/** A post of one photo a colour (a photo set for more than one); returns its dashboard_id. */
	static long photosPost(UserFull user, String mediaTypes, String text, Color... colors) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (Color color : colors)
			ids.append(ids.length() == 0 ? "" : ",").append(upload(user, "post/photo/upload", color).getAsJsonObject("dashboard").get("photo_id"));
		return call(user, "post/photo/save", "photo_ids", ids.toString(), "photo_desc", text, "media_type", mediaTypes,
				"permission_type", "40").getAsJsonObject("dashboard").get("dashboard_id").getAsLong();
	}

	/** A POST to dovebox/<path> with one small PNG of this colour as the part "file". */
	static JsonObject upload(UserFull user, String path, Color color) throws Exception {
		String b = "----pin";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		out.write(png(40, 30, color));
		out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		return send(user, "dovebox/" + path, "multipart/form-data; boundary=" + b, out.toByteArray());
	}

	static byte[] png(int w, int h, Color color) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static final String FORM = "application/x-www-form-urlencoded";

	private static byte[] form(String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		return body.toString().getBytes("UTF-8");
	}

	private static JsonObject send(UserFull user, String path, String type, byte[] body) throws Exception {
		boolean nyx = path.startsWith("nyx-api/");
		JsonObject reply = Host.send(user, path, type, body);
		if (reply.get("code").getAsInt() != (nyx ? 1000 : 200))
			throw new IllegalStateException(path + ": " + reply);
		return reply.getAsJsonObject("data");
	}
}
