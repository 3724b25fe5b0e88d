/*
 * Builds a vertical column from a list of text/image entries. Each entry with text adds a
 * TextView, and each entry with an image URL adds a PhotosItemDashboard sized as a MAX_WIDTH
 * square, which opens the viewer on text_images. When text_href is non-empty, the text is parsed
 * as HTML and every link gets a handler: outside URLs open in a browser, while links on one site
 * host become in-app navigation to a user page or a dashboard fragment. Views are only appended,
 * so calling initView twice duplicates the content.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.dashboard.activity.fragment.DashboardcontentFragment2;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.common.contant.DashboardImageText;
import com.l99.support.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextItemDashboard  extends LinearLayout {

	public TextItemDashboard(Context context) {
		this(context, null);
	}

	public TextItemDashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * A null objList adds nothing; the content parameter is not read.
	 */
	public void  initView(ArrayList<DashboardImageText> objList,List<String> text_images,List<String> text_href,String content){
		if(objList!=null){
			int size = objList.size();
			for (int i = 0; i < size; i++) {
				if(!TextUtils.isEmpty(objList.get(i).getText())){
					TextView text = new TextView(getContext());
					text.setTextColor(getResources().getColor(R.color.content));
					text.setTextSize(16);
					// With no hrefs, plain URLs in the text are auto-linked with default handling;
					// otherwise HTML links get the custom handlers built by linkParse.
					if(text_href==null||text_href.size()==0){
						text.setAutoLinkMask(Linkify.WEB_URLS);
						text.setText(objList.get(i).getText());
					}else{
					text.setClickable(true); 
					// LinkMovementMethod is what delivers taps on the text to the ClickableSpans.
					text.setMovementMethod(LinkMovementMethod.getInstance());
					text.setText(linkParse(objList.get(i).getText().toString()));
					}
					
					addView(text);
				}
				if(!TextUtils.isEmpty(objList.get(i).getUrl())){
					PhotosItemDashboard item = new PhotosItemDashboard(getContext());
					item.loadPhoto(0, 0, objList.get(i).getUrl());
					item.setLayoutParams();
					// The cast requires text_images to be an ArrayList; the position is the index
					// i in objList, so the viewer opens the matching image only if text_images has
					// one entry per objList index.
					item.setPhotosUrl((ArrayList<String>)text_images);
					item.setPosition(i);
					addView(item);
				}
			}
					
		}
	}
	
	/**
	 * Converts the HTML to spans, then replaces each URLSpan with a ClickableSpan over the same
	 * range, so taps run the routing below instead of the default link opening.
	 */
	private SpannableStringBuilder linkParse(String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Spanned spanned =Html.fromHtml(content);
		sb.append(spanned);
		for (final ClickableSpan ckSpan : sb.getSpans(0, sb.length(), URLSpan.class)) {
			int start = sb.getSpanStart(ckSpan);
			int end = sb.getSpanEnd(ckSpan);
			// The original span is removed so only the new handler fires; the closure still holds
			// it in order to read its URL.
			sb.removeSpan(ckSpan);  
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					String url = ((URLSpan) ckSpan).getURL();
					if(!TextUtils.isEmpty(url)){
						// Any URL not containing the site host opens in an external viewer;
						// EXTRA_APPLICATION_ID asks the browser to reuse one window for this app.
						if(!url.contains("www.host.example")){
							Uri uri = Uri.parse(url);
							   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							   intent.putExtra(Browser.EXTRA_APPLICATION_ID,
									   getContext().getPackageName());
							   getContext().startActivity(intent);
						}else{
							int type=0;
							long data=0;
							if (url != null && !TextUtils.isEmpty(url)) {
								// Keys are checked in this order and the first match wins; a site
								// URL with none of the three keys stays type 0 and is treated as a
								// user link.
								if (url.contains("textId")) {
									type = 10;
								} else if (url.contains("arrayId")) {
									type = 21;
								} else if (url.contains("pictureId")) {
									type = 20;
								}
								String reg = "[0-9]+";
								Pattern pa = Pattern.compile(reg);
								Matcher ma = pa.matcher(url);
								// Keeps the last run of digits anywhere in the URL; for example,
								// "...?textId=123" gives type 10 and data 123.
								while (ma.find()) {
									data = Long.valueOf(ma.group(0));
								}
							}
	
							if (type == 0) {
								Bundle bundle = new Bundle();
								bundle.putLong("long_no", data);
								// Type 0 opens the user page with the number as long_no; the
								// context must be an Activity.
								Start.start((Activity) getContext(), UserDomain.class, bundle);
								((Activity) getContext()).overridePendingTransition(
										com.l99.R.anim.slide_in_from_right,
										com.l99.R.anim.slide_out_to_left);
							} else {
								Bundle bundle = new Bundle();
								bundle.putInt("dashboard_type", type);
								bundle.putLong("dashboard_data", data);
								bundle.putLong("dashboard_id", 0);
								// Other types open a content fragment with dashboard_id 0; the
								// cast below requires the hosting context to be DashboardContent.
								DashboardcontentFragment2  fraagment2 = new DashboardcontentFragment2();
								fraagment2.setArguments(bundle);
								((DashboardContent)getContext()).onCreateFragment(fraagment2, 0,0);

							}
						}
					}
				}
			};  
			// Exclusive at both ends, so text inserted at either edge does not extend the link.
			sb.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

}
