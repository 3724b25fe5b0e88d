/*
 * Handles callbacks from the WeChat SDK. onCreate and onNewIntent hand the incoming intent to the
 * shared ShareUtil.api, which calls back into onReq or onResp on this activity. onReq pulls a
 * dashboard id out of the message's extInfo and opens WelcomActivity with it. onResp turns the
 * result code into a string resource id and sends it as a sticky broadcast. Both callbacks finish
 * the activity.
 */
package com.l99.android.activities.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.l99.R;
import com.l99.dovebox.WelcomActivity;
import com.l99.dovebox.util.ShareUtil;
import com.l99.support.Start;
import com.l99.utils.Log;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	public static String WEXINBROADCAST = "wexinbroadcast";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("l99", "WXEntryActivity ---- ");
		// Creates the shared API object here if it is still null, so handleIntent has an instance
		// even when this activity is the first code in the process to use it.
		if (ShareUtil.api == null) {
			ShareUtil.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		}
		ShareUtil.api.handleIntent(getIntent(), this); 
	}
	
	@Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
  
        // Replaces the stored intent, so later getIntent calls return the newest intent and not
        // the one the activity was created with.
        setIntent(intent);
        ShareUtil.api.handleIntent(intent, this);
        Log.v("l99", "onNewIntent ...........");
    }  
  
    @Override  
    public void onReq(BaseReq req) {
    	Log.v("l99", "onReq ...........");
    	switch (req.getType()) {
        case 4: // show message from WeChat
        	WXMediaMessage message = ((ShowMessageFromWX.Req)req).message;
            WXAppExtendObject obj = (WXAppExtendObject)message.mediaObject;
            String dashboard_id_str = obj.extInfo;
            if (dashboard_id_str != null && !dashboard_id_str.equals("")) {
            	// Keeps the text after the first "=". For example, "dashboardid=123" becomes
            	// "123", and text without "=" becomes "". A null extInfo is passed on as null.
            	String[] str_temp = dashboard_id_str.split("=");
                dashboard_id_str = str_temp.length > 1 ? str_temp[1] : "";
			}
            
            Bundle b = new Bundle();
            b.putString("weixin", "weixin");
            b.putString("dashboardId", dashboard_id_str);
			Start.start(WXEntryActivity.this, WelcomActivity.class, b, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            break;
        default:
            break;
        }
    	// Runs for every request type, including the ones the switch ignores, so the activity
    	// never stays on screen.
    	finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;
        
        // Any code other than the three listed falls to errcode_unknown, so result always ends as
        // a string resource id.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = com.l99.android.lifangwang.R.string.errcode_success;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = com.l99.android.lifangwang.R.string.errcode_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = com.l99.android.lifangwang.R.string.errcode_deny;
            break;
        default:
            result = com.l99.android.lifangwang.R.string.errcode_unknown;
            break;
        }
        Intent intent = new Intent();
        intent.setAction(WEXINBROADCAST);
        intent.putExtra("weixinmessage",result);
        // The broadcast is sticky, so a receiver registered after this activity has finished still
        // gets the last result.
        sendStickyBroadcast(intent);
        finish();
    }
}
