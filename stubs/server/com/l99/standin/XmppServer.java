// Stand-in for the app's XMPP server (im.example, port 5222, what IMConnUtils connects to): a small XMPP server for
// Smack 3.2.1 on 127.0.0.1:5222 sharing the accounts of ApiServer. Plain socket (no TLS offered), SASL PLAIN with
// long_no + the auth secret, resource bind and session, the roster (the user's friends), presence to friends,
// chat messages routed by the local part of the address (kept for users who are offline until they come online),
// chat to a blocked or blocking account answered with error 511, to one who is not a friend with error 512 (the app's
// error listener), group chat rooms on muc.im.example (orga%<long_no>: the organisation's friends are its members), the app's
// disco#user / disco#items queries; any other IQ to the server gets an empty result.
package com.l99.standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class XmppServer {

	static final int PORT = 5222;
	static final String DOMAIN = "im.example";
	static final String MUC = "muc.im.example";
	static final String NS_USER = "http://nyx.l99.com/protocols/message#user_info";
	static final String NS_TIME = "http://nyx.l99.com/protocols/message#send_time";
	static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";

	private static XmppServer s_instance;

	private final ApiServer mApi;
	private ServerSocket mSocket;
	/** Sessions with a bound resource. */
	private final List<Session> mSessions = new ArrayList<Session>();
	/** Messages kept for users who were offline, by long number. */
	private final Map<Long, List<String>> mOffline = new HashMap<Long, List<String>>();
	/** Group chat rooms by local part (orga%<long_no>). */
	private final Map<String, Room> mRooms = new HashMap<String, Room>();

	private XmppServer(ApiServer api) {
		mApi = api;
	}

	/**
	 * Listens on port 5222 of the HTTP stand-in's host (a daemon thread) with the accounts of this HTTP stand-in. Robolectric loads these
	 * classes once per sandbox: the port goes to the server of the sandbox that called last (the JVM's system
	 * properties hold the listening socket).
	 */
	static synchronized void start(ApiServer api) {
		Object held = System.getProperties().get("l99.xmpp.socket");
		if (s_instance != null && held == s_instance.mSocket)
			return;
		final XmppServer server = new XmppServer(api);
		try {
			if (held != null)
				((ServerSocket) held).close();
			server.mSocket = new ServerSocket();
			server.mSocket.setReuseAddress(true);
			server.mSocket.bind(new InetSocketAddress(api.getAddress().substring(0, api.getAddress().indexOf(':')), PORT));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.getProperties().put("l99.xmpp.socket", server.mSocket);
		s_instance = server;
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					while (true)
						daemon(server.new Session(server.mSocket.accept()));
				} catch (IOException e) {
					// 端口已交给别的沙箱
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static class Room {
		final Set<Session> occupants = new LinkedHashSet<Session>();
		final List<El> history = new ArrayList<El>();
	}

	/** One client connection: reads the stream and handles each stanza. */
	class Session implements Runnable {
		final Socket mSocket;
		Writer mOut;
		long mLongNo;
		String mResource;
		El mPresence;

		Session(Socket socket) {
			mSocket = socket;
		}

		String jid() {
			return mLongNo + "@" + DOMAIN + "/" + mResource;
		}

		/** The sessions of this user's friends (called holding the server's lock). */
		List<Session> friendSessions() {
			List<Session> list = new ArrayList<Session>();
			List<Long> friends = mApi.friendsOf(mLongNo);
			for (Session s : mSessions)
				if (friends.contains(s.mLongNo))
					list.add(s);
			return list;
		}

		synchronized void send(Object xml) {
			try {
				mOut.write(xml.toString());
				mOut.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}

		@Override
		public void run() {
			try {
				mOut = new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8);
				XmlPullParser p = new MXParser();
				p.setInput(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
				for (int t = p.next(); t != XmlPullParser.END_DOCUMENT && t != XmlPullParser.END_TAG; t = p.next()) {
					// SASL 成功后客户端在同一连接上重开流：嵌套的 stream:stream 也当作新流
					if (t == XmlPullParser.START_TAG && p.getName().equals("stream:stream"))
						open();
					else if (t == XmlPullParser.START_TAG)
						handle(El.read(p));
				}
			} catch (Exception e) {
				// 连接断开
			}
			gone(this);
			close();
		}

		/** The stream header and its features: SASL PLAIN before login, bind and session after. */
		private void open() {
			send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
					+ Integer.toHexString(hashCode()) + "' from='" + DOMAIN + "' version='1.0'><stream:features>"
					+ (mLongNo == 0 ? "<mechanisms xmlns='" + NS_SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
							: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
					+ "</stream:features>");
			// 登录后的流上每秒发一个空白保活（RFC 6120 4.6.1）：客户端断开时阻塞在读上的线程由此醒来，让出读锁
			if (mLongNo != 0)
				daemon(new Runnable() {
					@Override
					public void run() {
						while (!mSocket.isClosed()) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								return;
							}
							send(" ");
						}
					}
				});
		}

		private void handle(El s) {
			if (s.name.equals("auth")) {
				// PLAIN: [authzid] \0 authcid \0 password
				String[] parts = new String(Base64.getDecoder().decode(s.text().trim()), StandardCharsets.UTF_8).split("\0");
				String user = parts[parts.length - 2];
				if (mApi.checkLogin(user, parts[parts.length - 1])) {
					mLongNo = Long.parseLong(user);
					send("<success xmlns='" + NS_SASL + "'/>");
				} else {
					send("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
				}
			} else if (s.name.equals("iq")) {
				iq(s);
			} else if (s.name.equals("presence")) {
				synchronized (XmppServer.this) {
					presence(s);
				}
			} else if (s.name.equals("message")) {
				synchronized (XmppServer.this) {
					message(s);
				}
			}
		}

		private void iq(El iq) {
			String type = iq.a("type"), to = iq.a("to");
			if (!"get".equals(type) && !"set".equals(type))
				return;
			El q = iq.first();
			String ns = q == null ? null : q.a("xmlns");
			El reply = new El("iq").set("type", "result").set("id", iq.a("id")).set("from", to == null ? DOMAIN : to);
			if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns)) {
				El res = q.child("resource");
				mResource = res == null ? "smack" : res.text();
				synchronized (XmppServer.this) {
					mSessions.add(this);
				}
				reply.add(new El("bind").set("xmlns", ns).add(new El("jid").add(jid())));
			} else if ("jabber:iq:roster".equals(ns) && type.equals("get")) {
				El query = new El("query").set("xmlns", ns);
				for (long f : mApi.friendsOf(mLongNo))
					query.add(new El("item").set("jid", f + "@" + DOMAIN).set("name", userInfo(f).a("name")).set("subscription", "both"));
				reply.add(query);
			} else if ("http://jabber.org/protocol/disco#user".equals(ns)) {
				// 客户端每 20 秒发一次：回那个用户的名字和头像
				El query = new El("query").set("xmlns", ns);
				El jid = q.child("jid");
				if (jid != null && local(jid.text()).matches("\\d+"))
					query.add(userInfo(Long.parseLong(local(jid.text()))));
				reply.add(query);
			} else if ("http://jabber.org/protocol/disco#items".equals(ns) && to != null && to.contains("@muc.")) {
				El query = new El("query").set("xmlns", ns);
				synchronized (XmppServer.this) {
					for (long m : members(local(to)))
						query.add(userInfo(m));
				}
				reply.add(query);
			}
			send(reply.set("to", jid()));
		}

		/** Presence without "to" goes to the online friends; to a room it joins or leaves it; else to that user. */
		private void presence(El p) {
			String to = p.a("to");
			boolean off = "unavailable".equals(p.a("type"));
			p.set("from", jid());
			if (to == null) {
				boolean first = mPresence == null && !off;
				mPresence = off ? null : p;
				for (Session f : friendSessions()) {
					if (f.mPresence != null)
						f.send(p.set("to", f.mLongNo + "@" + DOMAIN));
					if (first && f.mPresence != null)
						send(f.mPresence.set("to", jid()));
				}
				final List<String> kept = first ? mOffline.remove(mLongNo) : null;
				if (kept != null) {
					// 稍等一下再发：应用在 login() 返回后才加消息监听
					daemon(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								// 直接发
							}
							for (String m : kept)
								send(m);
						}
					});
				}
			} else if (to.contains("@muc.")) {
				String name = local(to);
				Room room = room(name);
				if (off) {
					room.occupants.remove(this);
				} else {
					room.occupants.add(this);
					for (Session o : room.occupants) {
						send(roomPresence(name, o.mLongNo).set("to", jid()));
						if (o != this)
							o.send(roomPresence(name, mLongNo).set("to", o.jid()));
					}
					El x = p.child("x"), h = x == null ? null : x.child("history");
					if (h != null && h.a("maxstanzas") != null) {
						int n = Integer.parseInt(h.a("maxstanzas"));
						for (El m : room.history.subList(Math.max(0, room.history.size() - n), room.history.size()))
							send(m.set("to", jid()));
					}
				}
			} else if (local(to).matches("\\d+")) {
				for (Session s : sessions(Long.parseLong(local(to))))
					s.send(p);
			}
		}

		/** Chat: to every session of the addressed user (or kept); groupchat: to every member of the room. */
		private void message(El m) {
			String to = m.a("to");
			if (to == null)
				return;
			m.add(userInfo(mLongNo)).add(new El("sendTime").set("xmlns", NS_TIME).add(new Date().toString()));
			if ("groupchat".equals(m.a("type"))) {
				String name = local(to);
				Room room = room(name);
				m.set("from", name + "@" + MUC + "/" + mLongNo);
				for (long member : members(name))
					deliver(member, m.set("to", member + "@" + DOMAIN));
				room.history.add(m);
			} else if (local(to).matches("\\d+")) {
				int error = mApi.chatError(mLongNo, Long.parseLong(local(to)));
				if (error != 0)
					send(new El("message").set("type", "error").set("from", to).set("to", jid())
							.add(new El("error").set("code", String.valueOf(error)).set("type", "cancel")));
				else
					deliver(Long.parseLong(local(to)), m.set("from", jid()));
			}
		}
	}

	/** A chat message from one account to another, as the server itself sends it (the helper's welcome). */
	static void say(long from, long to, String body) {
		El m = new El("message").set("type", "chat").set("from", from + "@" + DOMAIN).set("to", to + "@" + DOMAIN)
				.add(new El("body").add(body)).add(s_instance.userInfo(from))
				.add(new El("sendTime").set("xmlns", NS_TIME).add(new Date().toString()));
		// delivered on its own thread: the caller holds the API's lock, which this server's threads take inside its own
		final XmppServer server = s_instance;
		daemon(new Runnable() {
			@Override
			public void run() {
				synchronized (server) {
					server.deliver(to, m);
				}
			}
		});
	}

	/** Sends the stanza to every session of this user, or keeps it until the user comes online. */
	private void deliver(long longNo, El stanza) {
		List<Session> online = sessions(longNo);
		for (Session s : online)
			s.send(stanza);
		if (online.isEmpty()) {
			if (!mOffline.containsKey(longNo))
				mOffline.put(longNo, new ArrayList<String>());
			mOffline.get(longNo).add(stanza.toString());
		}
	}

	private synchronized void gone(Session s) {
		if (!mSessions.remove(s))
			return;
		for (Room room : mRooms.values())
			room.occupants.remove(s);
		if (s.mPresence != null)
			for (Session f : s.friendSessions())
				if (f.mPresence != null)
					f.send(new El("presence").set("type", "unavailable").set("from", s.jid()).set("to", f.mLongNo + "@" + DOMAIN));
	}

	private List<Session> sessions(long longNo) {
		List<Session> list = new ArrayList<Session>();
		for (Session s : mSessions)
			if (s.mLongNo == longNo)
				list.add(s);
		return list;
	}

	private Room room(String name) {
		if (!mRooms.containsKey(name))
			mRooms.put(name, new Room());
		return mRooms.get(name);
	}

	/** The members of room orga%<long_no>: the organisation's friends and whoever joined. */
	private Set<Long> members(String room) {
		Set<Long> set = new LinkedHashSet<Long>();
		String org = room.substring(room.indexOf('%') + 1);
		if (org.matches("\\d+"))
			set.addAll(mApi.friendsOf(Long.parseLong(org)));
		for (Session s : room(room).occupants)
			set.add(s.mLongNo);
		return set;
	}

	private El roomPresence(String room, long longNo) {
		return new El("presence").set("from", room + "@" + MUC + "/" + longNo).add(userInfo(longNo));
	}

	/** <userInfo name photo jid uid/> of this account, from the HTTP stand-in. */
	El userInfo(long longNo) {
		El e = new El("userInfo").set("xmlns", NS_USER);
		Map<String, Object> u = mApi.user(String.valueOf(longNo));
		if (u != null)
			e.set("name", String.valueOf(u.get("name"))).set("photo", String.valueOf(u.get("photo_path")))
					.set("jid", longNo + "@" + DOMAIN).set("uid", String.valueOf(u.get("account_id")));
		return e;
	}

	private static String local(String jid) {
		return jid.indexOf('@') < 0 ? jid : jid.substring(0, jid.indexOf('@'));
	}

	/** One XML element (a stanza or part of it), read from the stream and written back. */
	static class El {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Object> kids = new ArrayList<Object>();

		El(String name) {
			this.name = name;
		}

		/** Reads the element the parser stands on (namespaces off: xmlns stays an attribute). */
		static El read(XmlPullParser p) throws Exception {
			El e = new El(p.getName());
			for (int i = 0; i < p.getAttributeCount(); i++)
				e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
			for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
				if (t == XmlPullParser.START_TAG)
					e.kids.add(read(p));
				else if (t == XmlPullParser.TEXT)
					e.kids.add(p.getText());
			}
			return e;
		}

		String a(String key) {
			return attrs.get(key);
		}

		El set(String key, String value) {
			attrs.put(key, value);
			return this;
		}

		El add(Object kid) {
			kids.add(kid);
			return this;
		}

		El first() {
			for (Object k : kids)
				if (k instanceof El)
					return (El) k;
			return null;
		}

		El child(String n) {
			for (Object k : kids)
				if (k instanceof El && ((El) k).name.equals(n))
					return (El) k;
			return null;
		}

		String text() {
			StringBuilder sb = new StringBuilder();
			for (Object k : kids)
				if (k instanceof String)
					sb.append(k);
			return sb.toString();
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> e : attrs.entrySet())
				if (e.getValue() != null)
					sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue()).replace("\"", "&quot;")).append('"');
			if (kids.isEmpty())
				return sb.append("/>").toString();
			sb.append('>');
			for (Object k : kids)
				sb.append(k instanceof El ? k : esc((String) k));
			return sb.append("</").append(name).append('>').toString();
		}

		private static String esc(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}
}
