/*
 * Sends an official message on first start: onFirst starts a worker thread that, if the XMPP
 * connection is up, asks API 104 for official account ids through parse; when none of them is
 * among the recent contacts, a main-thread handler calls API 101. onFirst also calls requestOrg,
 * which fetches user groups through API 102 and caches them until a config flag records success.
 * The handlers and the recent-contact list are static fields shared by these methods.
 */
package com.l99.dovebox.util;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.ConfigWrapper;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 用于发送GM官方消息
 */
public class GMUtils {
	/**
	 * Worker-thread handler; its single message checks the XMPP connection and, if it is
	 * connected, runs parse.
	 */
	private static Handler handler;
	private static HandlerThread GMThread;
	/**
	 * Main-looper handler whose message calls API 101; parse posts to it, so it has to exist
	 * before the worker runs.
	 */
	private static Handler mIMhandler;
	private static ArrayList<NYXUser> mUsers;
	
	/**
	 * 第一次启动的时候 解析配置文档
	 */
	public synchronized static void  onFirst(final Activity activity) {
		// The check-and-set inside this synchronized method means only the first call builds the
		// handlers and calls requestOrg; later calls do nothing.
		if(DoveboxApp.isFirst  == false){
			DoveboxApp.isFirst = true; //标记为true,保证多次创建xmppConnection只运行一次
		/*
		 * IM消息
		 */
		mIMhandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				NYXClient.requestSync(activity, 101, new ApiResponseHandler<NYXResponse>() {
					@Override
					public void onResult(int apiCode, byte status,
							NYXResponse response_data) {
						switch (apiCode) {
						case 101:
							switch (status) {
							case 0:
								Log.d("l99", "error");
								break;
							case 1:
								Log.i("Come in", "send im success !!!!");
								ConfigWrapper.put("com.l99.dovebox.first",false);
								break;

							default:
								break;
							}
						default:
							break;
						}
					}
				}, null);
			}
		};
		/*
		 * 新线程,更新数据
		 */
		GMThread = new HandlerThread("GMThread");
		GMThread.start();
		handler = new Handler(GMThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 将要执行的操作写在这里
				Log.e("GMThread", Thread.currentThread().getName());
				try {
					// There is one attempt only: a missing or disconnected connection, or any
					// exception, ends the flow without a retry.
					XMPPConnection conn = XMPPConnLogic.getInstance().getConnection(null);
					if (conn != null) {
						if (conn.isConnected()) {
							//用户链接成功后 再解析配置文档
							parse(activity);
						}
					}
				} catch (XMPPException e) {
				} catch (Exception e) {
				}
			}
		};
		handler.sendEmptyMessage(0);
		
		// Runs on the calling thread right away, independent of the XMPP check.
		requestOrg(activity);    //缓存用户组信息,避免获取联系人的时候，获取不到组信息
	}
	}

	/**
	 * 拿到json文档
	 * 
	 * @param activity
	 */
	private static void parse(final Activity activity) {
		NYXClient.requestSync(activity, 104, new ApiResponseHandler<NYXResponse>() {
			@Override
			public void onResult(int apiCode, byte status,NYXResponse response_data) {
				switch (apiCode) {
				case 104:
					switch (status) {
					case 0:
						Log.d("l99", "error");
						break;
					case 1:
						//如果已在最近联系人中，那么就不要发消息了
						if(!compareRecentPeople(response_data.data.ids)){
							Log.i("APP", "send GM message");
							mIMhandler.sendEmptyMessage(0);
						}
						break;
					default:
						break;
					}
				default:
					break;
				}
			}
		}, null);
	}

	private static boolean compareRecentPeople(List<Long> kefuList) {
		// 判断官方账号是否包含在最近联系人中
		boolean	mReaded = false;
		if (kefuList == null || kefuList.size() == 0) {
			return true;
		}
		try {
			mUsers = RecentHelper.getRecents();//获取最近联系人
		} catch (Exception e) {
		}
		// With no recent contacts the result stays false, so the message is sent.
		if (mUsers != null && mUsers.size() > 0) {
			//先拿到最近联系人
			List<Long> recentList = new ArrayList<Long>();
			for (NYXUser mUser : mUsers) {
				recentList.add(mUser.long_no);
			}
			
			for (long gm : kefuList) {
				// The long is boxed for contains, so ids [5, 9] checked against recents [9]
				// returns true.
				if(	recentList.contains(gm) ){ //说明该官方号码已在最近联系人中
					mReaded = true;
					break;
				}
			}
		}
		return mReaded;
	}
	
	
	
	/**
	 * 尚未缓存用户组信息时发送请求,请求成功后保存到配置
	 * 
	 * @param act
	 */
	public static void requestOrg(Activity act) {
		if (act == null) {
			return;
		}
		final DoveboxApp instance = DoveboxApp.getInstance();
		if (instance != null) {
			// The flag becomes true only after a status 1 reply, so any other outcome leaves it
			// false and the next call requests again.
			boolean mFirst = ConfigWrapper.get("com.l99.dovebox.firstorg", false);
			if (!mFirst) { //第一次请求用户组信息
				List<ApiParam<?>> mList = new ArrayList<ApiParam<?>>(7);
				mList.add(new ApiParam<Long>("target_id", instance.getUser_2().account_id));
				mList.add(new ApiParam<Integer>("count", 999));
				NYXClient.requestSync(act, 102,
						new ApiResponseHandler<NYXResponse>() {
							@Override
							public void onResult(int apiCode, byte status,NYXResponse response_data) {
								switch (apiCode) {
								case 102:
									switch (status) {
									case 1:
										RecentHelper.saveOrgs(response_data.data.users);
										ConfigWrapper.put("com.l99.dovebox.firstorg", true);
										break;
									}
								default:
									break;
								}
							}
						}, null);
			}
		}
	}
}
