package com.l99.dovebox.business.chat.utils;

import com.l99.base.BaseApplication;
import com.l99.dovebox.business.chat.config.CustomProvider;
import com.l99.dovebox.business.chat.config.DelayProvider;
import com.l99.dovebox.business.chat.config.QueryInfoIQProvider;
import com.l99.dovebox.business.chat.config.SendTimeProvider;
import com.l99.dovebox.business.chat.config.ToUserInfoProvider;
import com.l99.dovebox.business.chat.config.UserInfoProvider;
import com.l99.dovebox.business.chat.config.UserInfoProviderEx;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * IM 服务器的连接。getConn 返回已连上的共享连接，登录由 XMPPConnLogic 做。
 */
public class IMConnUtils {

	public static final String HOST = "im.example";
	public static final int PORT = 5222;
	public static final String SERVICE_NAME = "im.example";

	private static XMPPConnection s_conn;

	static {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addExtensionProvider("custom", "http://nyx.l99.com/protocols/message#file", new CustomProvider());
		pm.addExtensionProvider("sendTime", "http://nyx.l99.com/protocols/message#send_time", new SendTimeProvider());
		pm.addExtensionProvider("userInfo", "http://nyx.l99.com/protocols/message#user_info", new UserInfoProvider());
		pm.addExtensionProvider("userInfo", "jabber:client", new UserInfoProviderEx());
		pm.addExtensionProvider("toUserInfo", "jabber:client", new ToUserInfoProvider());
		pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#user", new QueryInfoIQProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new QueryInfoIQProvider());
	}

	/** 已连着就返回同一个连接，否则新建一个并连上 */
	public static synchronized XMPPConnection getConn() throws XMPPException {
		if (s_conn == null || !s_conn.isConnected()) {
			String host = HOST;
			// 设置了 l99.server（如 127.0.0.1:8099）时连到它的主机，端口仍是 PORT，服务名不变
			String server = BaseApplication.getServer();
			if (server != null)
				host = server.split(":")[0];
			XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration(host, PORT, SERVICE_NAME));
			conn.connect();
			s_conn = conn;
		}
		return s_conn;
	}
}
