/*
 * Base Application that holds process-wide static settings: the distribute mode (RELEASE, DEBUG or
 * DEBUG_REMOTE), the map type, and their switchable flags. It also keeps the device id read at
 * startup and the screen density used by the dp/px helpers. onCreate must run before getDeviceId_2
 * or dip2px return meaningful values. Subclasses override checkMapType to choose the map type set
 * at startup.
 */
package com.l99.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.l99.map.MapType;
import com.l99.utils.Log;

import java.io.File;
import java.lang.reflect.Method;

public abstract class BaseApplication extends Application {
	public static final int				RELEASE			= 0;
	public static final int 			DEBUG			= 1;
	public static final int 			DEBUG_REMOTE	= 2;
	
	protected float density;
	
	/**
	 * Starts at 0, which equals RELEASE.
	 */
	protected static int				s_distribute = 0;
	protected static boolean			s_distribute_switchable = false;
	protected static MapType			s_maptype = MapType.MAP_GOOGLE;
	protected static boolean			s_maptype_switchable = false;

	public static MapType getMapType() {
		return (s_maptype);
	}
	
	public static void setMapType(MapType maptype) {
		s_maptype = maptype;
	}
	
	public static boolean isMaptypeSwitchable() {
		return (s_maptype_switchable);
	}

	public static int getDistribute() {
		return (s_distribute);
	}
	
	public static void setDistribute(int distribute) {
		s_distribute = distribute;
	}
	
	public static boolean isDistributeSwitchable() {
		return (s_distribute_switchable);
	}

	/**
	 * "host:port" of the stand-in servers (system property l99.server), or null. When set, every
	 * server address the app chooses (APIs, images, files) points there instead of its own.
	 */
	public static String getServer() {
		return System.getProperty("l99.server");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Cached once here; dip2px uses this value, while px2dip reads the density again on every
		// call.
		this.density = getResources().getDisplayMetrics().density;
		
		/* "android.permission.READ_PHONE_STATE" is required */
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        s_deviceId = tm.getDeviceId();
        if (s_deviceId == null) {
            // Falls back to the subscriber id when there is no device id. Both may be null, so
            // getDeviceId_2 can return null.
            s_deviceId = tm.getSubscriberId();
        }

        // Overwrites the MAP_GOOGLE default and any earlier setMapType call. The base checkMapType
        // returns MAP_ABC.
        s_maptype = checkMapType();
	}
	
	protected MapType checkMapType() {
		return (MapType.MAP_ABC);
	}

	protected static String s_deviceId;
    public static String getDeviceId_2(){
    	return s_deviceId;
    }
	
	public final int dip2px(float dipValue) {
		// The added 0.5 rounds positive values to the nearest pixel. For example, at density 1.5,
		// 10dp gives 15.0 + 0.5 = 15.5, which truncates to 15.
		return (int)(density * dipValue + 0.5f);
	}
	
	public final int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;  
	    // For example, 31px at density 2.0 gives 15.5 + 0.5 = 16.0, so the result is 16.
	    return (int)(pxValue / scale + 0.5f);  
	}
	
	public void exit() {
		ActivityManager activitymgr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		Class<?> clas = activitymgr.getClass();
		try {
			// Looks up killBackgroundProcesses by reflection and calls it with this app's package,
			// then ends the process with System.exit(0). If any step throws, the catch block calls
			// restartPackage instead.
			Method method = clas.getDeclaredMethod("killBackgroundProcesses", String.class);
			method.setAccessible(true);
			method.invoke(activitymgr, getPackageName());
			System.exit(0);
		}
		catch (Exception e) {
			Log.w("l99", e);
			activitymgr.restartPackage(getPackageName());
		}
	}

	public boolean isExternalStorageValid() {
		return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}
	
	public File getTempSavePath() {
		// Returns the external storage root when it is mounted, otherwise the app's internal files
		// directory.
		return (isExternalStorageValid() ? Environment.getExternalStorageDirectory() : getFilesDir());
	}
}
