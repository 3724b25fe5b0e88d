/*
 * Parses a query IQ that lists users, rebuilding the query element and each userInfo child as XML
 * text held by an anonymous IQ. That text is the IQ's child element. Parsing runs until the
 * closing query tag or the end of the document. Other elements and text are ignored.
 */
package com.l99.dovebox.business.chat.config;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * we can get others' query info
 */
public class QueryInfoIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xpp) throws Exception {
		boolean over = false;
		StringBuffer sb = new StringBuffer();

		int eventType = xpp.getEventType();
		IQ iq;
		while (eventType != XmlPullParser.END_DOCUMENT && !over) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("query".equals(xpp.getName())) {
					sb.append("<" + xpp.getName() + " xmlns=\""
							+ StringUtils.escapeForXML(xpp.getNamespace()) + "\">");
				} else if ("userInfo".equals(xpp.getName())) {
					sb.append("<" + xpp.getName() + " name='"
							+ StringUtils.escapeForXML(xpp.getAttributeValue(null, "name")) + "'");
					sb.append(" photo='" + StringUtils.escapeForXML(xpp.getAttributeValue(null, "photo"))
							+ "'");
					// 服务器端jid，带domain
					String jid = xpp.getAttributeValue(null, "jid");
					// The jid is cut before its first @, so u1@server becomes u1; the attribute
					// must be present and contain @, otherwise this line throws.
					sb.append(" jid='" + StringUtils.escapeForXML(jid.substring(0, jid.indexOf("@")))
							+ "'");
					sb.append(" uid='" + StringUtils.escapeForXML(xpp.getAttributeValue(null, "uid"))
							+ "'");
					sb.append("/>");
				}
				break;
			case XmlPullParser.END_TAG:
				if ("query".equals(xpp.getName())) {
					sb.append("</" + xpp.getName() + ">");
					over = true;
					break;
				}
			}

			// Once over is set, next is not called, so the parser is left on the closing query tag
			// rather than past it.
			if (!over) {
				eventType = xpp.next();
			}
		}

		final String xml = sb.toString();
		iq = new IQ() {

			@Override
			public String getChildElementXML() {
				return xml;
			}
		};

		return iq;
	}
}
