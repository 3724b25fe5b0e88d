/*
 * Rebuilds a toUserInfo element as a self-closing element carrying its name, photo, jid and uid
 * attributes, escaped and in single quotes. It returns that element as a packet extension
 * reporting the jabber:client namespace. Events before the first toUserInfo start tag are skipped,
 * and the parser is left on that start tag.
 */
package com.l99.dovebox.business.chat.config;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class ToUserInfoProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception {

		StringBuffer sb = new StringBuffer();

		int eventType = xpp.getEventType();
		final String str;
		PacketExtension custom;
		while (true) {

			if (eventType == XmlPullParser.START_TAG) {

				if (xpp.getName().equals("toUserInfo")) {
					sb.append("<" + xpp.getName() + " name='"
							+ StringUtils.escapeForXML(xpp.getAttributeValue(null, "name")) + "'");
					sb.append(" photo='" + StringUtils.escapeForXML(xpp.getAttributeValue(null, "photo"))
							+ "'");
					// The jid is copied whole, domain included, unlike QueryInfoIQProvider, which
					// drops everything from the @ on.
					sb.append(" jid='" + StringUtils.escapeForXML(xpp.getAttributeValue(null, "jid"))
							+ "'");
					sb.append(" uid='" + StringUtils.escapeForXML(xpp.getAttributeValue(null, "uid"))
							+ "'");

					sb.append("/>");

					str = sb.toString();
					custom = new PacketExtension() {
						public String toXML() {
							return str;
						}

						public String getNamespace() {
							return "jabber:client";
						}

						public String getElementName() {
							return "toUserInfo";
						};
					};
					break;
				} else {
					eventType = xpp.next();
				}

			} else {
				eventType = xpp.next();
			}
		}

		return custom;
	};
}
