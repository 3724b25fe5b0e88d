package com.l99.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.l99.client.ApiResponseHandler;
import com.l99.client.ErrorResponse;
import com.l99.utils.Log;
import com.wbtech.ums.UmsAgent;

/**
 * Activity with the APP/RESPONSE pattern of BaseFragment: mApp is the application and
 * mApiResultHandler the subclass's handler, both set in onCreate.
 */
public abstract class BaseActivity<APP extends BaseApplication, T extends ErrorResponse> extends Activity {

	/**
	 * Runtime subclass name. It prefixes every log line and is the page name reported to UmsAgent.
	 */
	protected final String				mClassName	= this.getClass().getSimpleName();
	protected APP						mApp;
	protected ApiResponseHandler<T>		mApiResultHandler;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (APP) getApplication();
		mApiResultHandler = getApiResultHandler();
		Log.d("l99", String.format("%s.onCreate()", mClassName));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("l99", String.format("%s.onResume()", mClassName));
		UmsAgent.onFragResume(this, mClassName);
	}

	@Override
	protected void onPause() {
		Log.d("l99", String.format("%s.onPause()", mClassName));
		super.onPause();
		UmsAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		Log.d("l99", String.format("%s.onDestroy()", mClassName));
		super.onDestroy();
	}

	/**
	 * These return "" instead of failing when the context is null.
	 */
	public String getString(Context context, int res) {
		return context != null ? context.getString(res) : "";
	}

	public String getString(Context context, int res, Object... args) {
		return context != null ? context.getString(res, args) : "";
	}

	/**
	 * Supplied by each subclass; stored in mApiResultHandler during onCreate.
	 */
	protected abstract ApiResponseHandler<T> getApiResultHandler();
}
