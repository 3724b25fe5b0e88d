/*
 * Turns a sendTime element into a packet extension whose XML is only that element's escaped text
 * wrapped in sendTime tags, so a body of 42 becomes <sendTime>42</sendTime>. Events before the
 * first sendTime start tag are skipped, and attributes are dropped.
 */
package com.l99.dovebox.business.chat.config;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class SendTimeProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception {

		StringBuffer sb = new StringBuffer();

		int eventType = xpp.getEventType();
		final String str;
		PacketExtension sendTime;
		while (true) {

			if (eventType == XmlPullParser.START_TAG) {

				if (xpp.getName().equals("sendTime")) {
					sb.append("<" + xpp.getName() + ">");
					// After nextText the parser is on the closing sendTime tag, which is why the
					// end tag can reuse getName.
					sb.append(StringUtils.escapeForXML(xpp.nextText()));
					sb.append("</" + xpp.getName() + ">");

					str = sb.toString();
					sendTime = new PacketExtension() {
						public String toXML() {
							return str;
						}

						public String getNamespace() {
							return "http://nyx.l99.com/protocols/message#send_time";
						}

						public String getElementName() {
							return "sendTime";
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

		return sendTime;
	};
}
