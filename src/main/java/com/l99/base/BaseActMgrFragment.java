package com.l99.base;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.l99.client.ErrorResponse;

/**
 * BaseFragment that hosts activities (e.g. the contents of a TabHost) through its own
 * LocalActivityManager, which follows the fragment's lifecycle.
 */
public abstract class BaseActMgrFragment<FA extends FragmentActivity, APP extends BaseApplication, T extends ErrorResponse> extends BaseFragment<FA, APP, T> {

	private static final String			STATES_KEY	= "localActivityManagerState";
	protected LocalActivityManager		mLocalActivityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		mLocalActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null);
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(STATES_KEY, mLocalActivityManager.saveInstanceState());
	}

	@Override
	public void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}

	public LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}
}
