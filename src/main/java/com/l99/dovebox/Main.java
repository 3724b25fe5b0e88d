/*
 * Main screen of the app: a tabbed, sliding-menu activity that routes launch extras to other
 * screens, keeps chat-related broadcasts flowing and records the device position. On create it
 * starts the chat service for a logged-in user, dispatches the notification or share extras set by
 * WelcomActivity, requests one location fix on a background HandlerThread and posts a one-time
 * update check. The broadcast receiver is registered in onResume and unregistered in onPause, so
 * the two calls must stay paired. startDashboardFromMedia detaches the current tab fragment and
 * stores its index under "tab". setLastTabFromActivity, run on the next resume, reattaches that
 * fragment when the index is in range.
 */
package com.l99.dovebox;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.l99.R;
import com.l99.android.activities.wxapi.WXEntryActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.util.FloatService;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.friends.activity.FriendRequests;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.widget.dateslider.DateSlider;
import com.l99.dovebox.common.widget.dateslider.MonthYearDateSlider;
import com.l99.dovebox.util.GMUtils;
import com.l99.dovebox.util.UpdateManager;
import com.l99.map.LatLng;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.ConnectivitySupport;
import com.l99.support.Start;
import com.wbtech.ums.UmsAgent;

import java.util.Calendar;

public class Main extends LeftRightSlidingAct implements AMapLocationListener{

	public static final int MAIN_MENUITEM_GROUPID = 0;
	private IntentFilter filter = null;
	private LocationManagerProxy locationManager;
	public Dialog mTimelineFilterDialog;
	/**
	 * Both new-message actions are turned into a sticky "update_latest_view" broadcast. That
	 * action is itself in the filter, so Main receives it too.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("dovebox_action_update_message_unread_indicate".equals(action) || "dovebox_action_update_latest_view".equals(action)) {
				
				
			} else if ("dovebox_action_receive_new_message".equals(action)) {
				Log.i("IM", "new message");
				Intent intent2 = new Intent();
				intent2.setAction("dovebox_action_update_latest_view");
				context.sendStickyBroadcast(intent2);
				Log.d("l99", "sendStickbroadcast");
			} else if("dovebox_action_receive_new_muc_message".equals(action)) {
				Log.i("IM", "new message");
				Intent intent2 = new Intent();
				intent2.setAction("dovebox_action_update_latest_view");
				context.sendStickyBroadcast(intent2);
				Log.d("l99", "sendStickbroadcast");
			}
			//微信分享之后的响应数据
			else if (WXEntryActivity.WEXINBROADCAST
					.equals(action)) {
				// The extra is a string resource id passed to Toast.makeText; 0, the default,
				// means there is nothing to show.
				int messageID = intent.getIntExtra("weixinmessage", 0);
				if (messageID != 0)
					Toast.makeText(Main.this, messageID, Toast.LENGTH_SHORT)
							.show();
			}
			// Every handled intent is removed as sticky, so it is not delivered again when
			// onResume registers the receiver anew.
			removeStickyBroadcast(intent);
		}
	};
    @Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	startDashboardContent(intent);
    }

	/**
	 * Acts only when the "baidu" flag is set, as WelcomActivity.startMain sets it for a push with
	 * a non-zero dashboard id. A missing id falls back to 0.
	 */
	private void startDashboardContent(Intent intent) {
		Bundle bundle = new Bundle();
    	if(intent.getBooleanExtra("baidu", false)) {
    		bundle.putLong("dashboard_id", intent.getLongExtra("dashboard_id", 0L));
        	bundle.putInt("dashboard_type", 0);
        	bundle.putLong("dashboard_data", 0);
        	Start.start(this, DashboardContent.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    	}
    }
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The chat service is started and marked online only when a user is stored; otherwise
		// neither chat nor GMUtils.onFirst runs.
		UmsAgent.uploadLog(this);
		if(mApp.getUser_2()!=null){
			Intent intent=new Intent(Main.this,IMConnectionService.class);
			startService(intent);
			IMConnectionService.onLine=true;
		}
		if(DoveboxApp.getInstance().getUser_2()!=null){
			GMUtils.onFirst(this);
		}
		receiverIntent();
		// 定位
		abcThread=new HandlerThread("abcThread");
		abcThread.start();
		// The handler is bound to abcThread's looper, so init(), and with it the location request,
		// runs off the UI thread.
		handler=new Handler(abcThread.getLooper()){
			public void handleMessage(android.os.Message msg) {
				Log.e("abcLocationService", Thread.currentThread().getName());
				init();//开始定位
			};
		};
		handler.sendEmptyMessage(0);
		//检测更新
		View view= getWindow().getDecorView();
		// Posted on the window's view, so it runs 3000 ms after the window is shown (a view never
		// attached runs none of its posts). The flag is set right after the check is posted and
		// whatever its result, so the automatic update check happens at most once per stored
		// configuration.
		view.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//自动检查更新（仅在未检查过时）
				if(!ConfigWrapper.get("l99.update", false)){
					// The update check itself runs on its own HandlerThread, not on the UI thread
					// where the posted Runnable executes.
					HandlerThread abc1Thread=new HandlerThread("updateThread");
					abc1Thread.start();
					Handler handler1=new Handler(abc1Thread.getLooper()){
						public void handleMessage(android.os.Message msg) {
							new UpdateManager(Main.this, false).checkUpdate();
						};
					};
					handler1.sendEmptyMessage(0);
					ConfigWrapper.put("l99.update", true);
					ConfigWrapper.commit();
				}
			}
		}, 3000);
		
	}
	//接收Intent传递过来的值
	private void receiverIntent() {
		// The checks run in order 91, 90, 92, then the "baidu" flag, then wexin_type 93, and the
		// first match wins. WelcomActivity.receiveData sets these keys, copying its "follow" extra
		// into "follower_num".
		if(91==getIntent().getIntExtra("notify_type", 0)){
			Bundle bundle = new Bundle();
			bundle.putInt("follower_num", getIntent().getIntExtra("follower_num", 0));
			bundle.putInt("follow", 0);
			bundle.putSerializable("user", mApp.getUser_2());
			Start.start(this, Follow.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}else if(90==getIntent().getIntExtra("notify_type", 0)){
			long id=getIntent().getLongExtra("account_id", 0);
			NYXUser user=(NYXUser)getIntent().getSerializableExtra("account_user");
			// The chat screen opens only with both a non-zero account id and a user object;
			// otherwise nothing opens.
			if (id != 0 && user!=null) {
				Bundle bundle = new Bundle();
				bundle.putLong("account_id", id);
				bundle.putSerializable("nyx_account",user);
				Start.start(this, ChattingActivity.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		}else if(92==getIntent().getIntExtra("notify_type", 0)){
			Start.start(this, FriendRequests.class, 18, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}else if(getIntent().getBooleanExtra("baidu", false)){
			startDashboardContent(getIntent());
		}else if(93==getIntent()
				.getIntExtra("wexin_type", 0)){
			Bundle bundle = new Bundle();
			// The id is boxed to a Long here, and DashboardContent receives it the same way as in
			// startDashboardContent.
			bundle.putSerializable("dashboard_id", getIntent().getLongExtra("dashboard_id", 0));
	       	bundle.putSerializable("dashboard_type", 0);
	       	bundle.putSerializable("dashboard_data", 0);
	       	Start.start(this, DashboardContent.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After request 56 or 57, a logged-in user gets the friend fragment's login overlay
		// removed.
		if (isFromOverlap(requestCode)) {
			removeOverLap();
		}
		if (isOnTabChanged(requestCode)) {
			if (DoveboxApp.getInstance().getUser_2() != null) {
				removeOverLap();
			}
			// For request codes 50–54 the code itself is used as the tab to show. Because this
			// branch is checked first, such a code never reaches the 123 case.
			setCurrentTab(requestCode);
		} else if(requestCode==123&&resultCode==RESULT_OK){
			Login.changType=true;
			final Bundle args = new Bundle();
			args.putString("key_login_tip", getString(com.l99.android.lifangwang.R.string.changed_string));
			args.putBoolean("can_return", false);
			DoveboxApp.getInstance().stopService(new Intent(DoveboxApp.getInstance(), FloatService.class));
			Start.start(Main.this, Login.class, args, R.anim.slide_in_from_bottom,R.anim.hold);
			finish();
		}
	}

	private void removeOverLap() {
		mFriendFrag.removeLoginOverLap();
	}

	private boolean isFromOverlap(int requestCode) {
		return (requestCode == 56 || requestCode == 57) && DoveboxApp.getInstance().getUser_2() != null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		sendCreateMenu(menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		sendMenuSelected(featureId, item);
		return true;
	}

	private boolean isOnTabChanged(int requestCode) {
		return requestCode >= 50 && requestCode <= 54;
	}

	private void initReceiver() {
		// The filter is built once and reused on every later registration.
		if (filter == null) {
			filter = new IntentFilter();
			filter.addAction("dovebox_action_update_message_unread_indicate");
			filter.addAction("dovebox_action_update_latest_view");
			filter.addAction("dovebox_action_receive_new_message");
			filter.addAction("dovebox_action_receive_new_muc_message");
			//注册一个微信的广播接受者
			filter.addAction(WXEntryActivity.WEXINBROADCAST);
		}
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this,true);
		IMConnectionService.onLine=true;
		initReceiver();
		// The chat count stored under this key, 0 when absent, is handed to Notifies on every
		// resume.
		int num=ConfigWrapper.get("com.l99.Lifeix.chatnum", 0);
		Notifies.getInstance().NotifyIM(true, num);
		setLastTabFromActivity();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this,false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	private void setLastTabFromActivity() {
		int last_tab = ConfigWrapper.get("tab", -1);
		// Only an index from 0 to mTabs.size()-1 triggers a reattach; the default of -1 skips it.
		// The fragment reattached is the one in mLastTab, not the one at the stored index.
		if (last_tab >= 0 && last_tab < mTabs.size()) {
			attacFragment(mTabManager.mLastTab.fragment);
		}
	}

	public void attacFragment(Fragment f) {
        	FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.attach(f);
			// commitAllowingStateLoss lets this run even after state has been saved.
			// executePendingTransactions then applies the attach at once, not on a later pass.
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// The count is read before super.onBackPressed pops the stack, so "count == 1" means the
		// last back-stack entry was just removed.
		int count = fm.getBackStackEntryCount();

		// With an empty back stack and the sliding menu showing, back opens the default dialog
		// instead of leaving the activity.
		if (count < 1 && getSlidingMenu().isShown()) {
			DialogFactory.createDefaultDialog(this);
		} else {
			super.onBackPressed();
			if (count == 1 && mIsFromPublish) {
				// After a publish flow, leaving its last stacked screen switches to tab 0 unless
				// the timeline tab is already current. In that case the timeline fragment is told
				// to send the publish.
				if (!mTabHost.getCurrentTabTag().equals("timeline")) {
					this.setCurrentTabAndDrawable(0);
				} else {
					TimeShaft fragment = (TimeShaft) mTabs.get("timeline").fragment;
					fragment.sendPublishDove();
				}
			}

		}

	}
	@Override
	public void finish() {
		ConfigWrapper.put("key_relationuser","");
		ConfigWrapper.commit();
		super.finish();
	}
	private HandlerThread abcThread;
	private Handler handler;
	private void init() {
      //启动时判断网络连接状态是否异常，如果异常则不进行定位
		//高德地图的定位api
		ConnectivitySupport.NetState state=ConnectivitySupport.getConnectivityState(this);
		// No location is requested while the device reports no connection.
		if(state!=ConnectivitySupport.NetState.NET_NOT_CONNECT){
			Log.e("abcLocationService", Thread.currentThread().getName());
			locationManager=LocationManagerProxy.getInstance(this);
			// Updates come from the "lbs" provider at 5000 ms and 10 m intervals, but
			// onLocationChanged cancels them after the first callback.
			locationManager.requestLocationUpdates("lbs", 
	                5000, 10, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		
		
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		Log.e("abcLocationService", Thread.currentThread().getName());
		if(location!=null){
			// Coordinates are stored as strings inside a JSON LatLng, overwriting the previous fix
			// under the same key.
			LatLng mLatLng=new LatLng(String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
			String latlngJson = new Gson().toJson(mLatLng);
			ConfigWrapper.put("l99.com.key_latlng", latlngJson);
			ConfigWrapper.commit();
			Log.e("gaode location api",
					mLatLng.getLat() + " : "+mLatLng.getLng());
		}
		// Updates are removed and the manager destroyed even when the location is null, so each
		// init call yields at most one callback.
		if(locationManager!=null){
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager=null;
		
	}
	
	
	public void startDashboardFromMedia(long id) {
		Bundle bundle = new Bundle();
        bundle.putLong("dashboard_id", id);
        bundle.putInt("dashboard_type", 0);
        bundle.putLong("dashboard_data", 0);
        Start.start(this, DashboardContent.class, bundle, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        
        LeftRightSlidingAct.TabManager.TabInfo tabInfo = mTabManager.mLastTab;
        if (tabInfo != null) {
	    	if (tabInfo.fragment != null) {
	    		int cur_tab = mTabHost.getCurrentTab();
				// The current tab index saved here is what setLastTabFromActivity checks on the
				// next resume before reattaching the fragment detached below.
				ConfigWrapper.put("tab", cur_tab);
				ConfigWrapper.commit();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.detach(tabInfo.fragment);
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
        }
	}
	
	public void showTimelineFilterDialog(DateSlider.OnDateSetListener callBack, Calendar minDate, Calendar maxDate) {
		// The dialog is built only on the first call. Later calls reuse the first callback and
		// dates and ignore the new arguments, and maxDate serves as both the initial and the
		// maximum date.
		if (mTimelineFilterDialog == null) {
			mTimelineFilterDialog = new MonthYearDateSlider(this, callBack, maxDate, minDate, maxDate);
		}
		mTimelineFilterDialog.show();
	}
	
}
