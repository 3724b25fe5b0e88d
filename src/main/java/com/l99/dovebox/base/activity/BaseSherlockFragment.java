/*
 * Generic fragment base that logs each lifecycle callback under the tag "l99", prefixed with the
 * concrete class's simple name, and logs native heap use on resume. When the fragment attaches, it
 * caches the host activity as FA and the application as APP, and asks the subclass for its API
 * handler. These casts are unchecked: the erased cast to FragmentActivity or BaseApplication fails
 * in onAttach, but a wrong subtype fails only later, where the field is used. The two getString
 * helpers return an empty string instead of dereferencing a null activity.
 */
package com.l99.dovebox.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.l99.base.BaseApplication;
import com.l99.client.ApiResponseHandler;
import com.l99.client.ErrorResponse;
import com.l99.utils.Log;

/**
 * @ClassName: BaseSherlockFragment
 * @Description: Fragment 基类
 */
public abstract class BaseSherlockFragment<FA extends FragmentActivity, APP extends BaseApplication, R extends ErrorResponse> extends SherlockFragment {
    /**
     * Set by a field initializer, which runs before the constructor body, so the constructor's log
     * line already has the class name.
     */
    private String mClassName = getClass().getSimpleName();
    protected FA mActivity;
    protected APP mApp;
    protected ApiResponseHandler<R> mApiResultHandler;

    public BaseSherlockFragment() {
        Log.d("l99", String.format("%s.%s()", mClassName, mClassName));
    }

    /**
     * mActivity is assigned before getApiResultHandler runs, so a subclass's handler can use it;
     * mApp is assigned afterwards and is still unset at that point on the first attach.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FA) activity;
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
        // Logged after super, so the line records codes that have already been handled by the base
        // implementation.
        Log.d("l99", String.format("%s.onActivityResult(requestCode=%d, resultCode=%d)", mClassName, requestCode, resultCode));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs native heap allocated and free bytes each time the fragment resumes, which lets
        // memory growth be followed across screens.
        Log.d("l99", String.format("%s.onResume(NativeHeapAllocatedSize:%d, NativeHeapFreeSize:%d)", mClassName, Debug.getNativeHeapAllocatedSize(), Debug.getNativeHeapFreeSize()));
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
        // Teardown callbacks log before calling super, and setup callbacks log after it, so each
        // log line comes before any failure inside that step.
        Log.d("l99", String.format("%s.onSaveInstanceState()", mClassName));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        Log.d("l99", String.format("%s.onPause()", mClassName));
        super.onPause();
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

    /**
     * Called once per attach from onAttach; the result is kept in mApiResultHandler.
     */
    protected abstract ApiResponseHandler<R> getApiResultHandler();

    /**
     * Returns an empty string when no activity is given, for example when a fragment that is
     * detached calls it.
     */
    public String getString(Activity activity, int resId) {
        if (activity != null) return activity.getString(resId);
        return "";
    }

    public String getString(FragmentActivity activity, int resId, Object obj) {
        // Formats the resource with obj as its argument, with the same empty-string fallback.
        if (activity != null) return activity.getString(resId, obj);
        return "";
    }
}
