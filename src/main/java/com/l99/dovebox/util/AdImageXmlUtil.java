/*
 * Pull-parses an XML stream into AdImage records, creating one at each image start tag, filling
 * its URL fields from child elements, and appending it to the list at the image end tag.
 */
package com.l99.dovebox.util;

import android.util.Xml;

import com.l99.dovebox.common.data.dao.AdImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdImageXmlUtil {
	// 实现获取数据
	public static List<AdImage> getAdImage(InputStream is)
			throws XmlPullParserException, IOException {
		AdImage image = null;
		List<AdImage> ImageList = new ArrayList<AdImage>();

		// 获取一个pull解析器
		XmlPullParser parser = Xml.newPullParser();
		// The stream is read as UTF-8.
		parser.setInput(is, "utf-8");

		int eventType = parser.getEventType();// 产生第一个事件
		while (eventType != XmlPullParser.END_DOCUMENT) {// 只要不是文档结束事件
			String tagName = parser.getName();

			// 判断当前事件是否是标签元素事件
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// 如果发现标签：搜有的标签都会在这里执行一次
				if ("image".equals(tagName)) {
					// URL tags need an enclosing image element, since this is the only place a
					// record is created.
					image = new AdImage();
				} else if ("image_url".equals(tagName)) {
					// nextText reads the element text and leaves the parser on its end tag;
					// escaped slashes are unescaped, so a\/b.png becomes a/b.png.
					image.image_url = parser.nextText().replace("\\/", "/");
				} else if ("rimage_url".equals(tagName)) {
					image.rimage_url = parser.nextText().replace("\\/", "/");
				} else if ("app_url".equals(tagName)) {
					image.app_url = parser.nextText().replace("\\/", "/");
				}
				break;
			case XmlPullParser.END_TAG:// 判断当前事件是否是标签元素结束事件
				if ("image".equals(tagName)) {
					ImageList.add(image);
				}
				break;
			default:
				break;
			}
			eventType = parser.next(); // 获取下一个事件
		}
		return ImageList;
	}
}
