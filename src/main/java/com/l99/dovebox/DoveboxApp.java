/*
 * Application singleton that, on creation, records the screen size, initializes configuration,
 * logging and the image loader, creates storage folders and samples network state. It also holds
 * the logged-in user, cached in memory and persisted as JSON in ConfigWrapper. It tracks which
 * activities are showing, so the floating service can be told when none are. Other code reaches it
 * through getInstance, which is set only once onCreate runs.
 */
package com.l99.dovebox;

import android.app.Activity;
import android.os.Environment;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.base.BaseApplication;
import com.l99.cache.ImageLoader;
import com.l99.dovebox.base.util.FloatService;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.map.LatLng;
import com.l99.support.ConfigWrapper;
import com.l99.support.SystemSupport;
import com.l99.utils.BitmapWorkerTask;
import com.l99.utils.Log;
import com.l99.utils.Utils;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class DoveboxApp extends BaseApplication {
	private UserFull user;
	public final String KEY_USER = "com.l99.dovebox.user";
	private static DoveboxApp s_instance;
	public static String L99 = null;
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * @description 当前聊天对象的long_no
	 */
	public long CURRENT_CHATTER_LONG_NO ;
	
	public boolean isUp;
	
	protected static int s_distribute_wwere;
	protected static boolean s_distribute_wwere_switchable;
	public static boolean isPresenceSended = false;
	public static boolean isFirst = false;
	public boolean s_forOrlast = true;
	public boolean isRegister = false;

	private FloatService mService;
	public static SystemSupport.DoveBoxNetState mNetState;// 网络状态

	/**
	 * Maps an activity class name to its last reported visibility; there is one entry per class,
	 * so a later report for the same class replaces the earlier one.
	 */
	private HashMap<String, Boolean> activityMap = new HashMap<String, Boolean>();

	private String mSaveDirPath; // 存储根目录
	private String mSaveImagePath; // 图片存储目录
	private String mSaveVideoPath; // 视频存储目录
	
	public DoveboxApp() {
		this.isUp = false;
	}
	
	public void addActivityState(Activity activity, boolean isShow) {
		activityMap.put(activity.getClass().getName(), isShow);
	}

	/**
	 * Scans every recorded entry; only when none is true, including when the map is empty, is
	 * state 4 sent to the floating service.
	 */
	public void isActivityAlive() {
		Iterator<String> iterator = activityMap.keySet().iterator();
		boolean returnFlage = false;
		while (iterator.hasNext()) {
			String str = iterator.next();
			if (activityMap.get(str)) {
				returnFlage = true;
			}
		}
		if (returnFlage) {
		} else {
			getFloatService(4);
		}
	}

	public static int getDistributeWwere() {
		return s_distribute_wwere;
	}

	public static void setDistributeWwere(int distribute_wwere) {
		s_distribute_wwere = distribute_wwere;
	}

	public static boolean isDistributeWwereSwitchable() {
		return s_distribute_wwere_switchable;
	}

	/**
	 * Does nothing until setFloatService has supplied a service.
	 */
	public void getFloatService(int state) {
		if (mService != null) {
			mService.setFloatVisible(state);
		}
	}

	public void setFloatService(FloatService floatSerevice) {
		mService = floatSerevice;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		L99 = getResources().getString(R.string.channel_name);
		setScreenWH();
		s_instance = this;
		
        /* ConfigWrapper初始化*/
        ConfigWrapper.initialize(this);
        
        // Must follow ConfigWrapper.initialize, since for some distribute values it writes a
        // default location into the configuration.
        setLogLevel();
		
		/* 创建app目录 */
		createAppDir();
		
        /* imageLoader设置 */
        ImageLoader.initialize(this);
        ImageLoader.startConnectivityMonitor(this);
        // Set image download thread pool size.
        ImageLoader.setThreadPoolSize(10);
        
        /* 网络检查 */
        mNetState = SystemSupport.getNetState(this);
        
	}
	
	public void setLogLevel() {
		// A value of 0 sets log level 8; 1 and 2 set level 2 and also store a fixed default LatLng
		// as JSON under l99.com.key_latlng; other values change nothing.
		switch (s_distribute) {
		case 0: {
			Log.setLogLevel(8);
			break;
		}
		case 1:
		case 2: {
			Log.setLogLevel(2);
			// 写入默认位置
			LatLng mLatLng = new LatLng();
			mLatLng.set("40.01406", "116.46263");
			String jsonValue = new Gson().toJson(mLatLng);
			ConfigWrapper.put("l99.com.key_latlng", jsonValue);
			ConfigWrapper.commit();
			break;
		}
		}
	}

	/* umsAgent初始化 */
	public void initUmsAgent() {
		UmsAgent.setBaseURL("http://stats.example/index.php");
		UmsAgent.setDefaultReportPolicy(this, 0);
		UmsAgent.onError(this);
	}

	// 获取分辨率
	public void setScreenWH() {
		// The returned array is read as width at index 0 and height at index 1; a width of 480 or
		// less, e.g. 480, calls setMAX_IMAGE_SIZE(false), while 720 leaves it unchanged.
		int[] screenWH = Utils.getScreenHeightAndWidth(this.getApplicationContext());
		screenWidth = screenWH[0];
		if (screenWidth <= 480) {
			BitmapWorkerTask.getInstance().setMAX_IMAGE_SIZE(false);
		}
		screenHeight = screenWH[1];
	}

	/** 创建app目录 */
	private void createAppDir() {

		// Uses external storage when it is mounted, otherwise the app's private files directory,
		// then creates lifangwang with image and video subfolders beneath it, skipping any that
		// already exist.
		String storageState = Environment.getExternalStorageState();
		String dirPath;
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			dirPath = Environment.getExternalStorageDirectory().toString();
		} else {
			dirPath = getFilesDir().toString();
		}
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(dirPath).append(File.separator).append("lifangwang").append(File.separator);
		mSaveDirPath = buffer.toString();
		createDir(mSaveDirPath);
		
		StringBuffer buffer1 = new StringBuffer();
		buffer1.append(mSaveDirPath).append(File.separator).append("image").append(File.separator);
		mSaveImagePath = buffer1.toString();
		createDir(mSaveImagePath);
		
		StringBuffer buffer2 = new StringBuffer();
		buffer2.append(mSaveDirPath).append(File.separator).append("video").append(File.separator);
		mSaveVideoPath = buffer2.toString();
		createDir(mSaveVideoPath);
	}
	
	
	
	private void createDir(String dir) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}
	
	/**
	 * Returns the in-memory user, else lazily parses the JSON stored under KEY_USER into it;
	 * returns null when neither exists.
	 */
	public UserFull getUser_2() {
		if(this.user != null) {
			return this.user;
		} else {
			String userJson = ConfigWrapper.get(KEY_USER, null);
			if(userJson != null) {
				user = new Gson().fromJson(userJson, UserFull.class);
			}
			return user;
		}
	}

	/**
	 * The field is set before the UMS binding, so for a non-null user getUser_2 returns it
	 * immediately and its long_no becomes the user identifier.
	 */
	public void setUser(UserFull user) {
		this.user = user;
		String userJson = new Gson().toJson(user);
		ConfigWrapper.put(DoveboxApp.getInstance().KEY_USER, userJson);
		ConfigWrapper.commit();
		UmsAgent.bindUserIdentifier(this, String.valueOf(DoveboxApp.getInstance().getUser_2().long_no));
	}

	/**
	 * Clears both the in-memory user and the persisted copy, so getUser_2 returns null afterwards.
	 */
	public void clearUser() {
		if (user != null) {
			user = null;
		}
		ConfigWrapper.remove(KEY_USER);
		ConfigWrapper.commit();
	}

	public static DoveboxApp getInstance() {
		return s_instance;
	}

	public String getSavePath() {
		return mSaveDirPath;
	}
	
	public String getSaveImagePath() {
		return mSaveImagePath;
	}
	
	public String getSaveVideoPath() {
		return mSaveVideoPath;
	}
}
