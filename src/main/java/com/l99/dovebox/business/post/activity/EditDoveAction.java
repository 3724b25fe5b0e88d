/*
 * Screen for editing an existing post that arrives as a serialized Dashboard in the intent extras.
 * initData fills the text box from the field that matches the post's type, shows the current
 * visibility, and builds the thumbnail strip shortly after creation. The user can cycle the
 * visibility and save. On save, the edits are written back into the same Dashboard object and one
 * request is sent, picked by whether the post is text, a single photo or a photo array. The screen
 * then closes, and results arrive in the handler from getApiResultHandler, which updates a
 * notification keyed by this activity's hash code.
 */
package com.l99.dovebox.business.post.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.business.dashboard.dao.Photo;
import com.l99.dovebox.business.chat.utils.NotificationUtil;
import com.l99.dovebox.business.post.adapter.ThumbAdapter;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.DoveboxPhoto;
import com.l99.interfaces.IUnnetListener;
import com.l99.widget.HorizontialListView;

import java.util.ArrayList;
import java.util.List;

public class EditDoveAction extends BaseFragmentActivity<DoveboxApp, Response> implements View.OnClickListener,
        IUnnetListener, AdapterView.OnItemClickListener {

    public static final String EDIT_DOVE_ACTION = "edit_dove_action";
    private TextView mPermissionView;
    private HorizontialListView mImgGlideView;
    private ThumbAdapter mImgAdapter;
    private ArrayList<String> mThumbnails;
    private Dashboard mDashboard;
    /**
     * Visibility code sent with the save: the setters use 10 for private, 20 for friends and 40
     * for public. It starts at public until initData copies the post's own value.
     */
    private int mPermission = 40;
    /**
     * Captured once in onCreate and used as the notification id, so the sending notice and the
     * later result notice share one slot.
     */
    private int hashCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_dove_action);
        initViews();
        initData();
        hashCode = hashCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoveboxApp app = DoveboxApp.getInstance();
        // Reports this screen to the app as in the foreground; onStop reports false, so the pair
        // brackets visibility.
        app.addActivityState(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DoveboxApp app = DoveboxApp.getInstance();
        app.addActivityState(this, false);
        app.isActivityAlive();
    }

    private void initViews() {
        findViewById(R.id.layout_edit_dove_action_title_bar_close_tv).setOnClickListener(this);
        findViewById(R.id.layout_edit_dove_action_title_bar_save_tv).setOnClickListener(this);
        findViewById(R.id.layout_edit_dove_action_bottom_ll).setOnClickListener(this);

        mPermissionView = (TextView) findViewById(R.id.layout_edit_dove_action_permission_tv);

        mImgGlideView = (HorizontialListView) findViewById(R.id.layout_edit_dove_action_img_gv);
        // Item positions map directly onto mThumbnails indexes in onItemClick.
        mImgGlideView.setOnItemClickListener(this);
        mImgAdapter = new ThumbAdapter(EditDoveAction.this);
        mImgAdapter.setPhotoLocal(false);
        mImgGlideView.setAdapter(mImgAdapter);
    }

    private void initData() {
        // Assumes extras exist; onSaveAction later dereferences mDashboard without a null check,
        // so this screen expects the "dashboard" extra to be present.
        mDashboard = (Dashboard) getIntent().getExtras().getSerializable("dashboard");
        if (mDashboard != null) {
            mPermission = mDashboard.permission_type;
            // Init mode maps the stored value to its own label: 10 gives private, 20 gives
            // friends, 40 gives public. Any other value leaves mPermission as read and the label
            // untouched.
            onPermissionAction(true);

            // The gate checks dashboard_content or photo_desc, but the text shown depends on
            // dashboard_type: 10 reads text_content, 20 reads photo_desc and 21 reads
            // array_content. Any other type writes an empty string. The cursor is placed at the
            // end.
            if (mDashboard.dashboard_content != null || mDashboard.photo_desc != null) {
                String content = "";
                if (mDashboard.dashboard_type == 10) {
                    content = DashboardPattern.clear(mDashboard.text_content);
                } else if (mDashboard.dashboard_type == 20) {
                    content = DashboardPattern.clear(mDashboard.photo_desc);
                } else if (mDashboard.dashboard_type == 21) {
                    content = DashboardPattern.clear(mDashboard.array_content);
                }
                ((EditText) findViewById(R.id.layout_edit_dove_action_edit_et)).setText(content);
                ((EditText) findViewById(R.id.layout_edit_dove_action_edit_et)).setSelection(content.length());
            }
            // Runs after 100 ms on the list view's queue. The cover big_path is added first, then
            // every photo of the array when array_id is non-zero. For example, a cover plus three
            // array photos gives four entries at positions 0 to 3.
            mImgGlideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mThumbnails == null) {
                        mThumbnails = new ArrayList<String>();
                    }

                    if (mDashboard.big_path != null) {
                        mThumbnails.add(DoveboxPhoto.photoCommon(mDashboard.big_path));
                    }
                    if (mDashboard.array_id != 0) {
                        for (Photo photo : mDashboard.photos) {
                            mThumbnails.add(DoveboxPhoto.photoCommon(photo.big_path));
                        }
                    }
                    mImgAdapter.updateData(mThumbnails);
                }
            }, 100);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the viewer at the tapped index over the same path list the adapter shows.
        PhotoesViewer.start(EditDoveAction.this, position, 1, mThumbnails, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_edit_dove_action_title_bar_close_tv:
                finish();
                break;
            case R.id.layout_edit_dove_action_title_bar_save_tv:
                onSaveAction();
                break;
            case R.id.layout_edit_dove_action_bottom_ll:
                onPermissionAction(false);
                break;
        }
    }

    /**
     * With isInit false, each tap moves one step: public 40 to friends 20, friends 20 to private
     * 10, and private 10 back to public 40. Starting from 40, three taps return to 40.
     */
    private void onPermissionAction(boolean isInit) {
        switch (mPermission) {
            case 10:
                if (isInit) {
                    setpermissionPrivate();
                } else {
                    setPermissionPublic();
                }
                break;
            case 20:
                if (isInit) {
                    setPermissionFriend();
                } else {
                    setpermissionPrivate();
                }
                break;
            case 40:
                if (isInit) {
                    setPermissionPublic();
                } else {
                    setPermissionFriend();
                }
                break;
        }
    }

    private void setPermissionPublic() {
        mPermission = 40;
        mPermissionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_permission_public, 0, 0, 0);
        mPermissionView.setText(R.string.title_permission_public);
    }

    private void setPermissionFriend() {
        mPermission = 20;
        mPermissionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_permission_friend, 0, 0, 0);
        mPermissionView.setText(R.string.title_permission_friends);
    }

    private void setpermissionPrivate() {
        mPermission = 10;
        mPermissionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_permission_private, 0, 0, 0);
        mPermissionView.setText(R.string.title_permission_private);
    }

    private void onSaveAction() {
        // Trimming makes whitespace-only input count as empty, so it gets the toast instead of a
        // save.
        String content = ((EditText) findViewById(R.id.layout_edit_dove_action_edit_et)).getText().toString().trim();
        if (content != null && content.length() != 0) {
            // Writes to the same type-specific field that initData read from, and additionally to
            // dashboard_content, which the requests below send.
            if (mDashboard.dashboard_type == 10) {
                mDashboard.text_content = content;
            } else if (mDashboard.dashboard_type == 20) {
                mDashboard.photo_desc = content;
            } else if (mDashboard.dashboard_type == 21) {
                mDashboard.array_content = content;
            }
            mDashboard.dashboard_content = content;
            // The detail screen and the timeline row show source_content.
            mDashboard.source_content = content;
            // The local object is updated before any request is made, so it already holds the new
            // values whatever the server answers.
            mDashboard.permission_type = mPermission;
            // The three branches are mutually exclusive. No big_path and no array means text,
            // big_path without an array means a single photo, and a non-zero array_id means
            // multiple photos. Because dashboard_content was just set non-null, exactly one
            // request is sent per save.
            if (mDashboard.dashboard_content != null && mDashboard.big_path == null && mDashboard.array_id == 0L) { // Text
                List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
                // Each request carries the post's id for its kind, the new text and the
                // visibility; the api numbers are the same ones the handler switches on.
                params.add(new ApiParam<Long>("text_id", mDashboard.text_id));
                params.add(new ApiParam<String>("text_content", mDashboard.dashboard_content));
                params.add(new ApiParam<Integer>("permission_type", mPermission));
                DoveboxClient.requestSync(EditDoveAction.this, EditDoveAction.this, 308,
                        mApiResultHandler, params, false);
            }
            if (mDashboard.big_path != null && mDashboard.array_id == 0L) { // Single photo
                List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
                params.add(new ApiParam<Long>("photo_id", mDashboard.photo_id));
                params.add(new ApiParam<String>("photo_desc", mDashboard.dashboard_content));
                params.add(new ApiParam<Integer>("permission_type", mPermission));
                DoveboxClient.requestSync(EditDoveAction.this, EditDoveAction.this, 303,
                        mApiResultHandler, params, false);
            }
            if (mDashboard.array_id != 0L) { // Multi photos
                List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
                params.add(new ApiParam<Long>("array_id", mDashboard.array_id));
                params.add(new ApiParam<String>("photo_desc", mDashboard.dashboard_content));
                params.add(new ApiParam<Integer>("permission_type", mPermission));
                DoveboxClient.requestSync(EditDoveAction.this, EditDoveAction.this, 305,
                        mApiResultHandler, params, false);
            }
            // Posts the "sending" notice under hashCode and closes immediately without waiting;
            // the handler later reuses the same id for the outcome.
            NotificationUtil.showNotification(hashCode, android.R.drawable.stat_sys_upload,
                    getString(R.string.text_sending_dashboard), getString(R.string.text_let_dove_flying));
            finish();
        } else {
            Toast.makeText(EditDoveAction.this, getString(R.string.alert_content_empty), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected ApiResponseHandler<Response> getApiResultHandler() {
        return new ApiResponseHandler<Response>() {
            @Override
            public void onResult(int api, byte status, Response response) {
                // Only the three edit requests are handled. Status 1 means success, 0 means
                // failure, and any other status or api is ignored.
                switch (api) {
                    case 303:
                    case 305:
                    case 308:
                        switch (status) {
                            case 1:
                                NotificationUtil.showNotification(EditDoveAction.this.hashCode, android.R.drawable.stat_sys_upload,
                                        getString(R.string.msg_sent), getString(R.string.success));
                                // Showing and then clearing under the same id replaces the sending
                                // notice before removing it.
                                NotificationUtil.clearNotification(EditDoveAction.this.hashCode);
                                // Passes the object already edited in onSaveAction, carrying the
                                // new text and permission.
                                mDashboard.onDashboardChange(mDashboard);
                                break;
                            case 0:
                                String errMsg;
                                // Prefers the server's message and falls back to the generic
                                // failure string when it is null or empty.
                                if (response.msg != null && !TextUtils.isEmpty(response.msg)) {
                                    errMsg = response.msg;
                                } else {
                                    errMsg = getString(R.string.msg_sent_failed);
                                }
                                NotificationUtil.showNotification(EditDoveAction.this.hashCode, android.R.drawable.stat_sys_upload,
                                        getString(R.string.msg_sent_failed), errMsg);
                                NotificationUtil.clearNotification(EditDoveAction.this.hashCode);
                                break;
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onReloadUser() {
    }
}
