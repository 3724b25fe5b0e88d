/*
 * Performs the same userInfo rebuild, a single-quoted self-closing element with escaped name,
 * photo, jid and uid. The extension, however, reports the jabber:client namespace instead of a
 * message-specific one. Events before the first userInfo start tag are skipped, and the parser
 * stays on that tag.
 */
package com.l99.dovebox.business.chat.config;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class UserInfoProviderEx implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception {

		StringBuffer sb = new StringBuffer();

		int eventType = xpp.getEventType();
		final String str;
		PacketExtension custom;
		while (true) {

			if (eventType == XmlPullParser.START_TAG) {

				if (xpp.getName().equals("userInfo")) {
					sb.append("<" + xpp.getName() + " name='"
							+ StringUtils.escapeForXML(xpp.getAttributeValue(null, "name")) + "'");
					sb.append(" photo='" + StringUtils.escapeForXML(xpp.getAttributeValue(null, "photo"))
							+ "'");
					// The jid keeps its domain part here; only QueryInfoIQProvider strips it.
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
							return "userInfo";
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
