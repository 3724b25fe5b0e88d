package com.l99.base;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.client.ErrorResponse;
import com.l99.utils.Log;
import com.wbtech.ums.UmsAgent;

/**
 * BaseActivity's APP/RESPONSE pattern on a SherlockFragmentActivity, for screens that host
 * fragments and the ABS action bar.
 */
public abstract class BaseFragmentActivity<APP extends BaseApplication, T extends ErrorResponse> extends SherlockFragmentActivity {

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
	 * Hides the soft keyboard of the focused view, if any.
	 */
	public void hideIM() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public String getString(Context context, int res) {
		return context != null ? context.getString(res) : "";
	}

	public String getString(Context context, int res, Object... args) {
		return context != null ? context.getString(res, args) : "";
	}

	protected abstract ApiResponseHandler<T> getApiResultHandler();
}
