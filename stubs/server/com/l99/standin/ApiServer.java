// Stand-in for the app's servers: one HTTP server on 127.0.0.1 for the Dovebox API (/dovebox/...), the NYX API
// (/nyx-api/...), the Wwere API (/API506/v2/...), uploaded files (/files/<name>, /image.php?...ifile=<name>),
// the URL shortener (/urlshortener/v1/url, /s/<n>), the video grabber (/grabber) and the update file
// (/app/version.xml). State is in memory; every reply is computed from what earlier requests stored. The spec is
// notes/server-api.md.
package com.l99.standin;

import com.google.gson.GsonBuilder;
import com.l99.encryption.Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer implements HttpHandler {

	/** The Basic auth keys: DoveboxClient.AUTH_ENCRYPT_KEY, and DoveboxClient2 / NYXClient AUTH_ENCRYPT_KEY. */
	private static final String[] AUTH_KEYS = { "AUTH_ENCRYPT_KEY_PLACEHOLDER", "YOUR_AUTH_ENCRYPT_KEY" };

	private static ApiServer s_instance;

	final Store mStore = new Store();
	private final Dovebox mDovebox = new Dovebox(mStore);
	private final Nyx mNyx = new Nyx(mStore);
	private final Partner mPartner = new Partner(mStore);
	private HttpServer mServer;
	private int mVersionCode = 1;
	private String mVersionName = "1.0";

	/** A failed call: the code and message go into the reply envelope. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One request: merged query and body parameters (first value wins), uploaded files, the caller. */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		Store.Account user;

		String s(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		long l(String name, long def) {
			String v = s(name);
			try {
				return v == null ? def : (long) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		int i(String name, int def) {
			return (int) l(name, def);
		}

		double d(String name) {
			String v = s(name);
			try {
				return v == null ? 0 : Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean b(String name) {
			return "true".equals(s(name)) || "1".equals(s(name));
		}

		List<Long> ids(String name) {
			List<Long> list = new ArrayList<Long>();
			if (s(name) != null)
				for (String p : s(name).split(","))
					if (!p.trim().isEmpty())
						list.add((long) Double.parseDouble(p.trim()));
			return list;
		}
	}

	/**
	 * Starts the server once (on the address of the l99.server setting if set, else a free port on 127.0.0.1), and the XMPP
	 * stand-in with it, and returns it.
	 */
	public static synchronized ApiServer start() {
		if (s_instance == null) {
			final ApiServer server = new ApiServer();
			// 在守护线程里启动：HttpServer 的分发线程继承它的 daemon 属性，不会挡住 JVM 退出
			Thread t = new Thread() {
				@Override
				public void run() {
					server.listen();
				}
			};
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			s_instance = server;
		}
		XmppServer.start(s_instance);
		TransferServer.start(s_instance);
		return s_instance;
	}

	private void listen() {
		try {
			String server = System.getProperty("l99.server");
			int port = server != null ? Integer.parseInt(server.substring(server.indexOf(':') + 1)) : 0;
			mServer = HttpServer.create(new InetSocketAddress(server != null ? server.substring(0, server.indexOf(':')) : "127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mServer.createContext("/", this);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
		mStore.address = getAddress();
	}

	/** "<host>:<port>", the value of the l99.server setting. */
	public String getAddress() {
		return mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
	}

	/** The SMS code last "sent" to this mobile (register by phone, confirm/postcode), or null. */
	public String lastSmsCode(String mobile) {
		synchronized (mStore) {
			Store.Account a = mStore.byKey(mobile);
			return a == null ? null : a.smsCode;
		}
	}

	/** The version code and name the update file serves. */
	public void setUpdateVersion(int code, String name) {
		synchronized (mStore) {
			mVersionCode = code;
			mVersionName = name;
		}
	}

	/** The installation package the update file's version downloads from /app/app.apk. */
	public void setUpdatePackage(byte[] apk) {
		synchronized (mStore) {
			mStore.files.put("app.apk", apk);
		}
	}

	/** The account (as its owner sees it, incl. the auth secret in "password") by long number, e-mail or mobile. */
	public Map<String, Object> user(String key) {
		synchronized (mStore) {
			Store.Account a = mStore.byKey(key);
			return a == null ? null : mStore.self(a);
		}
	}

	/** Makes the account a group (type 100), which its members' group list (orga/list) shows. */
	public void makeGroup(long longNo) {
		synchronized (mStore) {
			mStore.byLongNo(longNo).type = 100;
		}
	}

	/** The posts of this account, newest first, as their author sees them. */
	public List<Map<String, Object>> posts(long longNo) {
		synchronized (mStore) {
			Store.Account a = mStore.byLongNo(longNo);
			List<Store.Post> list = new ArrayList<Store.Post>();
			for (int i = mStore.posts.size() - 1; i >= 0; i--)
				if (mStore.posts.get(i).author == a)
					list.add(mStore.posts.get(i));
			return mStore.dashes(list, a);
		}
	}

	/** Whether the first account follows the second (long numbers). */
	public boolean follows(long longNo, long target) {
		synchronized (mStore) {
			return mStore.follows(mStore.byLongNo(longNo), mStore.byLongNo(target));
		}
	}

	/** The weibo invitations sent (relation/post_weibo), each "<long_no> <weibo_type>: <content>". */
	public List<String> weiboPosts() {
		synchronized (mStore) {
			return new ArrayList<String>(mStore.weiboPosts);
		}
	}

	/** XMPP login check: the long number and the auth secret the API issued (UserFull.password). */
	public boolean checkLogin(String longNo, String password) {
		synchronized (mStore) {
			try {
				Store.Account a = mStore.byLongNo(Long.parseLong(longNo));
				return a != null && a.secret.equals(password);
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	/** Long numbers of this account's friends (NYX friend/get), newest friendship first. */
	public List<Long> friendsOf(long longNo) {
		synchronized (mStore) {
			List<Long> list = new ArrayList<Long>();
			Store.Account a = mStore.byLongNo(longNo);
			if (a != null)
				for (Store.Account f : mStore.friendsOf(a))
					list.add(f.longNo);
			return list;
		}
	}

	/** The comments of this post (status 0 comment, 1 reply, 11 reblog, 12 like), newest first, as the app gets them. */
	public List<Map<String, Object>> comments(long dashboardId) {
		synchronized (mStore) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = mStore.comments.size() - 1; i >= 0; i--)
				if (mStore.comments.get(i).post.id == dashboardId)
					list.add(mStore.comment(mStore.comments.get(i), null));
			return list;
		}
	}

	/** The pin board media types the post was tagged with. */
	public List<Integer> mediaTypes(long dashboardId) {
		synchronized (mStore) {
			return new ArrayList<Integer>(mStore.post(dashboardId).media);
		}
	}

	/** Moves a post to another time (the month filter needs posts of past months). */
	public void setPostTime(long dashboardId, long millis) {
		synchronized (mStore) {
			mStore.post(dashboardId).created = millis;
		}
	}

	/**
	 * The XMPP error a chat message between these accounts gets: 511 when one blocked the other, 512 when they are not
	 * friends (the helper talks with everyone), else 0.
	 */
	public int chatError(long from, long to) {
		synchronized (mStore) {
			Store.Account a = mStore.byLongNo(from), b = mStore.byLongNo(to);
			if (a == null || b == null || a == mStore.mHelper || b == mStore.mHelper)
				return 0;
			return mStore.blocked(a, b) || mStore.blocked(b, a) ? 511 : mStore.friends(a, b) ? 0 : 512;
		}
	}

	// ---- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			final String path = ex.getRequestURI().getPath();
			final Req r = read(ex);
			synchronized (mStore) {
				if (path.startsWith("/dovebox/")) {
					r.user = auth(ex);
					json(ex, () -> mDovebox.handle(path.substring("/dovebox/".length()), r), 200);
				} else if (path.startsWith("/nyx-api/")) {
					r.user = auth(ex);
					json(ex, () -> mNyx.handle(path.substring("/nyx-api/".length()), r), 1000);
				} else if (path.startsWith("/API506/v2/")) {
					send(ex, Store.m("code", 200, "villages", mNyx.villages(r)));
				} else if (path.equals("/urlshortener/v1/url")) {
					shorten(ex, r);
				} else if (path.startsWith("/s/")) {
					int n = Integer.parseInt(path.substring(3));
					ex.getResponseHeaders().set("Location", mStore.shortUrls.get(n));
					send(ex, 302, "text/plain", new byte[0]);
				} else if (path.equals("/thirdparty_input.action")) {
					mPartner.page(ex, r);
				} else if (path.equals("/thirdparty_bind.action")) {
					mPartner.bind(ex, r);
				} else if (path.equals("/grabber")) {
					grab(ex, r);
				} else if (path.equals("/app/version.xml")) {
					String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<versions><version><code>" + mVersionCode
							+ "</code><name>" + mVersionName + "</name><upgrade>false</upgrade></version></versions>";
					send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
				} else {
					file(ex, r, path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Dovebox/Wwere: {"code":200,"status":1,"msg":"","data":{..}}; NYX: code 1000. Failures keep HTTP 200. */
	private void json(HttpExchange ex, Handler h, int ok) throws IOException {
		Map<String, Object> reply;
		try {
			reply = Store.m("code", ok, "status", 1, "msg", "", "data", h.run());
		} catch (Fail f) {
			reply = Store.m("code", f.code, "status", 0, "msg", f.getMessage());
		}
		send(ex, reply);
	}

	private static void send(HttpExchange ex, Map<String, Object> reply) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	interface Handler {
		Object run();
	}

	private void shorten(HttpExchange ex, Req r) throws IOException {
		String longUrl = r.s("longUrl");
		Map<String, Object> reply;
		if ("POST".equals(ex.getRequestMethod()) && longUrl != null) {
			mStore.shortUrls.add(longUrl);
			reply = Store.m("kind", "urlshortener#url", "id", "http://" + getAddress() + "/s/" + (mStore.shortUrls.size() - 1), "longUrl", longUrl);
		} else if (r.s("shortUrl") != null && r.s("shortUrl").contains("/s/")) {
			String u = r.s("shortUrl");
			reply = Store.m("kind", "urlshortener#url", "id", u, "longUrl", mStore.shortUrls.get(Integer.parseInt(u.substring(u.lastIndexOf('/') + 1))), "status", "OK");
		} else {
			reply = Store.m("error", Store.m("code", 400, "message", "Required parameter: longUrl"));
		}
		send(ex, reply);
	}

	/** The video grabber: the playable file of the video post whose page address is the Base64 "eurl", else 404. */
	private void grab(HttpExchange ex, Req r) throws IOException {
		String page = r.s("eurl") == null ? null : new String(Base64.getMimeDecoder().decode(r.s("eurl")), StandardCharsets.UTF_8);
		for (Store.Post p : mStore.posts)
			if (p.type == 30 && p.source == null && p.videoUrl.equals(page)) {
				send(ex, Store.m("videoURL", "http://" + getAddress() + "/files/" + p.video));
				return;
			}
		send(ex, 404, "text/plain", ("no video " + page).getBytes(StandardCharsets.UTF_8));
	}

	/** Any other GET: the stored file named by ifile= or by the path's last part (/files/x.jpg, /bigger/nyx/x.jpg). */
	private void file(HttpExchange ex, Req r, String path) throws IOException {
		String name = r.params.containsKey("ifile") ? r.params.get("ifile") : path;
		name = name.substring(name.lastIndexOf('/') + 1);
		byte[] data = mStore.files.get(name);
		if (data == null) {
			send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = name.toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".amr") ? "audio/amr" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The caller from "Authorization: Basic": Dovebox (both parts ciphered) or NYX (plain long_no). */
	private Store.Account auth(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.startsWith("Basic "))
			return null;
		String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
		int c = s.indexOf(':');
		if (c < 0)
			return null;
		String u = s.substring(0, c), p = s.substring(c + 1);
		for (String key : AUTH_KEYS) {
			try {
				Cipher cipher = new Cipher(key);
				String longNo = u.matches("\\d+") ? u : cipher.decryptFromBase64(u);
				String password = cipher.decryptFromBase64(p);
				// 密码后面带 ":<客户端版本>"，按最后一个冒号切
				password = password.substring(0, password.lastIndexOf(':'));
				Store.Account a = mStore.byLongNo(Long.parseLong(longNo));
				if (a != null && password.equals(a.secret)) {
					a.active = System.currentTimeMillis();
					return a;
				}
			} catch (Exception e) {
				// 换下一个密钥
			}
		}
		return null;
	}

	// ---- request parsing

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(r, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
		else if (body.length > 0)
			form(r, new String(body, StandardCharsets.UTF_8));
		return r;
	}

	private static void form(Req r, String s) throws IOException {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int e = pair.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8");
			String v = e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8");
			if (!r.params.containsKey(k) || r.params.get(k).isEmpty())
				r.params.put(k, v);
		}
	}

	/** multipart/form-data: text parts into params, file parts (with a filename) into files. */
	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF
			int next = indexOf(body, sep, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int from = headEnd + 4, to = next - 2; // the CRLF before the boundary
			byte[] data = new byte[Math.max(0, to - from)];
			System.arraycopy(body, from, data, 0, data.length);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName != null) {
				r.files.put(name, data);
				r.fileNames.put(name, fileName);
			} else if (name != null && !r.params.containsKey(name)) {
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0)
			return null;
		i += key.length() + 4;
		return head.substring(i, head.indexOf('"', i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
