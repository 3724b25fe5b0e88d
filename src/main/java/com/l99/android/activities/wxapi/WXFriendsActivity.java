/*
 * Opened through a data URI. It reads the "dashboardid" query parameter and passes it, together
 * with a "weixin" marker, to WelcomActivity, then finishes.
 */
package com.l99.android.activities.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.l99.R;
import com.l99.dovebox.WelcomActivity;
import com.l99.support.Start;

public class WXFriendsActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		friendsIntent(in.getData());
	}
	
	
	private void friendsIntent(Uri uri) {  
	    // With no data URI, nothing is started and finish is not called here.
	    if (uri != null) {
			// Returns null when the parameter is absent, and that null is stored in the bundle
			// unchanged.
			String dashboard_id_str = uri.getQueryParameter("dashboardid");
			Bundle b = new Bundle();
            b.putString("weixin", "weixin");
            b.putString("dashboardId", dashboard_id_str);
            Start.start(WXFriendsActivity.this, WelcomActivity.class, b, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            finish();
		}
	}

}
