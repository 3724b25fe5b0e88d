/*
 * Rebuilds an incoming custom message element as XML text and wraps it in a packet extension that
 * replays that text unchanged. parseExtension skips parser events until a start tag named custom.
 * It copies a fixed set of that tag's attributes, XML-escaped, into a self-closing element and
 * stops, so any child content is dropped. The extension reports the element name custom and a
 * fixed namespace, but that namespace is not written into the XML text.
 */
package com.l99.dovebox.business.chat.config;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class CustomProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception {

		StringBuffer sb = new StringBuffer();

		int eventType = xpp.getEventType();
		final String str;
		PacketExtension custom;
		while (true) {

			if (eventType == XmlPullParser.START_TAG) {

				// Any other start tag, and every non-start event, only advances the parser; the
				// loop ends only through the break below, which leaves the parser on the custom
				// start tag.
				if (xpp.getName().equals("custom")) {
					sb.append("<" + xpp.getName() + " name= \""
							+ StringUtils.escapeForXML(xpp.getAttributeValue(null, "name")) + "\"");

					sb.append(" desc=\"" + StringUtils.escapeForXML(xpp.getAttributeValue(null, "desc"))
							+ "\"");
					sb.append(" type=\"" + StringUtils.escapeForXML(xpp.getAttributeValue(null, "type"))
							+ "\"");
					sb.append(" source=\""
							+ StringUtils.escapeForXML(xpp.getAttributeValue(null, "source")) + "\"");

					sb.append(" date=\"" + StringUtils.escapeForXML(xpp.getAttributeValue(null, "date"))
							+ "\"");

					sb.append(" avatarPath=\""
							+ StringUtils.escapeForXML(xpp.getAttributeValue(null, "avatarPath")) + "\"");
					sb.append(" duration=\""
							+ StringUtils.escapeForXML(xpp.getAttributeValue(null, "duration")) + "\"");

					sb.append(" longNO=\""
							+ StringUtils.escapeForXML(xpp.getAttributeValue(null, "longNO")) + "\"");

					sb.append(" videoThumbnailImage=\""
							+ StringUtils.escapeForXML(xpp.getAttributeValue(null, "videoThumbnailImage"))
							+ "\"");

					sb.append(" uid=\"" + StringUtils.escapeForXML(xpp.getAttributeValue(null, "uid"))
							+ "\"");

					// The four optional attributes below are written only when present and not the
					// literal text null, so an attribute whose value is the word null is left out
					// instead of being copied as linkURL="null".
					String linkURL = xpp.getAttributeValue(null, "linkURL");
					if (!"null".equals(linkURL) && linkURL != null) {
						linkURL = StringUtils.escapeForXML(linkURL);
						sb.append(" linkURL=\"" + linkURL + "\"");
					}
					String linkImage = xpp.getAttributeValue(null, "linkImage");
					if (!"null".equals(linkImage) && linkImage != null) {
						linkImage = StringUtils.escapeForXML(linkImage);
						sb.append(" linkImage=\"" + linkImage + "\"");
					}

					String lat = xpp.getAttributeValue(null, "lat");
					if (!"null".equals(lat) && lat != null) {
						sb.append(" lat=\"" + StringUtils.escapeForXML(lat) + "\"");
					}

					String lng = xpp.getAttributeValue(null, "lng");
					if (!"null".equals(lng) && lng != null) {
						sb.append(" lng=\"" + StringUtils.escapeForXML(lng) + "\"");
					}

					

					sb.append("/>");

					// str is final so the anonymous extension can capture it; toXML then returns
					// the same built text on every call.
					str = sb.toString();
					custom = new PacketExtension() {
						public String toXML() {
							return str;
						}

						public String getNamespace() {
							return "http://nyx.l99.com/protocols/message#file";
						}

						public String getElementName() {
							return "custom";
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
