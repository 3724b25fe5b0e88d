/*
 * Runs the settings screen as an activity whose content area swaps between fragments: it starts on
 * the main settings fragment and pushes the user-name and password fragments onto the back stack
 * when their rows are clicked. A new avatar arrives through onAttachImage, is uploaded as API 9,
 * and its result is handled in getApiResultHandler, which updates the stored user and closes the
 * screen. Clicks also clear the cache on a worker thread, check for updates on a short-lived
 * HandlerThread, and log out through a confirmation dialog that leads to onExitOperate. Back
 * navigation pops fragments and finishes the activity once only the first one is left.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.AttachImageActivity;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.chat.utils.NotificationUtil;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.userinfo.activity.fragment.SettingMain;
import com.l99.dovebox.business.userinfo.activity.fragment.SettingPassword;
import com.l99.dovebox.business.userinfo.activity.fragment.SettingUserName;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.util.UpdateManager;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.LocalCache;
import com.l99.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Setting extends AttachImageActivity implements
        View.OnClickListener, IUnnetListener {

    /**
     * Path of the file uploaded as the avatar: the shrunk copy when one was made, otherwise the
     * picked file.
     */
    private String mFile;
    /**
     * Kept until the upload result arrives, then shown in the avatar view.
     */
    private Bitmap mBitmap;
    /**
     * Shared between clearCache, which shows it, and the clear-cache handler, which cancels it.
     */
    private ProgressDialog mProgressDialog;
    public static final int DIALOG_MAXID_SETTING = 10000;

    private InputMethodManager mInputMethodManager;
    public static final int PASSWORD_NOT_NULL = 0x2b66;
    public static final int PASSWORD_NOT_SAME = 0x2b67;

    /**
     * Rebuilt on every addFragmentToStack call; only the latest transaction is held.
     */
    private FragmentTransaction ft;
    /**
     * Kept so the clear-cache handler can ask this fragment to redisplay the cache size.
     */
    private SettingMain mSettingMainFra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_title_back);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title))
                .setText(R.string.title_timelineright_setting);
        ((TextView) findViewById(R.id.title)).setTextSize(20);

        mSettingMainFra = new SettingMain();
        // The first fragment also goes on the back stack, so the stack count is 1 while the main
        // settings show; onBackPressed relies on that count.
        addFragmentToStack(mSettingMainFra, "settingmain");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this activity to the app object as in the foreground (true here, false in
        // onStop).
        DoveboxApp.getInstance().addActivityState(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DoveboxApp.getInstance().addActivityState(this, false);
        DoveboxApp.getInstance().isActivityAlive();
    }

    @Override
    protected ApiResponseHandler<Response> getApiResultHandler() {
        return new ApiResponseHandler<Response>() {

            @Override
            public void onResult(int api, byte status, Response response) {
                // Only the avatar upload (api 9) has a case here; results for any other api are
                // ignored.
                switch (api) {
                    // avatar upload
                    case 9:
                        ImageView avatar = ((ImageView) findViewById(R.id.avatar));
                        avatar.setImageBitmap(mBitmap);
                        // set photo cache
                        ((DoveboxApp) mApp).getUser_2().photo_path = response.data.avatar.avatars_path;
                        String json = new Gson()
                                .toJson(((DoveboxApp) mApp).getUser_2());
                        ConfigWrapper.put("com.l99.dovebox.user", json);
                        ConfigWrapper.commit();

                        // Other components that listen for the "update_photo" action get the
                        // chance to reload the avatar.
                        Intent intent = new Intent();
                        intent.setAction("update_photo");
                        sendBroadcast(intent);

                        /* post user changed */
                        UserFull.onMyInfoChanged();
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * 取消软键盘
     */
    private void cancleSoft() {
        // Called from onBackPressed before a fragment is popped, so a keyboard opened by the name
        // or password fragment is toggled away.
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.avatar:
            case R.id.item_avater:
                // The avatar image and the avatar row both open dialog id 2048.
                showDialog(2048);
                break;
            case R.id.item_name:
                addFragmentToStack(new SettingUserName(), "settingusername");
                break;
            case R.id.item_password:
                addFragmentToStack(new SettingPassword(), "settingpassword");
                break;
            case R.id.clear_cache:
                // The Handler is created in onClick on the UI thread, so handleMessage may touch
                // the dialog and fragment; what=1 is the message clearCache's worker sends when it
                // is done.
                clearCache(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                mProgressDialog.cancel();
                                mSettingMainFra.showCacheSize();
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.update_new:
                // Each tap starts a new HandlerThread; its one message quits the looper first,
                // which ends the thread once handleMessage returns, and then runs the update check
                // on that background thread.
                HandlerThread updateThread = new HandlerThread(
                        "updateSettingThread");
                updateThread.start();
                Handler m = new Handler(updateThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        getLooper().quit();
                        UpdateManager newmanager = new UpdateManager(
                                Setting.this, true);
                        newmanager.checkUpdate();
                    }
                };
                m.sendEmptyMessage(0);
                break;
            case R.id.exit:
                // The dialog's positive button is ExitPositiveButton, which dismisses the dialog
                // and then calls onExitOperate.
                DialogFactory.createExitUserDialog(Setting.this,
                        getString(R.string.mess_alert_logout),
                        new ExitPositiveButton());
                break;
            default:
                break;
        }
    }

    /**
     * Logout order: onExit tears down chat and resets the stored configuration, then the user is
     * cleared, the stored time reset and notifications cleared, and RESULT_OK is set before the
     * activity finishes.
     */
    public void onExitOperate() {
        /*
         * 退出要清除聊天状态
		 */
        onExit();
        /*
         * 清除当前用户的授权状态
		 */
        DoveboxApp.getInstance().clearUser();
        ConfigWrapper.put("com.l99.Lifeix.time", 0L);
        ConfigWrapper.commit();
        Notifies.getInstance().ClearNotify();
        ConfigWrapper.put("float_first", false);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Disconnects chat, drops user-change listeners, stops the IM service and clears notifications
     * before any stored values are touched.
     */
    private void onExit() {
        XMPPConnLogic.disconnect();
        UserFull.clearUserChangeListener();
        stopService(new Intent(this, IMConnectionService.class));
        NotificationUtil.clearNotifications();
        DoveboxApp.isPresenceSended = false;
        DoveboxApp.isFirst = false;
        ConfigWrapper.put("com.l99.Lifeix.currenttiming", 0L);
        // The three guide values are read before ConfigWrapper.clear() wipes everything and are
        // written back right after, so they survive logout.
        String guide_image_version = ConfigWrapper
                .get("com.l99.dovebox.guide_flag_version", null);
        String guide_index_image = ConfigWrapper.get(
                "com.l99.dovebox.indeximage", null);
        boolean guide_overlap_added = ConfigWrapper.get(
                "AddedOverLap", false);
        ConfigWrapper.clear();
        ConfigWrapper.put("com.l99.dovebox.guide_flag_version",
                guide_image_version);
        ConfigWrapper.put("com.l99.dovebox.indeximage", guide_index_image);
        ConfigWrapper.put("AddedOverLap", guide_overlap_added);
        DoveOpenHelper openHelper = DoveOpenHelper
                .getInstance(getApplicationContext());
        openHelper.onRefresh();
        // These two values are written after the clear and committed together with the restored
        // guide values.
        ConfigWrapper.put("com.l99.Lifeix.NYX.friendId", -1L);
        ConfigWrapper.put("l99.update", true);
        ConfigWrapper.commit();
    }

    private class ExitPositiveButton implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface d, int which) {

            d.dismiss();
            onExitOperate();
        }
    }

    /**
     * LocalCache.clear runs on a plain thread so the UI stays responsive; the UI-thread handler
     * then gets what=1 and cancels the dialog stored in mProgressDialog.
     */
    private void clearCache(final Handler mHandler) {
        mProgressDialog = new ProgressDialog(Setting.this);
        mProgressDialog.setMessage(getString(R.string.clear_message));
        mProgressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                LocalCache.clear(Setting.this);
                mHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Each call replaces whatever is in content_root and records the change on the back stack.
     * Example: opening the user-name fragment from the main one gives a count of 2; back pops to
     * main (count 1), and another back finishes the activity.
     */
    public void addFragmentToStack(Fragment frag1, String tag) {
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_root, frag1, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void onSetImage(String tmpFile) {
        // The parameter list is passed empty; the file goes under the form field "file", and api
        // id 9 routes the result to case 9 of the result handler.
        List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(4);

        String filePath = tmpFile;
        String content = getString(R.string.msg_uploading);

        DoveboxClient.uploadSync(this, 9,
                mApiResultHandler, params, "file", filePath, true, content);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path here, including back, logout and a finished upload, goes through this
        // override and gets the slide-left/right animation.
        overridePendingTransition(com.l99.R.anim.slide_in_from_left,
                com.l99.R.anim.slide_out_to_right);
    }

    @Override
    protected void onAttachImage(File f, Bitmap b) {
        // A smaller copy is written under the app's image save path; if none comes back (null or
        // empty), the original file is uploaded instead.
        mFile = Utils.createSmallImage(f.getAbsolutePath(),
                DoveboxApp.getInstance().getSaveImagePath());
        if (mFile == null || mFile.length() == 0) {
            mFile = f.getAbsolutePath();
        }
        mBitmap = b;
        onSetImage(mFile);
    }

    @Override
    public void onReloadUser() {
        // The stored user is removed and committed before Login opens from the bottom, followed by
        // an error toast.
        ConfigWrapper.remove("com.l99.dovebox.user");
        ConfigWrapper.commit();
        Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom,
                com.l99.R.anim.slide_out_to_bottom);
        Toast.makeText(this, getString(R.string.error_toast),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means only the main fragment added in onCreate is left; popping it would
        // leave the container empty, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            cancleSoft();
            super.onBackPressed();
        }
    }
}
