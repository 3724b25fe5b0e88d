/*
 * Generic support-library fragment base typed by its host activity, its application and the
 * response type of its API handler. onAttach stores the host activity and application under those
 * types and asks the subclass for its ApiResponseHandler, so those fields are usable from attach
 * onward. The other lifecycle callbacks log under the subclass name, report resume and pause to
 * UmsAgent, hide the keyboard on pause and pass the fly widget to Notifies on destroy. The
 * getString overloads return "" rather than failing when given a null activity.
 */
package com.l99.dovebox.base.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.l99.base.BaseApplication;
import com.l99.client.ApiResponseHandler;
import com.l99.client.ErrorResponse;
import com.l99.dovebox.business.chat.activity.RecentContactsActivity;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.widget.WidgetFlyView;
import com.l99.utils.Log;
import com.wbtech.ums.UmsAgent;

public abstract class BaseFragment<FA extends FragmentActivity, APP extends BaseApplication, T extends ErrorResponse> extends Fragment implements WidgetFlyView.IFlyInterface {

    protected final String mClassName = getClass().getSimpleName();

    /**
     * Set in onAttach by an unchecked cast; because of erasure it checks only FragmentActivity, so
     * a host of the wrong FA subtype fails later, where a subclass uses it as FA.
     */
    protected FA mActivity;
    /**
     * Cast the same way in onAttach; erasure checks it only against BaseApplication.
     */
    protected APP mApp;

    protected ApiResponseHandler<T> mApiResultHandler;

    /**
     * @return 取得ApiResultHandler实现{@link ApiResponseHandler}
     */
    protected abstract ApiResponseHandler<T> getApiResultHandler();

    private WidgetFlyView fly;

    public BaseFragment() {
        super();
        Log.d("l99", String.format("%s.%s()", mClassName, mClassName));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assigned before getApiResultHandler() runs, so a subclass implementation may use
        // mActivity while building its handler.
        mActivity = (FA) activity;
        // Called on every attach, so re-attaching replaces the previous handler with a fresh one.
        mApiResultHandler = getApiResultHandler();

        // Read from the attaching activity, so it is available from the same point as mActivity.
        mApp = (APP) activity.getApplication();
        Log.d("l99", String.format("%s.onAttach()", mClassName));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("l99", String.format("%s.onCreate()", mClassName));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
        Log.d("l99",
                String.format("%s.onActivityResult(requestCode=%d, resultCode=%d)",
                        mClassName, requestCode, resultCode));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("l99",
                String.format(
                        "%s.onResume(NativeHeapAllocatedSize:%d, NativeHeapFreeSize:%d)",
                        mClassName, Debug.getNativeHeapAllocatedSize(),
                        Debug.getNativeHeapFreeSize()));
        // Reports the resume with the typed activity field, which is the activity getActivity()
        // returns while attached.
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
        // Unlike BaseFrag, the pause is reported before super.onPause(); hideIM then closes the
        // keyboard.
        UmsAgent.onPause(mActivity);
        super.onPause();
        hideIM();
    }

    /**
     * 使输入法隐藏
     */
    protected void hideIM() {
            // Needs an attached fragment because getActivity() is used unchecked; with no focused
            // view there is no window token and nothing is hidden.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() !=null) {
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
        // Runs before super.onDestroy(), passing the fly field to Notifies for removal.
        Notifies.getInstance().RemoveNotifyIM(fly);
        Log.d("l99", String.format("%s.onDestroy()", mClassName));
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("l99", String.format("%s.onDetach()", mClassName));
        super.onDetach();
    }

    /**
     * Returns "" for a null activity instead of throwing; passing mActivity selects the
     * FragmentActivity overloads, because FA extends FragmentActivity.
     */
    public String getString(Activity act, int resId) {
        if (act != null)
            return act.getString(resId);
        return "";
    }

    public String getString(FragmentActivity act, int resId) {
        if (act != null)
            return act.getString(resId);
        return "";
    }

    /**
     * Formats the resource with one argument, e.g. a resource "%1$d new" with value 5 gives "5
     * new"; a null activity gives "".
     */
    public String getString(Activity act, int resId, Object value) {
        if (act != null)
            return act.getString(resId, value);
        return "";
    }

    public String getString(FragmentActivity act, int resId, Object value) {
        if (act != null)
            return act.getString(resId, value);
        return "";
    }

    /**
     * Opens RecentContactsActivity on a fly widget click, skipped when detached because the Intent
     * needs the activity as its Context.
     */
    @Override
    public void onFlyClick() {
        //跳转到最近联系人聊天页面
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), RecentContactsActivity.class));
        }
    }

    /**
     * No-op; subclasses override it to receive a content view.
     */
    public void setSuperView(View content) {
    }
}
