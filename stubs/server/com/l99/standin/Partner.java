// Stand-in for the partner sign-in portal (GET /thirdparty_input.action?oauthType=QZONE|LXSINAWEIBO|QWEIBO_DOVEBOX...):
// the page where a user signs in with a partner account. Without partner_user it is a plain form asking for the
// partner user; with it, the reply redirects as the portal does to lxconnect://success?u=<long number>&p=<auth secret>
// of the account kept for that oauthType and partner user (made on the first sign-in). The partner's own password
// check is not stood in for. The binding page of the same portal (GET /thirdparty_bind.action?oauthType=LXSINAWEIBO|
// QWEIBO_DOVEBOX&long_no=..., BindWeiboActivity) asks the same way, binds that weibo user to the account long_no
// (user/syncinfo then lists it) and redirects to lxconnect://success.
package com.l99.standin;

import com.l99.standin.ApiServer.Req;
import com.l99.standin.Store.Account;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class Partner {

	private final Store s;
	/** oauthType + "/" + partner user -> the account made for it */
	private final Map<String, Account> mAccounts = new HashMap<String, Account>();

	Partner(Store store) {
		s = store;
	}

	void page(HttpExchange ex, Req r) throws IOException {
		String type = r.s("oauthType"), user = r.s("partner_user");
		byte[] body = new byte[0];
		if (user == null) {
			body = ("<html><body><form method=\"get\" action=\"thirdparty_input.action\"><input type=\"hidden\" name=\"oauthType\" value=\""
					+ type + "\"/><input name=\"partner_user\"/><input type=\"submit\" value=\"登录\"/></form></body></html>")
					.getBytes(StandardCharsets.UTF_8);
		} else {
			Account a = mAccounts.get(type + "/" + user);
			if (a == null) {
				a = new Account();
				a.id = s.next();
				a.longNo = ++s.mLongNo;
				a.name = user;
				a.password = UUID.randomUUID().toString();
				a.secret = UUID.randomUUID().toString();
				a.photo = "male.jpg";
				a.created = a.active = System.currentTimeMillis();
				s.accounts.add(a);
				mAccounts.put(type + "/" + user, a);
			}
			ex.getResponseHeaders().set("Location", "lxconnect://success?u=" + a.longNo + "&p=" + a.secret);
		}
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(user == null ? 200 : 302, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	void bind(HttpExchange ex, Req r) throws IOException {
		String type = r.s("oauthType"), user = r.s("partner_user");
		byte[] body = new byte[0];
		Account a = s.byLongNo(r.l("long_no", 0));
		if (user == null) {
			body = ("<html><body><form method=\"get\" action=\"thirdparty_bind.action\"><input type=\"hidden\" name=\"oauthType\" value=\""
					+ type + "\"/><input type=\"hidden\" name=\"long_no\" value=\"" + r.s("long_no")
					+ "\"/><input name=\"partner_user\"/><input type=\"submit\" value=\"绑定\"/></form></body></html>").getBytes(StandardCharsets.UTF_8);
		} else if (a != null) {
			s.bind(a, type, user);
			ex.getResponseHeaders().set("Location", "lxconnect://success");
		} else {
			ex.getResponseHeaders().set("Location", "lxconnect://cancel");
		}
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(user == null ? 200 : 302, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
