/*
 * Singleton default uncaught-exception handler. init stores the application and installs this
 * instance for all threads. After that, any uncaught throwable is logged and the application's
 * exit ends the process. init must run before the first crash, because mApp is null until then.
 */
package com.l99.base;

import com.l99.utils.Log;

public class CustomException implements Thread.UncaughtExceptionHandler {
	// / 系统默认的UncaughtException处理类
	private static Thread.UncaughtExceptionHandler	defaultExceptionHandler;

	private static CustomException			customException;
	protected static BaseApplication	mApp;

	// / 保证只有一个CustomException实例
	private CustomException() {
	}

	/** 获取CustomException实例 ,单例模式 */
	public static CustomException getInstance() {
		if (customException == null) {
			customException = new CustomException();
		}
		return customException;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		Log.e("l99", "Exception  >>>>>>>  " + exception.getLocalizedMessage());
		Log.w("l99", exception);
		// mApp is static and set only by init, so it holds the application from the latest init
		// call.
		mApp.exit();
	}

	/**
	 * 初始化
	 * 
	 * @param app
	 */
	public void init(BaseApplication app) {
		mApp = app;
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
