// Stand-in for the app's servers: the NYX API (paths under /nyx-api/, NYXClient; friends, requests, blacklist,
// organisations, chat file upload), the Wwere nearby villages (/API506/v2/) and the relation calls of
// DoveboxClient2 (dovebox/relation/*, codes 803/804/806; weibo friends from the weibo bindings).
// notes/server-api.md §4, §5, §5b.
package com.l99.standin;

import com.l99.standin.ApiServer.Fail;
import com.l99.standin.ApiServer.Req;
import com.l99.standin.Store.Account;
import com.l99.standin.Store.Post;
import com.l99.standin.Store.Rel;
import com.l99.standin.Store.Village;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.l99.standin.Store.m;

class Nyx {

	private final Store s;

	Nyx(Store store) {
		s = store;
	}

	Object handle(String path, Req r) {
		Account me = r.user;
		if (me == null)
			throw new Fail(10007, "请重新登录");
		switch (path) {
		case "friend/get": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			long max = r.l("max_id", -1);
			for (Account f : s.friendsOf(me)) {
				long row = s.friendRow(me, f).id;
				if ((max <= 0 || row < max) && out.size() < r.i("count", 999)) {
					Map<String, Object> u = s.user(f, me);
					u.put("friend_id", row);
					out.add(u);
				}
			}
			return m("users", out);
		}
		case "friend/delete": {
			Account f = other(r);
			s.friends.remove(s.friendRow(me, f));
			return m();
		}
		case "friend/requests": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Rel q : Dovebox.newest(s.requests))
				if (q.b == me && out.size() < r.i("count", 999)) {
					Map<String, Object> u = s.user(q.a, me);
					u.put("request_id", q.id);
					out.add(u);
				}
			return m("users", out);
		}
		case "friend/handle": {
			// target_id 是提出申请的人，request_id 是自己
			Account from = s.byId(r.l("target_id", 0));
			Rel q = Store.find(s.requests, from, me);
			if (q == null)
				throw new Fail(10004, "没有这个好友申请");
			s.requests.remove(q);
			if (r.i("agree", 0) == 1)
				befriend(me, from);
			return m();
		}
		case "friend/add": {
			Account to = other(r);
			if (to == me || s.blocked(to, me))
				throw new Fail(10006, "不能加为好友");
			if (Store.find(s.requests, to, me) != null) {
				// 对方已经申请过：直接成为好友
				Store.remove(s.requests, to, me);
				befriend(me, to);
			} else if (!s.friends(me, to)) {
				s.add(s.requests, me, to);
				if (!s.follows(me, to))
					to.newFollowers++;
				s.add(s.follows, me, to);
			}
			return m();
		}
		case "blacklist/get": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			long max = r.l("max_id", -1);
			for (Rel b : Dovebox.newest(s.blocks))
				if (b.a == me && (max <= 0 || b.id < max) && out.size() < r.i("count", 19)) {
					Map<String, Object> u = s.user(b.b, me);
					u.put("friend_id", b.id);
					out.add(u);
				}
			return m("users", out);
		}
		case "blacklist/manager": {
			Account o = other(r);
			if (r.i("block", 1) == 1) {
				s.add(s.blocks, me, o);
				Rel f = s.friendRow(me, o);
				if (f != null)
					s.friends.remove(f);
				Store.remove(s.requests, me, o);
				Store.remove(s.requests, o, me);
				Store.remove(s.follows, me, o);
				Store.remove(s.follows, o, me);
			} else {
				Store.remove(s.blocks, me, o);
			}
			return m("user", s.user(o, me));
		}
		case "accountInfo/get": {
			long id = r.l("target_id", 0);
			Account t = id == 0 ? me : s.byId(id);
			if (t == null)
				throw new Fail(10004, "用户不存在");
			// NYX 的 relationship：2 好友，1 好友申请等待验证，0 没有；关注只看 follow
			Map<String, Object> u = s.user(t, me);
			if (t != me)
				u.put("relationship", s.friends(me, t) ? 2 : Store.find(s.requests, me, t) != null ? 1 : 0);
			return m("user", u);
		}
		case "file/upload": {
			List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
			for (String key : new String[] { "file1", "file2" })
				if (r.files.containsKey(key)) {
					int[] size = Store.size(r.files.get(key));
					files.add(m("file_path", "nyx/" + s.saveFile(r.files.get(key), r.fileNames.get(key)),
							"width", String.valueOf(size[0]), "height", String.valueOf(size[1])));
				}
			return m("files", files);
		}
		case "cs/sendMessage":
			// 小助手给新用户发一条欢迎消息
			XmppServer.say(s.mHelper.longNo, me.longNo, s.mHelper.name + ": welcome, " + me.name);
			return m();
		case "orga/list":
		case "orga/recommend": {
			List<Account> list = new ArrayList<Account>();
			List<Account> mine = s.friendsOf(me);
			for (Account a : s.accounts)
				if (a.type == 100 && a != me && mine.contains(a) == path.equals("orga/list"))
					list.add(a);
			return m("users", s.users(list, me));
		}
		case "cs/list":
			return m("ids", Arrays.asList(s.mHelper.longNo));
		}
		throw new Fail(10004, "no such api: " + path);
	}

	private Account other(Req r) {
		Account a = s.byId(r.l("request_id", 0));
		if (a == null)
			throw new Fail(10004, "用户不存在");
		return a;
	}

	/** Friends both ways, and each follows the other. */
	private void befriend(Account a, Account b) {
		if (!s.friends(a, b))
			s.add(s.friends, a, b);
		for (Account[] p : new Account[][] { { a, b }, { b, a } })
			if (!s.follows(p[0], p[1])) {
				p[1].newFollowers++;
				s.add(s.follows, p[0], p[1]);
			}
	}

	// ---- Wwere

	/** Villages by distance from lat/lng (when sent), with their check-in counts. */
	List<Map<String, Object>> villages(Req r) {
		final boolean here = r.s("lat") != null && r.s("lng") != null;
		final double lat = r.d("lat"), lng = r.d("lng");
		List<Village> list = new ArrayList<Village>(s.villages);
		if (here)
			Collections.sort(list, new Comparator<Village>() {
				@Override
				public int compare(Village a, Village b) {
					return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
				}
			});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Village v : list) {
			int checks = 0;
			for (Post p : s.posts)
				if (p.localId == v.id)
					checks++;
			out.add(m("local_id", v.id, "name", v.name, "cat_id", v.catId, "cat_name", v.catName, "cat_image", v.catImage,
					"cat_flag", 0, "check_number", checks, "create_time", Store.time(v.created),
					"distance", here ? (int) distance(lat, lng, v.lat, v.lng) : 0, "full_address", v.name,
					"lat", String.valueOf(v.lat), "lng", String.valueOf(v.lng), "mayor_time", "", "pigeon_id", 0));
		}
		return out;
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- DoveboxClient2: relation users (the phone contacts sent with user/contacts)

	static Object relation(Store s, Account me, String path, Req r) {
		if (path.equals("relation/post_weibo")) {
			s.weiboPosts.add(me.longNo + " " + r.s("weibo_type") + ": " + r.s("content"));
			return m();
		}
		// filter 形如 {relationType:phone,hasAccount:true}（不是合法 JSON）
		String filter = r.s("filter") == null ? "" : r.s("filter");
		Matcher type = Pattern.compile("relationType:(\\w+)").matcher(filter);
		Matcher has = Pattern.compile("hasAccount:(\\w+)").matcher(filter);
		boolean join = path.equals("relation/join");
		String rel = type.find() ? type.group(1) : "";
		boolean phone = join || rel.equals("phone");
		boolean hasAccount = join || !has.find() || has.group(1).equals("true");
		long since = r.l("last_login", 0);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (phone)
			for (String n : me.contacts) {
				Account a = null;
				for (Account x : s.accounts)
					if (x != me && x.mobile != null && Dovebox.phone(x.mobile).equals(n))
						a = x;
				if (a != null && hasAccount && a.created / 1000 > since)
					out.add(m("accountId", a.id, "longNo", a.longNo, "source", "phone", "sourceToken", n, "name", a.name,
							"headImg", a.photo, "gender", a.gender, "isvip", false, "recommend", false,
							"createTime", a.created / 1000, "user", s.user(a, me)));
				else if (a == null && !hasAccount)
					out.add(m("accountId", 0, "longNo", 0, "source", "phone", "sourceToken", n, "name", n, "gender", 0,
							"isvip", false, "recommend", false, "createTime", 0));
			}
		// 微博（sina / qq）：同一个微博上的其他账号都算微博好友，有本应用账号的带 user，没有的只能邀请
		String provider = rel.equals("sina") ? "LXSINAWEIBO" : rel.equals("qq") ? "QWEIBO_DOVEBOX" : null;
		Store.Bind mine = provider == null ? null : s.bindOf(me, provider);
		if (mine != null)
			for (Store.Bind b : s.binds)
				if (b != mine && b.provider.equals(provider) && (b.account != null) == hasAccount)
					out.add(m("accountId", b.account == null ? 0 : b.account.id, "longNo", b.account == null ? 0 : b.account.longNo,
							"source", rel, "sourceToken", b.usercode, "name", b.username, "headImg", "", "gender", 0, "isvip", false,
							"recommend", false, "createTime", b.created / 1000, "user", b.account == null ? null : s.user(b.account, me)));
		return m("relationUsers", out);
	}
}
