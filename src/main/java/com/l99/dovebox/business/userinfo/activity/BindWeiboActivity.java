package com.l99.dovebox.business.userinfo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseApplication;
import com.l99.dovebox.DoveboxApp;

/**
 * 绑定新浪/腾讯微博：第三方平台的页面在WebView里完成微博登录，为当前用户绑定，最后跳到
 * lxconnect://success（已绑定，返回RESULT_OK）或 lxconnect://cancel。
 */
public class BindWeiboActivity extends Activity {

	private static final String THIRDPARTY_BIND = "https://www.partner-portal.example/thirdparty_bind.action";
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(newButton(R.string.bind_sina, "LXSINAWEIBO"));
		root.addView(newButton(R.string.bind_tengxun, "QWEIBO_DOVEBOX"));
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("lxconnect://success")) {
					setResult(RESULT_OK);
					finish();
				} else if (url.startsWith("lxconnect://cancel")) {
					finish();
				} else {
					return false;
				}
				return true;
			}
		});
		root.addView(webview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private Button newButton(int text, final String oauthType) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind(oauthType);
			}
		});
		return button;
	}

	void bind(String oauthType) {
		String server = BaseApplication.getServer();
		String url = server != null ? "http://" + server + "/thirdparty_bind.action" : THIRDPARTY_BIND;
		webview.loadUrl(url + "?oauthType=" + oauthType + "&long_no=" + DoveboxApp.getInstance().getUser_2().long_no);
	}
}
