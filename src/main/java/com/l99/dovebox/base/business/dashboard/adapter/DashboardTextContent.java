/*
 * Splits mData.dashboard_content into display items at the lx markers. Each stretch of plain text
 * before a marker, and each image marker, starts a fresh builder through initSSB and is added with
 * addTextObj or addImgObj. Line-break and link markers are written into the current mSsb as HTML
 * tags. Any text after the last marker is appended, then a final addTextObj closes the list.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.l99.dovebox.common.data.dao.AbsDashboard;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DashboardTextContent extends AbsDashboardContent {
	/**
	 * 匹配 ${lx-as-N}、${lx-ae-N}、${lx-image-N} 和 ${lx-br} 标记
	 */
	private final String LX_ASE = "(\\$\\{lx\\-a[se]\\-\\d+\\}|\\$\\{lx\\-image\\-\\d+\\}|\\$\\{lx\\-br\\})";

	public DashboardTextContent(AbsDashboard data) {
		super(data);
	}


	@Override
	public List<DashboardItemData> getItemListData() {
		// dashboard_content must be non-null, because the matcher is built on it directly.
		String content = mData.dashboard_content;
		Pattern dPattern = Pattern.compile("\\d+");
		Pattern pattern = Pattern.compile(LX_ASE);
		Matcher matcher = pattern.matcher(content);
		// end marks where the previous marker stopped, so each substring from end to start is the
		// plain text between two markers.
		int end = 0;
		while (matcher.find()) {
			int start = matcher.start();
			String txt = content.substring(end, start);
			if (!TextUtils.isEmpty(txt)) {
				initSSB();
				mSsb.append(txt);
				addTextObj();
			}
			end = matcher.end();
			txt = content.substring(start, end);
			Matcher dMatcher = dPattern.matcher(txt);
			// The marker text is exactly ${lx-br}, so the replace adds a single <br> to the
			// current builder.
			if (txt.contains("${lx-br}")) {
				mSsb.append(txt.replace("${lx-br}", "<br>"));
			} else if (txt.contains("${lx-image-")) {
				initSSB();
				appendImg(mData, dMatcher, mSsb);
				addImgObj();
			} else if (txt.contains("${lx-as-")) {
				// ${lx-as-N} opens an anchor pointing to hrefs[N], and the matching ${lx-ae-N}
				// closes it with <br></a>.
				appendLink(mData, dMatcher, mSsb);
			} else if (txt.contains("${lx-ae-")) {
				mSsb.append("<br>");
				mSsb.append("</a>");
			} else {
				mSsb.append(txt);
			}
		}
		// The trailing text is appended without calling initSSB, so it joins whatever builder is
		// current before the final addTextObj.
		if (end < content.length()) {
			mSsb.append(content.subSequence(end, content.length()));
		}
		addTextObj();
		return mListData;
	}

	/**
	 * Uses the first digit run in the marker as an index into data.hrefs. Example: ${lx-as-2}
	 * appends <br><a href="hrefs[2]">. A parse or index error is caught and printed.
	 */
	private void appendLink(AbsDashboard data, Matcher dMatcher,
			SpannableStringBuilder ssb) {
		try {
			if (dMatcher.find() && !TextUtils.isEmpty(dMatcher.group())) {
				ssb.append("<br>");
				ssb.append("<a href=");
				ssb.append("\"");
				ssb.append(data.hrefs[Integer.parseInt(dMatcher.group())]);
				ssb.append("\"");
				ssb.append(">");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends <br> and then text_images[N] for marker ${lx-image-N}; the caller then adds that
	 * builder as an image item.
	 */
	private void appendImg(AbsDashboard data, Matcher dMatcher,
			SpannableStringBuilder ssb) {
		try {
			if (dMatcher.find() && !TextUtils.isEmpty(dMatcher.group())) {
				ssb.append("<br>");
				ssb.append(data.text_images[Integer.parseInt(dMatcher.group())]);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
