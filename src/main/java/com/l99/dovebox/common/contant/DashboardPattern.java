/*
 * Converts post text carrying ${lx-...} markers into plain text, display HTML, lists of
 * DashboardImageText text/image pieces, or text with <a> links. clear strips every marker.
 * convertToObject runs one of two cleaners that keep image markers, then convert splits on those
 * markers and pairs each one with a URL. fromHtmlToObject does a similar split on real HTML
 * images. replaceLink reads each ${lx-as-N}...${lx-ae-N} span, swaps it for a numbered placeholder
 * through removeString, then swaps each placeholder for an anchor.
 */
package com.l99.dovebox.common.contant;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.l99.dovebox.common.httpclient.PhotoAppend;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashboardPattern {
	// pattern
	public static final String LX_IMAGE = "(\\$\\{lx\\-image\\-\\d+\\})";
	public static final String LX_BR = "(\\$\\{lx\\-br\\})";
	public static final String LX_ASE = "(\\$\\{lx\\-a[se]\\-\\d+\\})";
	/**
	 * Used with Pattern.matches, so the whole string must be only literal backslash-n pairs or
	 * only whitespace; a backslash-n pair followed by a space matches neither branch.
	 */
	public static final String LX_END = "(\\\\n)+|(\\s)+";
	public static final String LX_MIDDOT = "&middot;";
	public static final String LX_QUOT = "&quot;";
	public static final String LX_NBSP = "&nbsp;";
	public static final String LX_AMP = "&amp;";

	/**
	 * 去除所有标记，返回纯文本
	 * 
	 * @param description
	 * @return
	 */
	public static String clear(String description) {
		// Null or empty input returns "", while input that cleans down to only whitespace returns
		// null, so callers can receive either.
		if (TextUtils.isEmpty(description))
			return "";
		// new lines
		String mResult = description.replaceAll(LX_BR,
				"\n\n        ");
		// lx-as
		mResult = mResult.replaceAll(LX_ASE, "");
		// lx-image
		mResult = mResult.replaceAll(LX_IMAGE, "");
		// entities
		mResult = mResult.replaceAll(LX_MIDDOT, "·");
		mResult = mResult.replaceAll(LX_QUOT, "\"");
		mResult = mResult.replace(LX_NBSP, " ");
		// &amp; is decoded last, so "&amp;quot;" ends as "&quot;" and is not decoded twice.
		mResult = mResult.replace(LX_AMP, "&");
		// all space
		if (Pattern.matches(LX_END, mResult)) {
			return null;
		} else {
			return mResult;
		}
	}

	/**
	 * 将HTML按其中的图片拆分成图文列表，没有图片时返回null
	 * 
	 * @param source
	 * @return
	 */
	public static ArrayList<DashboardImageText> fromHtmlToObject(String source) {
		// Parses with Html.fromHtml. Each piece holds the trimmed text since the previous image
		// plus this image's source, and text after the last image becomes a final piece with no
		// URL. Example: "a<img src='x'>b" gives (a, x) then (b, no URL). Returns null when there
		// are no images, even if there is text.
		Spanned spanned = Html.fromHtml(source);
		ArrayList<DashboardImageText> list = null;
		int end = 0;
		ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
		if (imageSpans == null || imageSpans.length == 0)
			return list;

		DashboardImageText obj;
		for (ImageSpan imageSpan : imageSpans) {
			int start = spanned.getSpanStart(imageSpan);
			obj = new DashboardImageText();
			obj.setText(spanned.subSequence(end, start).toString().trim());
			obj.setUrl(imageSpan.getSource());
			if (list == null) {
				list = new ArrayList<DashboardImageText>();
			}
			list.add(obj);
			end = spanned.getSpanEnd(imageSpan);
		}

		// append remain
		if (end < spanned.length()) {
			obj = new DashboardImageText();
			obj.setText(spanned.subSequence(end, spanned.length()).toString().trim());
			if (list == null) {
				list = new ArrayList<DashboardImageText>();
			}
			list.add(obj);
		}
		return list;
	}

	public static ArrayList<DashboardImageText> convertToObject(
			Boolean isDialog, String description, List<String> imageUrl) {
		String src;
		// isDialog is unboxed, so a null Boolean throws NullPointerException; true keeps entities
		// encoded for HTML, false decodes them.
		if (isDialog) {
			// 去除所有家园的HTML标签等
			src = clearDashboardHtmlPattern(description);
		} else {
			// 去除所有HTML标签等
			src = clearDashboardPattern(description);
		}
		if (TextUtils.isEmpty(src))
			return null;

		ArrayList<DashboardImageText> mResult = null;
		int size = (imageUrl != null && imageUrl.size() > 0) ? imageUrl.size()
				: 0;
		mResult = new ArrayList<DashboardImageText>(size);
		// Each image marker takes the next URL by position, not by its number, so imageUrl needs
		// at least as many entries as there are markers. Example: "a${lx-image-7}b${lx-image-2}"
		// with [u0, u1] gives (a, u0) then (b, u1), each URL passed through
		// PhotoAppend.appendDashboardUrl.
		convert(src, imageUrl, mResult);
		return mResult;
	}

	/**
	 * 转换，按图片标记拆分文字，并将图片url转换成绝对地址
	 * 
	 * @param src
	 * @param imageUrl
	 * @param list
	 */
	private static void convert(String src, List<String> imageUrl,
			ArrayList<DashboardImageText> list) {
		if (TextUtils.isEmpty(src))
			return;

		Pattern p_image = Pattern.compile(LX_IMAGE);
		Matcher m_image = p_image.matcher(src);
		int start = 0, end = 0;
		DashboardImageText obj;
		int url_index = 0;
		while (m_image.find()) {
			obj = new DashboardImageText();
			// 获取开头索引
			start = end;
			// end still holds the previous marker's end here, so start..end is the text between
			// two markers; a marker at the very start leaves that piece's text unset.
			end = m_image.start();
			if (start < end) {
				obj.setText(src.substring(start, end));
			}

			// 重新对下一次开始进行索引
			end = m_image.end();

			// 图片
			obj.setUrl(PhotoAppend.appendDashboardUrl(imageUrl.get(url_index)));
			url_index++;
			list.add(obj);
		}

		// append remain
		start = end;
		end = src.length();
		if (start < end) {
			obj = new DashboardImageText();
			obj.setText(src.substring(start, end));
			list.add(obj);
		}
	}

	/**
	 * Like clear, but keeps image markers for convert and leaves &nbsp; as it is.
	 */
	private static String clearDashboardPattern(String description) {
		// Gives the same empty and whitespace-only results as clear.
		if (TextUtils.isEmpty(description))
			return "";
		// new lines
		String mResult = description.replaceAll(LX_BR,
				"\n\n        ");
		// lx-as
		mResult = mResult.replaceAll(LX_ASE, "");
		// entities
		mResult = mResult.replaceAll(LX_MIDDOT, "·");
		mResult = mResult.replaceAll(LX_QUOT, "\"");
		mResult = mResult.replace(LX_AMP, "&");
		// all space
		if (Pattern.matches(LX_END, mResult)) {
			return null;
		} else {
			return mResult;
		}

	}

	/**
	 * Breaks become two <br> tags and eight &nbsp; indents, entities stay encoded, and image
	 * markers stay for convert.
	 */
	public static String clearDashboardHtmlPattern(String description) {
		if (TextUtils.isEmpty(description))
			return "";
		// new lines
		String mResult = description.replaceAll(LX_BR,
				"<br><br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		// lx-as
		mResult = mResult.replaceAll(LX_ASE, "");
		// all space
		if (Pattern.matches(LX_END, mResult)) {
			return null;
		} else {
			return mResult;
		}

	}

	/**
	 * 获取描述中的
	 * <a>润笔</a>
	 * 
	 * @param content
	 * @param text_href
	 * @return
	 */
	public static ArrayList<String> getPattern(String content, List<String> text_href) {
		// Anchor i uses text_href.get(i) as href and the text between ${lx-as-i} and ${lx-ae-i}; a
		// missing pair makes the word null the link text. Example: "${lx-as-0}Go${lx-ae-0}" with
		// [h] gives <a href="h">Go</a>.
		ArrayList<String> temp = getPatterns(false, content, text_href.size());
		ArrayList<String> alinks = new ArrayList<String>();
		for (int i = 0; i < temp.size(); i++) {
			StringBuilder sb = new StringBuilder();
			sb.append("<a href=").append("\"").append(text_href.get(i))
					.append("\">").append(temp.get(i)).append("</a>");
			alinks.add(sb.toString());
		}

		return alinks;
	}

	public static ArrayList<String> getPatterns(Boolean isRemove, String html, int num) {
		// A new list is stored in the static myList and returned on each call. With isRemove, each
		// entry is the whole span including both markers, which removeString needs in order to cut
		// the span out.
		myList = new ArrayList<String>();
		for (int i = 0; i < num; i++) {
			String p_as = new StringBuilder(LX_AS).append(i).toString();
			String p_ae = new StringBuilder(LX_AE).append(i).toString();
			if (isRemove) {

				StringBuffer sBuffer = new StringBuffer();
				sBuffer.append(new StringBuilder(p_as).append("}").toString())
						.append(getPattern(html, p_as, p_ae))
						.append(new StringBuilder(p_ae).append("}").toString());
				myList.add(sBuffer.toString());
			} else {
				myList.add(getPattern(html, p_as, p_ae));
			}

		}

		return myList;
	}

	private static String LX_AS = "${lx-as-";
	private static String LX_AE = "${lx-ae-";

	private static ArrayList<String> myList;

	/**
	 * 获取父索引具体的文字
	 * 
	 * @param html
	 * @param p_as
	 * @param p_ae
	 * @return
	 */
	public static String getPattern(String html, String p_as, String p_ae) {

		int len = html.length();

		String s_as = p_as + "}";
		int as = html.indexOf(s_as);
		// The end marker is searched for only after the start marker, so an end marker placed
		// earlier is ignored.
		int ae = as >= 0 ? html.indexOf(p_ae + "}", as + s_as.length()) : -1;

		// The text starts right after the whole start marker. The result is null when either
		// marker is not found.
		if (as >= 0 && ae >= as + s_as.length()
				&& ae <= len) {
			return html.substring(
					as + s_as.length(), ae);
		} else {
			return null;
		}
	}
	
	

	/**
	 * 删除字符串
	 * 
	 * @param string
	 * @param hrefs
	 * @return
	 */
	public static String removeString(String string, List<String> hrefs) {
		String remainString = string;
		if (remainString == null || hrefs.size() == 0) {
			return remainString;
		} else {
			ArrayList<String> temp = getPatterns(true, remainString, hrefs.size());
			if (temp == null || temp.size() == 0)
				return remainString;
			for (int i = 0; i < temp.size(); i++) {
				String tempstring = temp.get(i);
				// String.replace swaps every literal occurrence, so "${lx-as-0}Go${lx-ae-0}"
				// becomes "text_link_replace+0".
				remainString = remainString.replace(tempstring, "text_link_replace+"+i);
			}
		}

		return remainString;
	}
	
	
	public static String replaceLink(String string, List<String> hrefs) {
		String remainString = string;
		String tempString = string;

		// Anchors are built from the unmodified string, before removeString replaces the spans
		// they are read from.
		ArrayList<String> alinks = getPattern(remainString, hrefs);

		tempString = removeString(tempString, hrefs);
		
		// The descending order matters at eleven or more links: "text_link_replace+1" is a prefix
		// of "text_link_replace+10", so index 10 must be replaced first.
		for (int i = hrefs.size() - 1; i >= 0; i--) {
			tempString = tempString.replace("text_link_replace+"+i, alinks.get(i));
		}

		return tempString;
	}

}
