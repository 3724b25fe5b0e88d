/*
 * Generic Fragment base bound to an activity type FA, an application type APP and a response type
 * T. onAttach casts and stores the host activity and its application, then asks the subclass for
 * an ApiResponseHandler through getApiResultHandler. These fields stay null until the fragment is
 * attached. Each lifecycle override logs under tag "l99" with the subclass name. onResume and
 * onPause also report to UmsAgent, and onPause hides the soft keyboard. The getString overloads
 * return "" instead of throwing when the activity passed in is null.
 */
package com.l99.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.l99.client.ApiResponseHandler;
import com.l99.client.ErrorResponse;
import com.l99.utils.Log;
import com.wbtech.ums.UmsAgent;

/**
 * 默认实现FA/APP/RESPONSE组合模式封装
 */
public abstract class BaseFragment<FA extends FragmentActivity, APP extends BaseApplication, T extends ErrorResponse> extends Fragment {

	/**
	 * Field initializers run before the constructor body, so the constructor's log line already
	 * sees the runtime subclass's simple name.
	 */
	protected final String				mClassName	= this.getClass().getSimpleName();
	protected FA						mActivity;
	protected APP						mApp;
	protected ApiResponseHandler<T>		mApiResultHandler;

	public BaseFragment() {
		Log.d("l99", String.format("%s.%s()", mClassName, mClassName));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Because of erasure, this cast only checks for FragmentActivity. A host of a different FA
		// subtype fails later, where the field is used as FA.
		mActivity = (FA) activity;
		// Runs after mActivity is set but before mApp, so a subclass's getApiResultHandler can use
		// mActivity but still sees a null mApp on first attach.
		mApiResultHandler = getApiResultHandler();
		mApp = (APP) activity.getApplication();
		Log.d("l99", String.format("%s.onAttach()", mClassName));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("l99", String.format("%s.onCreate()", mClassName));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("l99", String.format("%s.onCreateView()", mClassName));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("l99", String.format("%s.onActivityCreated()", mClassName));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("l99", String.format("%s.onActivityResult(requestCode=%d, resultCode=%d)", mClassName, requestCode, resultCode));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports native heap allocated and free bytes on each resume, so growth can be followed
		// across screens in the log.
		Log.d("l99", String.format("%s.onResume(NativeHeapAllocatedSize:%d, NativeHeapFreeSize:%d)", mClassName, Debug.getNativeHeapAllocatedSize(),
				Debug.getNativeHeapFreeSize()));
		// Paired with UmsAgent.onPause in onPause; both receive the host activity stored in
		// onAttach.
		UmsAgent.onFragResume(mActivity, mClassName);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d("l99", String.format("%s.onHiddenChanged(%s)", mClassName, hidden));
	}

	@Override
	public void setRetainInstance(boolean retain) {
		super.setRetainInstance(retain);
		Log.d("l99", String.format("%s.setRetainInstance(%s)", mClassName, retain));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("l99", String.format("%s.onSaveInstanceState()", mClassName));
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		Log.d("l99", String.format("%s.onPause()", mClassName));
		UmsAgent.onPause(mActivity);
		super.onPause();
		// Runs after super.onPause and goes through getActivity(), so it relies on the fragment
		// still being attached at this point.
		hideIM();
	}

	protected void hideIM() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Returns early when nothing has focus, because the window token is taken from the focused
		// view.
		if (imm != null && getActivity().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onStop() {
		Log.d("l99", String.format("%s.onStop()", mClassName));
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.d("l99", String.format("%s.onDestroyView()", mClassName));
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d("l99", String.format("%s.onDestroy()", mClassName));
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("l99", String.format("%s.onDetach()", mClassName));
		super.onDetach();
	}
	
	public String getString(Activity activity,int res){
		if (activity != null) {
			return activity.getString(res);
		}else {
			return "";
		}
	}
	
	/**
	 * For a FragmentActivity argument, Java picks this overload as the more specific one. The
	 * result matches the Activity version.
	 */
	public String getString(FragmentActivity activity,int res){
		if (activity != null) {
			return activity.getString(res);
		}else {
			return "";
		}

	}
	
	public String getString(Activity activity,int res,Object o){
		if (activity != null) {
			return activity.getString(res,o);
		}else {
			return "";
		}
	}

	public String getString(FragmentActivity activity,int res,Object o){
		if (activity != null) {
			return activity.getString(res,o);
		}else {
			return "";
		}
	}
	
	/**
	 * Called from onAttach on each attach, so a new handler is created whenever the fragment is
	 * attached again.
	 */
	protected abstract ApiResponseHandler<T> getApiResultHandler();

}
