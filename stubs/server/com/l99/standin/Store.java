// Stand-in for the app's servers: the in-memory state of the stand-in API server (accounts, posts,
// comments, relations, notifications, files) and the JSON views the app reads (notes/server-api.md §6, §8).
package com.l99.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

class Store {

	/** The app compares source_client with its own client name (DashboardItem). */
	static final String CLIENT_NAME = "DoveBoxForGPhone";

	static class Account {
		long id, longNo, created, active;
		String name, email, mobile, password, secret, photo;
		int gender, status = 4, type;
		String smsCode;
		int newFollowers;
		List<String> contacts = new ArrayList<String>();
		List<Integer> mediaTypes = new ArrayList<Integer>();
	}

	static class Photo {
		long id;
		Account owner;
		String file, desc = "";
		int width, height;
	}

	static class Post {
		long id, dataId, created, localId;
		int type, perm = 40, level = 1;
		Account author;
		// image: a reblog's picture, or a video's logo (file name); video: the video's file, videoUrl: its page
		String content = "", image, video, videoUrl;
		List<Photo> photos = new ArrayList<Photo>();
		Post parent, source;
		boolean commentFlag, anony;
		double lat, lng;
		Set<Integer> media = new HashSet<Integer>();
		List<Account> at = new ArrayList<Account>();
		Set<Long> likes = new HashSet<Long>();
	}

	static class Cmt {
		long id, created;
		Post post;
		Account author;
		Cmt parent;
		int status;
		String content = "", image;
		List<Account> at = new ArrayList<Account>();
	}

	static class Note {
		long id, created;
		Account to, actor;
		int typeId, status;
		Post post;
		Cmt cmt;
		String text;
		boolean read;
	}

	/** A relation row: follow a -> b, friend a - b, friend request a -> b, block a -> b. */
	static class Rel {
		long id, created;
		Account a, b;
	}

	/** A weibo account (provider LXSINAWEIBO or QWEIBO_DOVEBOX), bound to an app account or (account null) not on the app. */
	static class Bind {
		Account account;
		String provider, usercode, username;
		long created;
	}

	static class Village {
		long id;
		String name, catName, catImage;
		int catId;
		double lat, lng;
		long created;
	}

	long mSeq = 1000;
	long mLongNo = 20000000;
	final List<Account> accounts = new ArrayList<Account>();
	final List<Post> posts = new ArrayList<Post>();
	final Map<Long, Photo> photos = new HashMap<Long, Photo>();
	final List<Cmt> comments = new ArrayList<Cmt>();
	final List<Note> notes = new ArrayList<Note>();
	final List<Rel> follows = new ArrayList<Rel>();
	final List<Rel> friends = new ArrayList<Rel>();
	final List<Rel> requests = new ArrayList<Rel>();
	final List<Rel> blocks = new ArrayList<Rel>();
	final List<Village> villages = new ArrayList<Village>();
	final List<Bind> binds = new ArrayList<Bind>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final List<String> shortUrls = new ArrayList<String>();
	final List<String> weiboPosts = new ArrayList<String>();
	/** "<host>:<port>" of the server, for the full addresses in replies (a video's logo). */
	String address;
	/** Pin board categories: id, name, colour. Id 11 is hidden by the register screen. */
	final Object[][] mediaTypes = {
		{ 1, "摄影", "#E5533D" }, { 2, "旅行", "#3D8FE5" }, { 3, "美食", "#E5A23D" },
		{ 4, "宠物", "#8A5A3D" }, { 5, "设计", "#9B3DE5" }, { 6, "家居", "#3DE5A0" },
		{ 7, "时尚", "#E53D9B" }, { 8, "音乐", "#3D4FE5" }, { 9, "电影", "#555555" },
		{ 10, "运动", "#3DB5E5" }, { 11, "官方", "#999999" }, { 12, "手工", "#A0C23D" } };
	Account mHelper;

	Store() {
		// 官方小助手（客户端 L99Helper 用这两个号码）
		mHelper = new Account();
		mHelper.id = 620519;
		mHelper.longNo = 1615960;
		mHelper.name = "小助手";
		mHelper.photo = "male.jpg";
		mHelper.secret = java.util.UUID.randomUUID().toString();
		mHelper.created = System.currentTimeMillis();
		accounts.add(mHelper);
		// 几个村庄，围绕客户端的默认位置 40.01406,116.46263
		String[] names = { "望京", "花家地", "大山子", "酒仙桥", "来广营" };
		double[][] at = { { 40.0027, 116.4703 }, { 39.9862, 116.4630 }, { 39.9836, 116.4891 }, { 39.9691, 116.4915 }, { 40.0254, 116.4532 } };
		for (int i = 0; i < names.length; i++) {
			Village v = new Village();
			v.id = next();
			v.name = names[i];
			v.catId = 1;
			v.catName = "社区";
			v.catImage = "community.png";
			v.lat = at[i][0];
			v.lng = at[i][1];
			v.created = System.currentTimeMillis();
			villages.add(v);
		}
		// 两个微博上各有两个还没用本应用的用户（可以邀请的人）
		for (String provider : new String[] { "LXSINAWEIBO", "QWEIBO_DOVEBOX" })
			for (String name : new String[] { "微博用户甲", "微博用户乙" })
				bind(null, provider, name);
	}

	long next() {
		return ++mSeq;
	}

	static String time(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(millis));
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static String pinyin(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] p = null;
			try {
				p = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			sb.append(p != null && p.length > 0 ? p[0] : String.valueOf(Character.toLowerCase(c)));
		}
		return sb.toString();
	}

	/** Keeps an uploaded file under a new name (its extension kept) served back by /files/<name>. */
	String saveFile(byte[] data, String fileName) {
		String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
		String name = "f" + next() + ext;
		files.put(name, data);
		return name;
	}

	/** {width, height} of an image file; {0, 0} when it is not one. */
	static int[] size(byte[] data) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			return new int[] { img.getWidth(), img.getHeight() };
		} catch (Exception e) {
			return new int[] { 0, 0 };
		}
	}

	// ---- look-ups

	Account byId(long id) {
		for (Account a : accounts)
			if (a.id == id)
				return a;
		return null;
	}

	Account byLongNo(long longNo) {
		for (Account a : accounts)
			if (a.longNo == longNo)
				return a;
		return null;
	}

	/** A long number, e-mail or mobile. */
	Account byKey(String key) {
		if (key == null)
			return null;
		for (Account a : accounts)
			if (key.equalsIgnoreCase(a.email) || key.equals(a.mobile) || key.equals(String.valueOf(a.longNo)))
				return a;
		return null;
	}

	Post post(long id) {
		for (Post p : posts)
			if (p.id == id)
				return p;
		return null;
	}

	Cmt comment(long id) {
		for (Cmt c : comments)
			if (c.id == id)
				return c;
		return null;
	}

	Village village(long id) {
		for (Village v : villages)
			if (v.id == id)
				return v;
		return null;
	}

	/** The weibo account bound to this app account on the provider, or null. */
	Bind bindOf(Account a, String provider) {
		for (Bind b : binds)
			if (b.account == a && a != null && b.provider.equals(provider))
				return b;
		return null;
	}

	/** Binds a weibo account of the provider to the app account (replacing an earlier one), or adds one not on the app. */
	Bind bind(Account a, String provider, String username) {
		if (bindOf(a, provider) != null)
			binds.remove(bindOf(a, provider));
		Bind b = new Bind();
		b.account = a;
		b.provider = provider;
		b.usercode = "wb" + next();
		b.username = username;
		b.created = System.currentTimeMillis();
		binds.add(b);
		return b;
	}

	// ---- relations

	static Rel find(List<Rel> rels, Account a, Account b) {
		for (Rel r : rels)
			if (r.a == a && r.b == b)
				return r;
		return null;
	}

	Rel add(List<Rel> rels, Account a, Account b) {
		Rel r = find(rels, a, b);
		if (r == null) {
			r = new Rel();
			r.id = next();
			r.created = System.currentTimeMillis();
			r.a = a;
			r.b = b;
			rels.add(r);
		}
		return r;
	}

	static void remove(List<Rel> rels, Account a, Account b) {
		Rel r = find(rels, a, b);
		if (r != null)
			rels.remove(r);
	}

	boolean follows(Account a, Account b) {
		return find(follows, a, b) != null;
	}

	Rel friendRow(Account a, Account b) {
		Rel r = find(friends, a, b);
		return r != null ? r : find(friends, b, a);
	}

	boolean friends(Account a, Account b) {
		return friendRow(a, b) != null;
	}

	boolean blocked(Account a, Account b) {
		return find(blocks, a, b) != null;
	}

	List<Account> friendsOf(Account a) {
		List<Account> list = new ArrayList<Account>();
		for (int i = friends.size() - 1; i >= 0; i--) {
			Rel r = friends.get(i);
			if (r.a == a)
				list.add(r.b);
			else if (r.b == a)
				list.add(r.a);
		}
		return list;
	}

	boolean canSee(Account viewer, Post p) {
		return p.author == viewer || p.perm == 40 || (p.perm == 20 && viewer != null && friends(viewer, p.author));
	}

	int notesNum(Post p) {
		int n = 0;
		for (Cmt c : comments)
			if (c.post == p)
				n++;
		return n;
	}

	// ---- JSON views (keys = the app's field names)

	Map<String, Object> user(Account u, Account viewer) {
		if (u == null)
			return null;
		Map<String, Object> m = m("account_id", u.id, "long_no", u.longNo, "name", u.name, "photo_path", u.photo,
				"account_type", u.type, "gender", u.gender, "mobile_phone", u.mobile, "name_pinyin", pinyin(u.name),
				"orga", u.type == 100, "online", false, "delete", false, "online_status", 0, "sign_value", "",
				"create_time", time(u.created));
		if (viewer != null && viewer != u) {
			boolean f = follows(viewer, u);
			m.put("relationship", friends(viewer, u) ? 2 : (f || find(requests, viewer, u) != null) ? 1 : 0);
			m.put("follow", f ? (follows(u, viewer) ? 2 : 1) : 0);
			m.put("block", blocked(viewer, u) ? 1 : 0);
		}
		return m;
	}

	/** The own account as login/register/password edit return it, with the auth secret as "password". */
	Map<String, Object> self(Account u) {
		Map<String, Object> m = user(u, u);
		m.put("email", u.email);
		m.put("password", u.secret);
		m.put("status", u.status);
		return m;
	}

	List<Map<String, Object>> users(List<Account> list, Account viewer) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Account a : list)
			out.add(user(a, viewer));
		return out;
	}

	static String image(Post p) {
		return p.photos.isEmpty() ? null : p.photos.get(0).file;
	}

	static Map<String, Object> photo(Photo ph) {
		return m("photo_id", ph.id, "photo_name", "", "photo_desc", ph.desc, "big_path", ph.file, "width", ph.width, "height", ph.height);
	}

	Map<String, Object> dash(Post p, Account viewer) {
		Post s = p.source != null ? p.source : p;
		Photo first = s.photos.isEmpty() ? null : s.photos.get(0);
		List<Map<String, Object>> at = users(p.at, viewer);
		// dashboard_data 是正文对象（文字/照片/相册）的 id：转发显示原文的（“查看原文”按类型和它取原文）
		Map<String, Object> m = m("dashboard_id", p.id, "dashboard_type", s.type, "dashboard_data", s.dataId,
				"account_id", p.author.id, "account", user(p.author, viewer), "dashboard_time", time(p.created),
				"create_time", time(p.created), "dashboard_title", "", "dashboard_content", p.content,
				"dashboard_image", p.source != null ? p.image : image(p), "notes_num", notesNum(p),
				"like_flag", viewer != null && p.likes.contains(viewer.id), "comment_flag", p.commentFlag,
				"anony_flag", p.anony, "permission_type", p.perm, "lat", p.lat, "lng", p.lng, "source_client", CLIENT_NAME,
				"at_list", at, "rebolg_flag", p.source != null, "rebolg_level", p.level,
				"source_content", s.content, "source_image", image(s),
				"source_image_width", first == null ? 0 : first.width, "source_image_height", first == null ? 0 : first.height);
		if (p.source == null && first != null) {
			m.put("dashboard_image_width", first.width);
			m.put("dashboard_image_height", first.height);
		}
		if (s.type == 10) {
			m.put("text_id", s.dataId);
			m.put("text_title", "");
			m.put("text_content", s.content);
		} else if (s.type == 20 && first != null) {
			m.putAll(photo(first));
			m.put("photo_desc", s.content);
		} else if (s.type == 21) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Photo ph : s.photos)
				list.add(photo(ph));
			m.put("array_id", s.dataId);
			m.put("array_content", s.content);
			m.put("array_image", image(s));
			m.put("photos", list);
		} else if (s.type == 30) {
			m.put("video_id", s.dataId);
			m.put("video_name", s.content);
			m.put("video_url", s.videoUrl);
			m.put("video_file", s.video);
			m.put("video_logo", "http://" + address + "/files/" + s.image);
		}
		if (p.source != null) {
			m.put("parent_account", user(p.parent.author, viewer));
			m.put("source_account", user(s.author, viewer));
			m.put("parent_id", p.parent.dataId);
			m.put("parent_dashboard", p.parent.id);
			m.put("source_id", s.dataId);
			m.put("source_dashboard", s.id);
			if (p.parent.source != null) {
				m.put("reblog_content", p.parent.content);
				m.put("reblog_image", p.parent.image);
			}
		}
		return m;
	}

	List<Map<String, Object>> dashes(List<Post> list, Account viewer) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Post p : list)
			out.add(dash(p, viewer));
		return out;
	}

	Map<String, Object> comment(Cmt c, Account viewer) {
		List<Map<String, Object>> meta = new ArrayList<Map<String, Object>>();
		for (Account a : c.at)
			meta.add(m("id", a.id, "text", "@" + a.name, "longNO", a.longNo, "name", a.name));
		Cmt p = c.parent;
		return m("comment_id", c.id, "root_id", c.post.id, "account_id", c.author.id, "account", user(c.author, viewer),
				"replies_account", p == null ? null : user(p.author, viewer), "content", c.content,
				"cited_content", p == null ? null : p.content, "image", c.image, "cited_image", p == null ? null : p.image,
				"create_time", time(c.created), "parent_id", p == null ? 0 : p.id, "reply_id", p == null ? 0 : p.id,
				"reply_account", p == null ? 0 : p.author.id, "status", c.status, "type", 0, "num", 0,
				"board_id", c.post.id, "current_board_id", c.post.id, "source", CLIENT_NAME, "meta", meta);
	}

	Map<String, Object> note(Note n) {
		Post s = n.post == null ? null : n.post.source != null ? n.post.source : n.post;
		return m("feed_id", n.id, "actor_id", n.actor.id, "actor", user(n.actor, n.to), "type_id", n.typeId,
				"status", n.status, "account_id", n.to.id, "dashboard_id", n.post == null ? 0 : n.post.id,
				"comment_id", n.cmt == null ? 0 : n.cmt.id, "dashboard_type", s == null ? 0 : s.type,
				"title", s == null ? null : s.content, "text", n.text, "image", s == null ? null : image(s),
				"icon", n.actor.photo, "create_time", time(n.created), "read_flag", n.read);
	}

	void notify(Account to, Account actor, int typeId, int status, Post post, Cmt cmt, String text) {
		if (to == null || to == actor)
			return;
		Note n = new Note();
		n.id = next();
		n.created = System.currentTimeMillis();
		n.to = to;
		n.actor = actor;
		n.typeId = typeId;
		n.status = status;
		n.post = post;
		n.cmt = cmt;
		n.text = text;
		notes.add(n);
	}
}
