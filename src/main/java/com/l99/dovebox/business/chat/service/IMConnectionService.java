/*
 * Keeps two background loops running while a logged-in user exists. An IQHandler on its own
 * HandlerThread sends a QueryUserInfoIQ over the current XMPP connection and re-posts itself every
 * 20 seconds. A TimeReader thread polls the counts request, then sleeps 30 seconds or 10 minutes
 * depending on the static onLine flag, which a Home press clears. Fetched counts go to Notifies
 * when the Main activity is on top; otherwise they become status-bar notifications, deduplicated
 * through the static following_num and request_num. onDestroy sets close and quits the handler
 * looper to wind both down.
 */
package com.l99.dovebox.business.chat.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.WelcomActivity;
import com.l99.dovebox.base.util.L99Helper;
import com.l99.dovebox.business.chat.beans.QueryUserInfoIQ;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.utils.HomeWatcher;
import com.l99.dovebox.business.chat.utils.NotificationUtil;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.utils.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * im服务，定时发送IQ包并查询通知数
 * 
 */
public class IMConnectionService extends Service {

	/**
	 * Bound to the IQThread looper, so every IQ send runs off the main thread; onDestroy quits the
	 * loop through it.
	 */
	private Handler handler;// 消息分发Handler
	public static String TAG = "com.l99.dovebox.app.im.services.IMConnectionService";

	/**
	 * TimeReader sleep lengths in milliseconds: 30 s while onLine is true, 10 minutes otherwise.
	 */
	public static final int onLineSleepTime = 30000;//在线
	public static final int offLineSleepTime = 600000;// 离线
	
	/**
	 * Static, so any code can change it; the Home listener below sets it false, which switches
	 * TimeReader to the long interval at its next sleep.
	 */
	public static boolean onLine = false;
	
	public static boolean isLock=false;
	/**
	 * Delay in milliseconds between IQ sends.
	 */
	private final int SPACE = 20000;// 间隔20秒
	
	/**
	 * Makes only the first TimeReader pass wait 2 seconds before its first query.
	 */
	public boolean firstenter=true;
	
	private HomeWatcher mHomeWatcher;  

	/** 上次通知时的关注数和好友请求数*/
	public static int following_num;
	/**
	 * Counts already shown as background notifications. Being static, they outlive one service
	 * instance within the process, so a restarted service does not repeat a notification for the
	 * same count.
	 */
	public static int request_num;
	
	@Override
	public void onCreate() {
		Log.i("Service", "*********************");
		Log.i("Service", "Service start");
		Log.i("Service", "*********************");
		super.onCreate();
		
		// If no user is logged in yet, run() leaves its loop at once and this service does not
		// start the thread again.
		new TimeReader().start();
		startForeground(0, null);
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				onLine=false;
			}

			@Override
			public void onHomeLongPressed() {

			}
		});
		mHomeWatcher.startWatch();
		
		HandlerThread IQThread = new HandlerThread("IQThread");
		IQThread.start();
		
		/**启动IQ发送消息*/
		handler = new IQHandler(IQThread.getLooper());
		// Posts the first message; every later one is posted by dispatchMessage itself.
		handler.sendEmptyMessage(0);
	}
	
	class IQHandler extends Handler {

		public IQHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			DoveboxApp app = DoveboxApp.getInstance();
			// 确保applicaion已经初始化,并且用户已经经过了登录界面的登陆
			if (app != null && app.getUser_2() != null) {
				XMPPConnection connection = null;
		        try {
		            // A failure is only printed and leaves connection null, so this round sends
		            // nothing but the next round is still scheduled.
		            connection = XMPPConnLogic.getInstance().getConnection(null);
		        } catch (XMPPException e) {
		            e.printStackTrace();
		        } catch (Exception e){
		        	e.printStackTrace();
		        }
		        
		        if(connection != null && connection.isConnected()){
		        	/**发送Iq包*/
		        	QueryUserInfoIQ iq = new QueryUserInfoIQ(); 
		        	iq.setLongNo(L99Helper.longNO);
		        	connection.sendPacket(iq);
		        	Log.i("IM", "********************");
		        	Log.i("IM", "******send iq*****");
		        	Log.i("IM", "********************");
		        }
		        
		        /**20s后继续发送消息*/
				sendEmptyMessageDelayed(0, SPACE);
			}
		}
	}

	class TimeReader extends Thread {

		@Override
		public void run() {
			super.run();
			
			// 确保applicaion已经初始化,并且用户已经经过了登录界面的登陆
			while (!close && DoveboxApp.getInstance() != null && DoveboxApp.getInstance().getUser_2() != null) {
				if(firstenter){
					/**等待app页面加载完毕后再加载通知，避免页面卡*/
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					firstenter=false;
				}
				// While the timeline is refreshing, this pass skips the query but still sleeps.
				if(!TimeShaft.isRefreshing){
					/**加入判断 如果时间轴刷新的时候不再去查询通知 */
					getNotifyMessage();
				}
				try {
					// onLine is read after the query, so a Home press during a 30 s sleep lets
					// that sleep finish and only the next one is long.
					if(onLine){
						sleepTime=onLineSleepTime;//30s
					}else {
						sleepTime=offLineSleepTime;//10分钟
					}
					sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * Starting value only; TimeReader overwrites it before each sleep.
	 */
	public int sleepTime=2000;

	 
	 
	 private void getNotifyMessage(){

		 // Slots hold the notify, friend request, timeline post and follower counts, in that
		 // order.
		 int[] nums = new int[4];
		 
		try {
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(1);
			// Sends the last dashboard id held by TimeShaft with the query.
			params.add(new ApiParam("dashboard_id", TimeShaft.dashboard_id_last));
			IgnitedHttpResponse result = null;
			try {
				// A failed request is printed and leaves result null, which skips all handling for
				// this pass.
				result = DoveboxClient.getInstance(DoveboxApp.getInstance()).request(601, params, false, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null && 200 == result.getStatusCode()) {// 成功
				String str = result.getResponseBodyAsString();
				if (str != null) {
					try {
						JSONObject jObject = new JSONObject(str);
						// Both the HTTP status and the code field in the body must be 200.
						int code = jObject.getInt("code");
						if (code == 200) {// 请求成功
							JSONObject jdata = jObject.getJSONObject("data");
							int notify = jdata.getInt("notify_number");
							int friend = jdata.getInt("friend_request_number");
							int timeline = jdata.getInt("timeline_post_number");
							int follower = jdata.getInt("follower_number");
							// When all four counts are zero nothing is reported; otherwise the
							// body is parsed a second time with Gson into Response to fill nums.
							if(notify !=0 || friend != 0 || timeline !=0 || follower != 0){
								Response response = new Gson().fromJson(str, Response.class);
								if (response != null && response.data != null) {
									nums[0] = response.data.notify_number;
									nums[1] = response.data.friend_request_number;
									nums[2] = response.data.timeline_post_number;
									nums[3] = response.data.follower_number;
									
									if(isRunningForeground()){
										if(nums != null && nums.length != 0){

											// Argument order is follower, notify, friend request;
											// the timeline count goes separately through
											// NotifyTime.
											Notifies.getInstance().NotifyChanged(true, nums[3], nums[0], nums[1]);//关注 通知消息 好友请求
											Notifies.getInstance().NotifyTime(true, nums[2]);//时间轴
										
										}
									}else{
										/**不在前台时通过通知栏提示新关注和好友请求*/
											if(nums[3] != 0 && following_num != nums[3]) {
												// Only a nonzero count that differs from the last
												// notified one raises a notification: with
												// following_num at 3, a follower count of 3 shows
												// nothing, while 4 shows one and stores 4.
												following_num = nums[3];
												if(following_num != 0) {
													Intent i = new Intent(IMConnectionService.this, WelcomActivity.class);
													i.putExtra("follow", nums[3]);
													// Notification id 91 is for followers and 92 below
													// for friend requests; the intent carries the count
													// as an extra for WelcomActivity.
													NotificationUtil.showNotification(91, "", getString(R.string.offline_message_title), i);
												}
											}
											
											// Same rule as for followers, applied to friend
											// requests through request_num.
											if(nums[1] != 0 && request_num != nums[1]) {
												request_num = nums[1];
												if(request_num != 0) {
													Intent i = new Intent(IMConnectionService.this, WelcomActivity.class);
													i.putExtra("request", nums[1]);
													NotificationUtil.showNotification(92, "", getString(R.string.offline_message_title), i);
												}
											}
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
	 
	 /**
	  * True only when the top activity of the first running task is in this app's package and its
	  * class name is exactly com.l99.dovebox.Main; any other screen of the app counts as
	  * background.
	  */
	 private boolean isRunningForeground () {  
		    ActivityManager activityManager = (ActivityManager)DoveboxApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);  
		    ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
		    String currentPackageName = cn.getPackageName();
		    String currentActivityName = cn.getClassName();
		    if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(DoveboxApp.getInstance().getPackageName()) &&
		    		!TextUtils.isEmpty(currentActivityName)&&currentActivityName.equals("com.l99.dovebox.Main")) {
		      return true;  
		    }  
		    return false;  
		  } 
	 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Volatile because onDestroy writes it on the main thread while TimeReader reads it on its own
	 * thread.
	 */
	public volatile boolean close = false;

	@Override
	public void onDestroy() {
		Log.i("Service", "*********************");
		Log.i("Service", "Service Closed");
		Log.i("Service", "*********************");
		close = true;
		stopForeground(true);
		
		mHomeWatcher.stopWatch();
		// Ends the IQThread looper and drops the pending delayed message, so no further IQ is
		// sent.
		handler.getLooper().quit();
		super.onDestroy();
	}

	 
}
