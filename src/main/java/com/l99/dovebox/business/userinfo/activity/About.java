/*
 * Shows a fixed set of HTML pages bundled in the app assets in a WebView, one page per logo
 * button, under a title bar with a back button. onCreate inflates layout_about into content_root,
 * loads the lifangwang page and sends all six logo taps and the back tap to onClick, which moves
 * the highlight and swaps the page. onResume and onStop report the activity's visibility to
 * DoveboxApp.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.data.Response;
import com.l99.android.lifangwang.R;
import com.l99.base.BaseActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;

public class About extends BaseActivity<DoveboxApp, Response> implements View.OnClickListener {
	private WebView mWebView;
	private ImageView mBtnWwere9D;
	private ImageView mBtnWwere;
	private ImageView mBtnLifangwang;
	private ImageView mBtnShejishi;
	private ImageView mBtnStaryy;
	private ImageView mBtnCbs;
	private String mLanguages = "zh";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_back);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.label_about);
		FrameLayout content_root = (FrameLayout) findViewById(R.id.content_root);
		// Inflated without a parent, so the root's layout_ attributes are ignored and content_root
		// applies its own defaults when the view is added.
		View aboatview = LayoutInflater.from(this).inflate(R.layout.layout_about, null);
		content_root.addView(aboatview);

		mWebView = (WebView) aboatview.findViewById(R.id.web_id);
		mBtnLifangwang = (ImageView) aboatview.findViewById(R.id.lifangwang_id);
		mBtnWwere9D = (ImageView) aboatview.findViewById(R.id.wwere9d_id);
		mBtnStaryy = (ImageView) aboatview.findViewById(R.id.starry_id);
		mBtnWwere = (ImageView) aboatview.findViewById(R.id.wwere_id);
		mBtnShejishi = (ImageView) aboatview.findViewById(R.id.shejishi_id);
		mBtnCbs = (ImageView) aboatview.findViewById(R.id.cbs_id);

		// Starts on the same page that the lifangwang_id button loads; no button background is
		// changed here.
		mWebView.loadUrl(String.format("file:///android_asset/%s/about_lifangwang.html", mLanguages));
		mBtnWwere9D.setOnClickListener(this);
		mBtnStaryy.setOnClickListener(this);
		mBtnWwere.setOnClickListener(this);
		mBtnLifangwang.setOnClickListener(this);
		mBtnShejishi.setOnClickListener(this);
		mBtnCbs.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this activity as showing in the app-wide state and calls getFloatService with 0;
		// onStop clears the mark.
		DoveboxApp.getInstance().addActivityState(this, true);
		DoveboxApp.getInstance().getFloatService(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	public void onClick(View v) {
		// Each logo case gives its own button the logo_choose background, clears the other five
		// and loads the matching asset page, so exactly one logo is highlighted after any tap; a
		// new logo button has to be cleared in every other case too.
		switch (v.getId()) {
		case R.id.lifangwang_id :
			mBtnLifangwang.setBackgroundResource(R.drawable.logo_choose);
			mBtnWwere9D.setBackgroundDrawable(null);
			mBtnStaryy.setBackgroundDrawable(null);
			mBtnWwere.setBackgroundDrawable(null);
			mBtnCbs.setBackgroundDrawable(null);
			mBtnShejishi.setBackgroundDrawable(null);
			mWebView.loadUrl(String.format("file:///android_asset/%s/about_lifangwang.html", mLanguages));
			break;
		case R.id.shejishi_id :
			mBtnWwere9D.setBackgroundDrawable(null);
			mBtnStaryy.setBackgroundDrawable(null);
			mBtnLifangwang.setBackgroundDrawable(null);
			mBtnCbs.setBackgroundDrawable(null);
			mBtnWwere.setBackgroundDrawable(null);
			mBtnShejishi.setBackgroundResource(R.drawable.logo_choose);
			mWebView.loadUrl(String.format("file:///android_asset/%s/about_designer.html", mLanguages));
			break;
		case R.id.cbs_id :
			mBtnWwere9D.setBackgroundDrawable(null);
			mBtnStaryy.setBackgroundDrawable(null);
			mBtnLifangwang.setBackgroundDrawable(null);
			mBtnWwere.setBackgroundDrawable(null);
			mBtnShejishi.setBackgroundDrawable(null);
			mBtnCbs.setBackgroundResource(R.drawable.logo_choose);
			mWebView.loadUrl(String.format("file:///android_asset/%s/about_cbs.html", mLanguages));
			break;
		case R.id.wwere9d_id :
			mBtnWwere9D.setBackgroundResource(R.drawable.logo_choose);
			mBtnStaryy.setBackgroundDrawable(null);
			mBtnWwere.setBackgroundDrawable(null);
			mBtnLifangwang.setBackgroundDrawable(null);
			mBtnCbs.setBackgroundDrawable(null);
			mBtnShejishi.setBackgroundDrawable(null);

			mWebView.loadUrl(String.format("file:///android_asset/%s/about_wwere9d.html", mLanguages));
			break;
		case R.id.starry_id :
			mBtnWwere9D.setBackgroundDrawable(null);
			mBtnStaryy.setBackgroundResource(R.drawable.logo_choose);
			mBtnWwere.setBackgroundDrawable(null);
			mBtnLifangwang.setBackgroundDrawable(null);
			mBtnCbs.setBackgroundDrawable(null);
			mBtnShejishi.setBackgroundDrawable(null);

			mWebView.loadUrl(String.format("file:///android_asset/%s/about_starry.html", mLanguages));
			break;
		case R.id.wwere_id :
			mBtnWwere9D.setBackgroundDrawable(null);
			mBtnStaryy.setBackgroundDrawable(null);
			mBtnLifangwang.setBackgroundDrawable(null);
			mBtnCbs.setBackgroundDrawable(null);
			mBtnShejishi.setBackgroundDrawable(null);
			mBtnWwere.setBackgroundResource(R.drawable.logo_choose);
			mWebView.loadUrl(String.format("file:///android_asset/%s/about_wwere.html", mLanguages));
			break;
		case R.id.back :
			// finish() is overridden below, so the back button also gets the slide-out animation.
			finish();
			break;
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// Nothing on this screen makes a request, so no response handler is supplied.
		return null;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so the slide-in-from-left / slide-out-to-right pair replaces
		// the default exit transition.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}
}
