/*
 * Launch screen that decides where the app starts. It finishes without starting Main when check()
 * fails or the app is registering; otherwise it starts Baidu push. Notification and share intents
 * become Main launches carrying notify_type or wexin_type extras, and this activity then finishes.
 * A plain launch waits 1500 ms before starting Main. A push intent starts Main at once with its
 * dashboard id, whether it comes at creation or later through onNewIntent.
 */
package com.l99.dovebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.l99.android.lifangwang.R;
import com.l99.baidu.push.Utils;
import com.l99.base.BaseActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.guide.widget.GuideView;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.wbtech.ums.UmsAgent;

public class WelcomActivity extends BaseActivity<DoveboxApp, Response> implements IUnnetListener {
	private boolean isFromBaiduPush = false;
	private long dashboardId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_welcom);
		
		UmsAgent.postClientData(this);
		
		// check() fails for a stored user whose status is 2 and who has a mobile phone; the
		// activity then just finishes.
		if (!check()) {
			finish();
		} else {
			if (DoveboxApp.getInstance().isRegister) {
				finish();
			}
			else {
				//百度推送
				PushManager.startWork(getApplicationContext(),
						0, 
						Utils.getMetaValue(this, "api_key"));
				
				//取Intent数据
				if (!receiveData()) {
					finish();
				} else {
					getBaiduData(getIntent());
					if (isFromBaiduPush) {
						// A push intent seen at creation skips the delay and opens Main straight
						// away.
						startMain(dashboardId);
					} else {
						findViewById(R.id.guide_view).postDelayed(new Runnable() {
							@Override
							public void run() {
								// This is checked again because a push delivered through
								// onNewIntent during the 1500 ms wait has already started Main.
								if (!isFromBaiduPush) {
									startMain(0);
								}
							}
							
						}, 1500);
					}
				}
			}
		}
	}

	private boolean check() {
		return !(DoveboxApp.getInstance().getUser_2() != null && DoveboxApp.getInstance().getUser_2().status == 2 && DoveboxApp.getInstance().getUser_2().mobile_phone != null);
	}
	
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	getBaiduData(intent);
		if (isFromBaiduPush) {
			startMain(dashboardId);
		}
    }
    
	private void getBaiduData(Intent intent) {
    	// Both values latch: once a push flag or a non-zero id is seen, later intents cannot clear
    	// or replace it.
    	if(!isFromBaiduPush)
    		isFromBaiduPush = intent.getBooleanExtra("baidu", false);
    	if(dashboardId == 0)
    		dashboardId = intent.getLongExtra("dashboard_id", 0);
	}



	// 取Intent里的数据
	private boolean receiveData() {
		// Returns true only for a plain launch. Notification and share intents start Main
		// themselves and return false, which makes onCreate finish.
		boolean is_start_startup = false;
			Intent i = getIntent();
			if("notification".equals(i.getStringExtra("from"))){
				// A missing "type" is treated as 90. Types outside 90–92 start nothing.
				switch (i.getIntExtra("type", 90)) {
				case 90:
					Bundle bundle = new Bundle();
					bundle.putInt("notify_type", 90);
					bundle.putLong("account_id", i.getLongExtra("account_id", 0));
					bundle.putSerializable("account_user", i.getSerializableExtra("account_user"));
					Start.start(this, Main.class, bundle);
					break;
				case 91:
					Bundle follower_bundle = new Bundle();
					follower_bundle.putInt("notify_type", 91);
					follower_bundle.putInt("follower_num", i.getIntExtra("follow", 0));
					Start.start(this, Main.class, follower_bundle);
					break;
				case 92:
					Bundle bundle2 = new Bundle();
					bundle2.putInt("notify_type", 92);
					Start.start(this, Main.class, bundle2);
				}
			}
			//WXEntryActivty发送的广播
			else if("weixin".equals(i.getStringExtra("weixin"))){
				Bundle	extras = getIntent().getExtras();
				String wexindashboardId = "";
                if(extras!=null){
                	wexindashboardId = extras.getString("dashboardId");
                }
                if((wexindashboardId!=null)&&(!wexindashboardId.equals(""))){
                	Bundle bundle = new Bundle();
					bundle.putInt("wexin_type", 93);
        			// Long.valueOf throws NumberFormatException if the extra is not a decimal
        			// number; an empty or missing value starts nothing.
        			bundle.putSerializable("dashboard_id", Long.valueOf(wexindashboardId));
        			Start.start(this, Main.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }        
			} else {
				is_start_startup = true;
			}
		return is_start_startup;
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}

	private class GuideViewCallBack implements OnConfirmListener {
		@Override
		public void confirmListener() {
			// Confirming the guide starts Main with no dashboard id.
			startMain(0);
		}
	}

	private void showIndexGuide() {
		GuideViewCallBack callBack = new GuideViewCallBack();
		GuideView guideView = (GuideView) findViewById(R.id.guide_view);
		guideView.initView(this, callBack);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.delete_fadein);
		guideView.startAnimation(anim);
		guideView.setVisibility(View.VISIBLE);
	}

	private void startMain(long dashboardId) {
		Bundle args = null;
		// An id of 0 sends no extras at all, so Main does not run its push dashboard handling.
		if (dashboardId != 0) {
			args = new Bundle();
			args.putLong("dashboard_id", dashboardId);
			args.putBoolean("baidu", true);
		}
		Start.start(this, Main.class, args, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
		finish();
	}

	@Override
	public void onReloadUser() {
		// The stored user is dropped before Login opens, so the next start does not reuse it.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this, getString(this, R.string.error_toast), Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onResume() {
		IMConnectionService.onLine=true;
		super.onResume();
	}
}
