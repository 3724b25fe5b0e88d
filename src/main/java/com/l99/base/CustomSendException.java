/*
 * Singleton uncaught-exception handler installed by init for all threads. Unlike CustomException,
 * it keeps the application per instance, and it acts only when some default handler was already
 * installed at init time. In that case it logs the throwable and ends the process through the
 * application's exit.
 */
package com.l99.base;

import com.l99.utils.Log;

public class CustomSendException implements Thread.UncaughtExceptionHandler {
	// / 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler	defaultExceptionHandler;

	private static CustomSendException	customsendException;
	protected BaseApplication			mApp;

	// / 保证只有一个CustomSendException实例
	private CustomSendException() {
	}

	/** 获取CustomSendException实例 ,单例模式 */
	public static CustomSendException getInstance() {
		if (customsendException == null) {
			customsendException = new CustomSendException();
		}
		return customsendException;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		// Holds the handler that was in place before init. If there was none, this method logs
		// nothing and does not exit.
		if (defaultExceptionHandler != null) {
			StringBuffer exceptionStr = new StringBuffer();
			exceptionStr.append(exception.getMessage());
			StackTraceElement[] elements = exception.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				exceptionStr.append(elements[i].toString());
			}
			Log.e("l99", "Exception  >>>>>>>  " + exception.getLocalizedMessage());
			Log.w("l99", exception);
			mApp.exit();
		}

	}

	/**
	 * 初始化
	 * 
	 * @param app
	 */
	public void init(BaseApplication app) {
		mApp = app;
		// Read before the replacement on the next line, so it captures the previous handler and
		// not this instance.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
