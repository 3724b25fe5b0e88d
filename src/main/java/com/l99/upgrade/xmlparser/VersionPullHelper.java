/*
 * Parses the same version list by stepping through XML pull events instead of building a tree. The
 * list is created at the versions start tag, and the field values change at the code, name and
 * upgrade start tags. A Version is appended at each version end tag, and the result stays null if
 * no versions tag appears.
 */
package com.l99.upgrade.xmlparser;

import com.l99.upgrade.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionPullHelper 
{
	public List<Version> parseVersions(InputStream pull) throws XmlPullParserException, IOException
	{
		List<Version> versions = null;
		
		int code = -1;
		String name = null;
		boolean upgrade = false;
		
		//Pull解析器的初始化
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// With namespaces on, getName returns the local name, so prefixed tags still match.
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(pull, "UTF-8");
		
		int eventType = parser.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				break;
				
			// nextText reads the element's text and leaves the parser on its end tag, so the
			// next() at the bottom moves past it.
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if("versions".equals(tag))
					versions = new ArrayList<Version>();
				else if("code".equals(tag))
					code = Integer.parseInt(parser.nextText());
				else if("name".equals(tag))
					name = parser.nextText();
				else if("upgrade".equals(tag))
					upgrade = Boolean.parseBoolean(parser.nextText());
				break;
				
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if("version".equals(tag))
					versions.add(new Version(code, name, upgrade));
				break;
			}
			
			eventType = parser.next();
		}
		
		return versions;
	}
}
