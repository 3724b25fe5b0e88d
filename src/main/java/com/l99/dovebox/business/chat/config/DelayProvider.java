/*
 * Turns a delay element into a packet extension whose XML is the element's escaped text between
 * plain delay tags, reported under the urn:xmpp:delay namespace. Events before the first delay
 * start tag are skipped, and attributes are not kept.
 */
package com.l99.dovebox.business.chat.config;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class DelayProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception {

		StringBuffer sb = new StringBuffer();

		int eventType = xpp.getEventType();
		final String str;
		PacketExtension delay;
		while (true) {

			if (eventType == XmlPullParser.START_TAG) {

				if (xpp.getName().equals("delay")) {
					sb.append("<" + xpp.getName() + ">");
					// nextText leaves the parser on the matching end tag, so getName on the next
					// line still yields delay for the closing tag.
					sb.append(StringUtils.escapeForXML(xpp.nextText()));
					sb.append("</" + xpp.getName() + ">");

					str = sb.toString();
					delay = new PacketExtension() {
						public String toXML() {
							return str;
						}

						public String getNamespace() {
							return "urn:xmpp:delay";
						}

						public String getElementName() {
							return "delay";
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

		return delay;
	};
}
