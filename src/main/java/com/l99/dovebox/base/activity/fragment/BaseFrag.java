/*
 * Abstract base for ActionBarSherlock fragments that logs each lifecycle callback under the
 * concrete subclass's simple name. It reports resume and pause to UmsAgent and hides the soft
 * keyboard whenever the fragment pauses. On destroy it passes the fly widget to Notifies for
 * removal, and a click on that widget opens RecentContactsActivity. The menu and content methods
 * at the end do nothing here and are left for subclasses to override.
 */
package com.l99.dovebox.base.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.l99.dovebox.business.chat.activity.RecentContactsActivity;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.widget.WidgetFlyView;
import com.l99.utils.Log;
import com.wbtech.ums.UmsAgent;

public abstract class BaseFrag extends SherlockFragment implements
        WidgetFlyView.IFlyInterface {

    /**
     * Evaluated per instance through getClass(), so it holds the concrete subclass's simple name
     * rather than "BaseFrag"; every log line and the UmsAgent resume key use it.
     */
    private String mClassName = getClass().getSimpleName();
    /**
     * Left null unless a subclass assigns it; onDestroy hands whatever it holds to
     * Notifies.RemoveNotifyIM.
     */
    protected WidgetFlyView fly;

    public BaseFrag() {
        super();
        // Marks construction in the log, e.g. a subclass FooFrag logs "FooFrag.FooFrag()".
        Log.d("l99", String.format("%s.%s()", mClassName, mClassName));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // Logs the native heap's allocated and free byte counts on every resume, giving a
        // per-screen memory trace.
        Log.d("l99",
                String.format(
                        "%s.onResume(NativeHeapAllocatedSize:%d, NativeHeapFreeSize:%d)",
                        mClassName, Debug.getNativeHeapAllocatedSize(),
                        Debug.getNativeHeapFreeSize()));
        // Reports the resume to UmsAgent keyed by the subclass name; onPause reports the matching
        // pause.
        UmsAgent.onFragResume(getActivity(), mClassName);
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
        super.onPause();
        // The pause is reported after super.onPause(), then hideIM closes the keyboard whenever
        // the fragment leaves the foreground.
        UmsAgent.onPause(getActivity());
        hideIM();
    }

    /**
     * Hides the soft keyboard through the window token of the activity's focused view; when no
     * view has focus there is no token, so it does nothing. It calls getActivity() without a null
     * check, so it belongs to the attached part of the lifecycle.
     */
    protected void hideIM() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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
        // Runs before super.onDestroy(), handing fly, possibly null, to Notifies for removal.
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
     * WidgetFlyView click callback; the null check skips navigation once the fragment is detached,
     * since the Intent needs the activity as its Context.
     */
    @Override
    public void onFlyClick() {
        //跳转到最近联系人聊天页面
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), RecentContactsActivity.class));
        }
    }

    /**
     * Resolves a string resource through the host activity and returns "" instead of failing when
     * detached, so callers cannot tell a detached fragment from an empty resource.
     */
    public String getActString(int resId) {
        if (getActivity() != null)
            return getActivity().getString(resId);
        return "";
    }

    /**
     * No-op; subclasses override it to add menu items.
     */
    public void onCreateMenu(Menu menu, SherlockFragmentActivity act) {
    }

    /**
     * No-op; subclasses override it to handle menu selections.
     */
    public void onMenuSelected(int featureId, MenuItem item) {
    }

    public void setSuperView(Activity act, View content) {
    }

}
