// Stand-in for the app's servers: the Dovebox API (paths under /dovebox/, DoveboxClient codes 1-903;
// notes/server-api.md §4). Every reply is computed from the Store.
package com.l99.standin;

import com.l99.standin.ApiServer.Fail;
import com.l99.standin.ApiServer.Req;
import com.l99.standin.Store.Account;
import com.l99.standin.Store.Cmt;
import com.l99.standin.Store.Note;
import com.l99.standin.Store.Photo;
import com.l99.standin.Store.Post;
import com.l99.standin.Store.Rel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import static com.l99.standin.Store.m;

class Dovebox {

	private final Store s;
	private final Random mRandom = new Random();

	Dovebox(Store store) {
		s = store;
	}

	static Fail fail(int code, String msg) {
		return new Fail(code, msg);
	}

	Object handle(String path, Req r) {
		// 认证级别 0/1 的接口
		switch (path) {
		case "user/register":
			return register(r);
		case "user/login":
			return login(r);
		case "config/global":
			return m("android_homepage_image", null);
		case "pintimes/mediatype":
			List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
			for (Object[] t : s.mediaTypes)
				types.add(m("media_type_id", t[0], "media_type_name", t[1], "media_type_color", t[2]));
			return m("pinmediatypes", types);
		case "pintimes/content_simple":
			return m("pindashboards", pins(cursor(pinPosts(r.i("media_type", 0)), r)));
		case "pintimes/heads":
			List<Post> heads = pinPosts(r.i("type_id", 0));
			Collections.sort(heads, new Comparator<Post>() {
				@Override
				public int compare(Post a, Post b) {
					return s.notesNum(b) - s.notesNum(a);
				}
			});
			return m("pindashboards", pins(heads.subList(0, Math.min(5, heads.size()))));
		}
		Account me = r.user;
		if (me == null)
			throw fail(10007, "请重新登录");
		switch (path) {
		case "user/edit":
			if (r.s("username") == null)
				throw fail(11011, "名字不能为空");
			me.name = r.s("username");
			return m();
		case "password/edit":
			if (!me.password.equals(r.s("old_password")))
				throw fail(11014, "旧密码错误");
			if (r.s("new_password") == null || r.s("new_password").length() < 6)
				throw fail(11014, "密码至少 6 位");
			me.password = r.s("new_password");
			me.secret = UUID.randomUUID().toString();
			return m("user", s.self(me));
		case "user/info":
			return info(me, target(r, "target_id", me));
		case "user/search":
			return search(me, r);
		case "user/contacts":
			return contacts(me, r);
		case "user/uploadavatar":
			me.photo = saveFile(r);
			return m("avatar", m("avatars_id", s.next(), "account_id", me.id, "avatars_path", me.photo, "create_time", Store.time(System.currentTimeMillis())));
		case "confirm/postcode":
			if (me.status == 4)
				throw fail(11017, "手机已验证");
			me.smsCode = smsCode();
			return m();
		case "confirm/checkcode":
			if (me.smsCode == null || !me.smsCode.equals(r.s("rand_code")))
				throw fail(10003, "验证码错误");
			me.status = 4;
			me.smsCode = null;
			return m();
		case "relationship/followers":
		case "relationship/followings":
			return followList(me, r, path.endsWith("followers"));
		case "relationship/follow":
			for (long id : r.ids("target_ids")) {
				Account t = s.byId(id);
				if (t == null || t == me || s.blocked(t, me))
					continue;
				if (!s.follows(me, t))
					t.newFollowers++;
				s.add(s.follows, me, t);
			}
			return m();
		case "relationship/unfollow":
			for (long id : r.ids("target_ids"))
				Store.remove(s.follows, me, s.byId(id));
			return m();
		case "relationship/active_friends":
			List<Account> active = s.friendsOf(me);
			Collections.sort(active, new Comparator<Account>() {
				@Override
				public int compare(Account a, Account b) {
					return Long.compare(b.active, a.active);
				}
			});
			return m("users", s.users(active, me));
		case "at/all":
			LinkedHashSet<Account> at = new LinkedHashSet<Account>(s.friendsOf(me));
			for (int i = s.follows.size() - 1; i >= 0; i--)
				if (s.follows.get(i).a == me)
					at.add(s.follows.get(i).b);
			return m("users", s.users(new ArrayList<Account>(at), me));
		case "user/media_choose":
			return mediaChoose(me, r);
		case "user/syncinfo":
			List<Map<String, Object>> oauths = new ArrayList<Map<String, Object>>();
			for (Store.Bind b : s.binds)
				if (b.account == me)
					oauths.add(m("consumer_id", b.created, "account_id", me.id, "usercode", b.usercode, "username", b.username,
							"userhead", "", "userlink", "", "usergender", me.gender, "provider", b.provider, "expire", false));
			return m("oauths", oauths);
		case "content/timeline":
			return m("dashboards", s.dashes(cursor(timeline(me, r), r), me));
		case "content/view":
			return view(me, r);
		case "content/likes": {
			List<Post> list = new ArrayList<Post>();
			for (Post p : newest(s.posts))
				if (p.likes.contains(me.id) && s.canSee(me, p))
					list.add(p);
			return m("dashboards", s.dashes(cursor(list, r), me));
		}
		case "content/posts":
			return m("dashboards", s.dashes(cursor(userPosts(me, me, null), r), me));
		case "content/replies":
			return replies(me, r);
		case "content/user":
			return userContent(me, target(r, "target_id", me), r);
		case "content/filter/category/v2":
			return filter(me, target(r, "target_id", me));
		case "post/photo/upload": {
			Photo ph = new Photo();
			ph.id = s.next();
			ph.owner = me;
			ph.file = saveFile(r);
			int[] size = Store.size(r.files.get("file"));
			ph.width = size[0];
			ph.height = size[1];
			s.photos.put(ph.id, ph);
			return m("dashboard", m("photo_id", ph.id));
		}
		case "post/photo/save": {
			List<Photo> list = new ArrayList<Photo>();
			for (long id : r.ids("photo_ids")) {
				Photo ph = s.photos.remove(id);
				if (ph != null && ph.owner == me) {
					ph.desc = r.s("photo_desc") == null ? "" : r.s("photo_desc");
					list.add(ph);
				}
			}
			if (list.isEmpty())
				throw fail(12101, "照片不存在");
			Post p = publish(me, r, list.size() == 1 ? 20 : 21, r.s("photo_desc"));
			p.photos.addAll(list);
			if (list.size() == 1)
				p.dataId = list.get(0).id;
			return m("dashboard", s.dash(p, me));
		}
		case "post/text/save":
			if (r.s("text_content") == null)
				throw fail(10006, "内容不能为空");
			return m("dashboard", s.dash(publish(me, r, 10, r.s("text_content")), me));
		case "post/photo/edit":
			return edit(own(me, 20, r.l("photo_id", 0)), r.s("photo_desc"), r);
		case "post/photoarray/edit":
			return edit(own(me, 21, r.l("array_id", 0)), r.s("photo_desc"), r);
		case "post/text/edit":
			return edit(own(me, 10, r.l("text_id", 0)), r.s("text_content"), r);
		case "post/photo/delete":
			return delete(own(me, 20, r.l("photo_id", 0)));
		case "post/photoarray/delete":
			return delete(own(me, 21, r.l("array_id", 0)));
		case "post/text/delete":
			return delete(own(me, 10, r.l("text_id", 0)));
		case "post/reblog/save":
		case "post/reblog/savewithupload":
			return reblog(me, r);
		case "post/reblog/delete": {
			Post p = s.post(r.l("dashboard_id", 0));
			if (p == null || p.author != me || p.source == null)
				throw fail(10004, "转发不存在");
			return delete(p);
		}
		case "post/video/save": {
			// not an app call: how a video post (its page's address, its file and its logo) gets here
			if (r.s("video_url") == null || !r.files.containsKey("logo"))
				throw fail(10006, "视频不能为空");
			Post p = publish(me, r, 30, r.s("video_name"));
			p.videoUrl = r.s("video_url");
			p.video = saveFile(r);
			p.image = s.saveFile(r.files.get("logo"), r.fileNames.get("logo"));
			return m("dashboard", s.dash(p, me));
		}
		case "post/video/delete":
			return delete(own(me, 30, r.l("video_id", 0)));
		case "comment/send":
		case "comment/sendwithupload":
			return comment(me, r, visible(me, r.l("dashboard_id", 0)), null);
		case "comment/reply":
		case "comment/replywithupload": {
			Cmt parent = s.comment(r.l("comment_id", 0));
			if (parent == null)
				throw fail(10004, "评论不存在");
			return comment(me, r, parent.post, parent);
		}
		case "comment/delete": {
			Cmt c = s.comment(r.l("comment_id", 0));
			if (c == null || (c.author != me && c.post.author != me))
				throw fail(10004, "评论不存在");
			s.comments.remove(c);
			removeNotes(null, c);
			return m();
		}
		case "comment/like":
			return like(me, visible(me, r.l("dashboard_id", 0)));
		case "comment/dashboard": {
			Post p = visible(me, r.l("dashboard_id", 0));
			List<Cmt> list = new ArrayList<Cmt>();
			for (Cmt c : newest(s.comments))
				if (c.post == p)
					list.add(c);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Cmt c : cursorC(list, r))
				out.add(s.comment(c, me));
			return m("comments", out);
		}
		case "notify/noread":
			return noread(me, r);
		case "notify/all": {
			List<Note> list = new ArrayList<Note>();
			for (Note n : newest(s.notes))
				if (n.to == me)
					list.add(n);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Note n : page(list, r.i("nowpage", 1), r.i("limit", 20))) {
				out.add(s.note(n));
				n.read = true;
			}
			return m("notifys", out);
		}
		case "relation/get":
		case "relation/join":
		case "relation/post_weibo":
			return Nyx.relation(s, me, path, r);
		}
		throw fail(10004, "no such api: " + path);
	}

	// ---- accounts

	private String smsCode() {
		return String.valueOf(100000 + mRandom.nextInt(900000));
	}

	private Object register(Req r) {
		int authType = r.i("auth_type", 10);
		String key = r.s("auth_key"), name = r.s("name"), password = r.s("password");
		if (name == null)
			throw fail(11011, "请填写名字");
		if (authType == 10 && (key == null || !key.matches("[^@\\s]+@[^@\\s]+")))
			throw fail(11012, "邮箱格式不对");
		if (authType == 20 && (key == null || !key.matches("\\+?\\d{5,15}")))
			throw fail(11013, "手机号格式不对");
		if (password == null || password.length() < 6)
			throw fail(11014, "密码至少 6 位");
		if (s.byKey(key) != null)
			throw fail(authType == 10 ? 11015 : 11016, authType == 10 ? "邮箱已被注册" : "手机号已被注册");
		Account a = new Account();
		a.id = s.next();
		a.longNo = ++s.mLongNo;
		a.name = name;
		a.password = password;
		a.secret = UUID.randomUUID().toString();
		a.gender = r.i("gender", 1);
		a.photo = a.gender == 0 ? "female.jpg" : "male.jpg";
		a.type = r.i("account_type", 0);
		a.created = a.active = System.currentTimeMillis();
		if (authType == 20) {
			a.mobile = key;
			a.status = 2;
			a.smsCode = smsCode();
		} else {
			a.email = key;
		}
		s.accounts.add(a);
		return m("user", s.self(a));
	}

	private Object login(Req r) {
		Account a = s.byKey(r.s("username"));
		if (a == null || a.password == null)
			throw fail(11001, "账号不存在");
		String expected = r.b("encrypt_flag") ? a.secret : a.password;
		if (!expected.equals(r.s("password")))
			throw fail(11014, "密码错误");
		a.active = System.currentTimeMillis();
		return m("user", s.self(a));
	}

	private Account target(Req r, String name, Account me) {
		long id = r.l(name, 0);
		if (id == 0)
			return me;
		Account a = s.byId(id);
		if (a == null)
			throw fail(10004, "用户不存在");
		return a;
	}

	private Object info(Account me, Account t) {
		int following = 0, followers = 0;
		for (Rel f : s.follows) {
			if (f.a == t)
				following++;
			if (f.b == t)
				followers++;
		}
		Post check = null;
		for (Post p : newest(s.posts))
			if (p.author == t && p.localId != 0 && s.canSee(me, p)) {
				check = p;
				break;
			}
		Map<String, Object> checkLocal = null;
		if (check != null) {
			Store.Village v = s.village(check.localId);
			checkLocal = m("check_id", check.id, "check_local", v.id, "check_local_name", v.name, "content", check.content,
					"check_time", Store.time(check.created), "lat", String.valueOf(check.lat), "lng", String.valueOf(check.lng),
					"check_status", 0, "client", Store.CLIENT_NAME);
		}
		return m("user", s.user(t, me), "friends_num", s.friendsOf(t).size(), "following_num", following, "follower_num", followers,
				"check_local", checkLocal);
	}

	private Object search(Account me, Req r) {
		String key = r.s("key");
		List<Account> list = new ArrayList<Account>();
		for (Account a : s.accounts)
			if (a != me && key != null && (a.name.toLowerCase().contains(key.toLowerCase()) || key.equals(String.valueOf(a.longNo)))
					&& (r.i("type", 0) != 100 || a.type == 100))
				list.add(a);
		if (list.isEmpty())
			throw fail(11002, "没有找到用户");
		int limit = r.i("limit", 20), page = Math.min(Math.max(r.i("nowpage", 1), 1), (list.size() + limit - 1) / limit);
		return m("users", s.users(page(list, page, limit), me), "now_page", page);
	}

	static String phone(String p) {
		String d = p.replaceAll("\\D", "");
		return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
	}

	private Object contacts(Account me, Req r) {
		List<Account> list = new ArrayList<Account>();
		if (r.s("phones") != null)
			for (String p : r.s("phones").split(",")) {
				String n = phone(p);
				if (n.isEmpty())
					continue;
				if (!me.contacts.contains(n))
					me.contacts.add(n);
				for (Account a : s.accounts)
					if (a != me && a.mobile != null && phone(a.mobile).equals(n) && !list.contains(a))
						list.add(a);
			}
		return m("users", s.users(list, me));
	}

	private Object followList(Account me, Req r, boolean followers) {
		Account t = target(r, "target_id", me);
		List<Account> list = new ArrayList<Account>();
		for (Rel f : newest(s.follows))
			if (followers ? f.b == t : f.a == t)
				list.add(followers ? f.a : f.b);
		if (followers && t == me)
			me.newFollowers = 0;
		return m("number", list.size(), "users", s.users(page(list, r.i("nowpage", 1), r.i("limit", 20)), me));
	}

	private Object mediaChoose(Account me, Req r) {
		me.mediaTypes.clear();
		for (long id : r.ids("type_ids"))
			me.mediaTypes.add((int) id);
		final Map<Account, Integer> count = new java.util.HashMap<Account, Integer>();
		for (Post p : s.posts)
			if (p.perm == 40 && p.author != me && !s.follows(me, p.author))
				for (int t : me.mediaTypes)
					if (p.media.contains(t)) {
						count.put(p.author, count.containsKey(p.author) ? count.get(p.author) + 1 : 1);
						break;
					}
		List<Account> list = new ArrayList<Account>(count.keySet());
		Collections.sort(list, new Comparator<Account>() {
			@Override
			public int compare(Account a, Account b) {
				return count.get(b) - count.get(a);
			}
		});
		// 注册时推荐的人直接关注上（注册最后一步展示的就是已关注的人）
		for (Account a : list) {
			if (!s.follows(me, a))
				a.newFollowers++;
			s.add(s.follows, me, a);
		}
		return m("users", s.users(list, me));
	}

	// ---- lists and paging

	static <T> List<T> newest(List<T> list) {
		List<T> out = new ArrayList<T>(list);
		Collections.reverse(out);
		return out;
	}

	/** Newest-first list: start_id=X gives ids below X, end_id=X the newest ids above X; at most limit. */
	private List<Post> cursor(List<Post> list, Req r) {
		List<Long> ids = new ArrayList<Long>();
		for (Post p : list)
			ids.add(p.id);
		return cut(list, ids, r);
	}

	private List<Cmt> cursorC(List<Cmt> list, Req r) {
		List<Long> ids = new ArrayList<Long>();
		for (Cmt c : list)
			ids.add(c.id);
		return cut(list, ids, r);
	}

	private static <T> List<T> cut(List<T> list, List<Long> ids, Req r) {
		long start = r.l("start_id", 0), end = r.l("end_id", 0);
		int limit = r.i("limit", 20);
		List<T> out = new ArrayList<T>();
		for (int i = 0; i < list.size() && out.size() < limit; i++)
			if ((start <= 0 || ids.get(i) < start) && (end <= 0 || ids.get(i) > end))
				out.add(list.get(i));
		return out;
	}

	/** 1-based page; a page past the end gives the last page again; [] only for an empty set. */
	static <T> List<T> page(List<T> list, int page, int limit) {
		if (list.isEmpty() || limit <= 0)
			return list;
		int last = (list.size() + limit - 1) / limit;
		page = Math.min(Math.max(page, 1), last);
		return new ArrayList<T>(list.subList((page - 1) * limit, Math.min(list.size(), page * limit)));
	}

	// ---- posts

	private List<Post> timeline(Account me, Req r) {
		List<Post> list = new ArrayList<Post>();
		List<String> types = r.s("d_t") == null ? null : java.util.Arrays.asList(r.s("d_t").split(","));
		for (Post p : newest(s.posts))
			if ((p.author == me || s.follows(me, p.author)) && !s.blocked(me, p.author) && s.canSee(me, p)
					&& (types == null || types.contains(String.valueOf(type(p)))))
				list.add(p);
		return list;
	}

	static int type(Post p) {
		return p.source != null ? p.source.type : p.type;
	}

	private List<Post> userPosts(Account me, Account t, List<String> types) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : newest(s.posts))
			if (p.author == t && s.canSee(me, p) && (types == null || types.contains(String.valueOf(type(p)))))
				list.add(p);
		return list;
	}

	private Object userContent(Account me, Account t, Req r) {
		List<Post> list = userPosts(me, t, r.s("d_t") == null ? null : java.util.Arrays.asList(r.s("d_t").split(",")));
		if (r.s("year") == null)
			return m("dashboards", s.dashes(cursor(list, r), me));
		List<Post> month = new ArrayList<Post>();
		for (Post p : list) {
			Calendar c = calendar(p.created);
			if (c.get(Calendar.YEAR) == r.i("year", 0) && (r.s("month") == null || c.get(Calendar.MONTH) + 1 == r.i("month", 0)))
				month.add(p);
		}
		return m("dashboards", s.dashes(page(month, r.i("now_page", r.i("nowpage", 1)), r.i("limit", 20)), me));
	}

	private static Calendar calendar(long millis) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(millis);
		return c;
	}

	/** Years and months (newest first) in which the target posted something the viewer can see. */
	private Object filter(Account me, Account t) {
		List<Map<String, Object>> years = new ArrayList<Map<String, Object>>();
		Map<String, Object> year = null;
		List<Map<String, Object>> months = null;
		int lastMonth = -1;
		for (Post p : userPosts(me, t, null)) {
			Calendar c = calendar(p.created);
			if (year == null || (Integer) year.get("y") != c.get(Calendar.YEAR)) {
				months = new ArrayList<Map<String, Object>>();
				year = m("f", 0, "a", 0, "p", 0, "y", c.get(Calendar.YEAR), "ma", months);
				years.add(year);
				lastMonth = -1;
			}
			if (c.get(Calendar.MONTH) + 1 != lastMonth) {
				lastMonth = c.get(Calendar.MONTH) + 1;
				months.add(m("f", 0, "a", 0, "p", 0, "m", lastMonth, "la", new ArrayList<Object>()));
			}
		}
		return m("times", years);
	}

	private Post visible(Account me, long id) {
		Post p = s.post(id);
		if (p == null || !s.canSee(me, p) || s.blocked(p.author, me))
			throw fail(10004, "内容不存在");
		return p;
	}

	private Object view(Account me, Req r) {
		Post found = null;
		if (r.l("dashboard_id", 0) != 0) {
			found = s.post(r.l("dashboard_id", 0));
		} else {
			for (Post p : s.posts)
				if (p.source == null && p.type == r.i("dashboard_type", 0) && p.dataId == r.l("dashboard_data", 0))
					found = p;
		}
		Post p = visible(me, found == null ? -1 : found.id);
		Store.Village v = s.village(p.localId);
		return m("dashboard", s.dash(p, me), "village", v == null ? null : m("local_id", v.id, "name", v.name, "cat_id", v.catId,
				"cat_name", v.catName, "cat_image", v.catImage, "lat", v.lat, "lng", v.lng, "create_time", Store.time(v.created)));
	}

	/** A new post with the publish parameters (permission_type, comment_flag, lat/lng, local_id, media_type, target_ids). */
	private Post publish(Account me, Req r, int type, String content) {
		Post p = new Post();
		p.id = s.next();
		p.dataId = s.next();
		p.type = type;
		p.author = me;
		p.created = System.currentTimeMillis();
		p.content = content == null ? "" : content;
		p.perm = r.i("permission_type", 40);
		p.commentFlag = r.b("comment_flag");
		p.anony = r.b("anony_flag");
		p.lat = r.d("lat");
		p.lng = r.d("lng");
		p.localId = s.village(r.l("local_id", 0)) == null ? 0 : r.l("local_id", 0);
		for (long t : r.ids("media_type"))
			p.media.add((int) t);
		s.posts.add(p);
		mention(me, r, p);
		return p;
	}

	/** @ targets of a post: stored with it, each told (type_id 400, status 10). */
	private void mention(Account me, Req r, Post p) {
		for (long id : r.ids("target_ids")) {
			Account a = s.byId(id);
			if (a != null && !p.at.contains(a)) {
				p.at.add(a);
				s.notify(a, me, 400, 10, p, null, p.content);
			}
		}
	}

	private Post own(Account me, int type, long dataId) {
		for (Post p : s.posts)
			if (p.author == me && p.source == null && p.type == type && (p.dataId == dataId || (type == 20 && !p.photos.isEmpty() && p.photos.get(0).id == dataId)))
				return p;
		throw fail(10004, "内容不存在");
	}

	private Object edit(Post p, String content, Req r) {
		if (content != null)
			p.content = content;
		if (p.type == 20 && content != null)
			p.photos.get(0).desc = content;
		p.perm = r.i("permission_type", p.perm);
		return m();
	}

	private Object delete(Post p) {
		s.posts.remove(p);
		for (Cmt c : new ArrayList<Cmt>(s.comments))
			if (c.post == p)
				s.comments.remove(c);
		removeNotes(p, null);
		return m();
	}

	private void removeNotes(Post p, Cmt c) {
		for (Note n : new ArrayList<Note>(s.notes))
			if ((p != null && n.post == p) || (c != null && n.cmt == c))
				s.notes.remove(n);
	}

	private String saveFile(Req r) {
		if (!r.files.containsKey("file"))
			throw fail(12104, "没有文件");
		return s.saveFile(r.files.get("file"), r.fileNames.get("file"));
	}

	private Object reblog(Account me, Req r) {
		Post parent = s.post(r.l("dashboard_id", 0));
		if (parent == null || !s.canSee(me, parent) || s.blocked(parent.author, me))
			throw fail(12201, "内容不存在，不能转发");
		Post src = parent.source != null ? parent.source : parent;
		Post p = new Post();
		p.id = s.next();
		p.dataId = s.next();
		p.type = src.type;
		p.author = me;
		p.created = System.currentTimeMillis();
		p.content = r.s("reblog_content") == null ? "" : r.s("reblog_content");
		p.image = r.files.containsKey("file") ? saveFile(r) : null;
		p.parent = parent;
		p.source = src;
		p.level = parent.level + 1;
		s.posts.add(p);
		Cmt c = newComment(me, parent, null, 11, p.content, p.image);
		s.notify(parent.author, me, type(parent), 11, parent, c, p.content);
		mention(me, r, p);
		return m("dashboard", s.dash(p, me));
	}

	private Cmt newComment(Account me, Post p, Cmt parent, int status, String content, String image) {
		Cmt c = new Cmt();
		c.id = s.next();
		c.created = System.currentTimeMillis();
		c.post = p;
		c.author = me;
		c.parent = parent;
		c.status = status;
		c.content = content == null ? "" : content;
		c.image = image;
		s.comments.add(c);
		return c;
	}

	private Object comment(Account me, Req r, Post p, Cmt parent) {
		if (p.commentFlag && p.author != me)
			throw fail(10006, "作者关闭了评论");
		if (r.s("comment_content") == null && !r.files.containsKey("file"))
			throw fail(10006, "评论不能为空");
		Cmt c = newComment(me, p, parent, parent == null ? 0 : 1, r.s("comment_content"), r.files.containsKey("file") ? saveFile(r) : null);
		if (parent == null)
			s.notify(p.author, me, type(p), 0, p, c, c.content);
		else
			s.notify(parent.author, me, 1, 1, p, c, c.content);
		for (long id : r.ids("target_ids")) {
			Account a = s.byId(id);
			if (a != null) {
				c.at.add(a);
				s.notify(a, me, 400, 10, p, c, c.content);
			}
		}
		return m("comment", s.comment(c, me));
	}

	private Object like(Account me, Post p) {
		for (Cmt c : s.comments)
			if (c.post == p && c.author == me && c.status == 12)
				return m("comment", s.comment(c, me));
		p.likes.add(me.id);
		Cmt c = newComment(me, p, null, 12, "", null);
		s.notify(p.author, me, type(p), 12, p, c, null);
		return m("comment", s.comment(c, me));
	}

	/** My own comments and replies, newest first, as dialog entries (type 91) with whom and what each answers. */
	private Object replies(Account me, Req r) {
		List<Cmt> list = new ArrayList<Cmt>();
		for (Cmt c : newest(s.comments))
			if (c.author == me && c.status <= 1)
				list.add(c);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Cmt c : cursorC(list, r)) {
			Post src = c.post.source != null ? c.post.source : c.post;
			out.add(m("dashboard_id", c.post.id, "dashboard_type", 91, "account_id", me.id, "account", s.user(me, null),
					"reply_account", s.user(c.parent != null ? c.parent.author : c.post.author, me), "dialog_id", c.id, "comment_id", c.id, "dialog_content", c.content,
					"dialog_image", c.image, "targetType", src.type, "targetId", c.post.id, "dashboard_time", Store.time(c.created),
					"dashboard_title", "", "dashboard_content", c.parent != null ? c.parent.content : c.post.content,
					"source_content", src.content, "source_client", Store.CLIENT_NAME));
		}
		return m("dashboards", out);
	}

	private Object noread(Account me, Req r) {
		int notes = 0, requests = 0, posts = 0;
		for (Note n : s.notes)
			if (n.to == me && !n.read)
				notes++;
		for (Rel q : s.requests)
			if (q.b == me)
				requests++;
		long since = r.l("dashboard_id", 0);
		for (Post p : timeline(me, r))
			if (p.id > since && p.author != me)
				posts++;
		return m("notify_number", notes, "friend_request_number", requests, "timeline_post_number", posts, "follower_number", me.newFollowers);
	}

	// ---- pin board

	/** Public photo posts, tagged with the media type when one is given. */
	private List<Post> pinPosts(int mediaType) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : newest(s.posts))
			if (p.source == null && p.perm == 40 && !p.photos.isEmpty() && (mediaType == 0 ? !p.media.isEmpty() : p.media.contains(mediaType)))
				list.add(p);
		return list;
	}

	/** One pin a post; media_id is the pin's id, which the board sends back as start_id for the next page. */
	private List<Map<String, Object>> pins(List<Post> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Post p : list) {
			Photo ph = p.photos.get(0);
			out.add(m("dashboard_id", p.id, "image", ph.file, "title", "", "text", p.content, "notes_num", s.notesNum(p),
					"width", ph.width, "height", ph.height, "media_id", p.id, "editor_num", 0));
		}
		return out;
	}
}
