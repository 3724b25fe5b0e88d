/*
 * Lists the user's groups (orgs), loaded through NYXClient API 102, and lets the user search them,
 * open one in ChattingActivity, or go to Search. onCreate looks up the views, then initData starts
 * the first load, then initListener wires the clicks and the search. The load callback merges the
 * returned users into mOrgList, passes that list to the search box and the adapter, and posts
 * message 1 to mHandler. While DoveboxApp.isPresenceSended is false, mHandler then sends an
 * OrgPresence for each org over the XMPP connection. Search results replace the contents of
 * mOrgList through AtOnSearchComplete.
 */
package com.l99.dovebox.business.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseActivity;
import com.l99.dovebox.business.chat.adapter.OrgAdapter;
import com.l99.dovebox.business.chat.beans.OrgPresence;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.userinfo.activity.Search;
import com.l99.dovebox.common.widget.SearchEditText;
import com.l99.dovebox.util.AnimationUtil;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.Start;
import com.l99.utils.Log;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class OrgListActivity extends
        BaseActivity<DoveboxApp, NYXResponse> implements AdapterView.OnItemClickListener, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener {

    public static final String TAG = "OrgListActivity";
    private PullToRefreshListView mPullToRefreshListView;
    private SearchEditText mSearchEditText;
    private OrgAdapter mAdapter;
    private ListView mListView;
    /**
     * The list that is shown, searched and used for presence; the load callback and the search
     * callback both change it in place.
     */
    private ArrayList<NYXUser> mOrgList = new ArrayList<NYXUser>();
    private AtOnSearchComplete mSearchCallBack = new AtOnSearchComplete();
    /**
     * Stays 0 until a load reaches the else branch in the callback, which sets it to 1; a
     * load-more can disable pull to refresh only after that.
     */
    private int flag = 0;
    /**
     * Sent as max_id only when onLoadDataAgain is called with refresh false.
     */
    private long friendId_tag;
    /**
     * Handles only message 1. It walks the current mOrgList, so after a search it covers only the
     * matching orgs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!DoveboxApp.isPresenceSended) {
                        for (NYXUser org : mOrgList) {
                            OrgPresence presence = new OrgPresence(
                                    Presence.Type.available);
                            // Each presence names its org by long_no and asks for maxHistory 0.
                            presence.longNo = org.long_no;
                            presence.maxHistory = 0;
                            presence.since = "3984-01-01";
                            Log.i("org_presence", presence.toXML());
                            XMPPConnection connection = null;
                            // The connection is fetched again for each org; if that fails, the
                            // error is swallowed and this org's presence is skipped.
                            try {
                                connection = XMPPConnLogic.getInstance()
                                        .getConnection(null);
                            } catch (XMPPException e) {

                            } catch (Exception e) {

                            }

                            // When there is no connection, nothing is sent for this org, and this
                            // loop does not retry.
                            if (connection != null && connection.isConnected()
                                    ) {
                                connection.sendPacket(presence);
                            }

                        }
                    }

                    break;

                default:
                    break;
            }
        };
    };
    public static final int MENU_CONTEXT_IN = 1;
    public static final int MENU_CONTEXT_DETAIL = 2;
    public static final int DIALOG_EXCEPTION = -1;

    @Override
    protected void onStop() {
        super.onStop();
        DoveboxApp.getInstance().addActivityState(this, false);
        DoveboxApp.getInstance().isActivityAlive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_org_list);
        // The order matters: initView sets mListView and mSearchEditText, which initData and
        // initListener both use.
        initView();

        initData();

        initListener();
        setSuperView(findViewById(R.id.id_orglist));
    }

    private void initView() {
        mSearchEditText = (SearchEditText) findViewById(R.id.manual_search);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_orgs);
        mPullToRefreshListView.setOnRefreshListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setLayoutAnimation(AnimationUtil.getAnimationController());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoveboxApp.getInstance().addActivityState(this, true);
    }

    /**
     * init data
     */
    private void initData() {
        // The adapter starts empty; the load callback fills it through updateData.
        mAdapter = new OrgAdapter(this);
        mListView.setAdapter(mAdapter);
        // The spinner is stopped in the load callback, whatever the status.
        mPullToRefreshListView.setRefreshing();
        onLoadDataAgain(true);
    }

    /**
     * init listener
     */
    private void initListener() {
        mListView.setOnItemClickListener(this);
        findViewById(R.id.tv_query_org).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mSearchEditText.setSearchCallBack(mSearchCallBack);
    }

    class AtOnSearchComplete implements SearchEditText.OnSearchComplete {

        @Override
        public void onSearchComplete(List<NYXUser> list) {
            // The empty view shows only when the search box holds data and the search found
            // nothing. For example, 3 orgs and a search with no match hide the list and show the
            // empty view.
            if (mSearchEditText.getData() != null
                    && !mSearchEditText.getData().isEmpty()
                    && (list == null || list.size() == 0)) {
                mPullToRefreshListView.setVisibility(View.GONE);
                findViewById(R.id.org_list_search_empty).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.org_list_search_empty).setVisibility(View.GONE);
            }

            mOrgList.clear();
            // The same list object is refilled with the results, so the adapter and mHandler's
            // presence loop both see the filtered set.
            mOrgList.addAll(list);
            mAdapter.updateData(mOrgList);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        NYXUser user = (NYXUser) mListView.getAdapter().getItem(position);
        // The org is stamped with the current time before it goes to the chat screen.
        user.last_contact_time = System.currentTimeMillis();
        Bundle chatBundle = new Bundle();
        chatBundle.putLong("account_id", user.account_id);
        chatBundle.putSerializable("nyx_account", user);
        // The whole NYXUser goes along serialized, with its account_id and the flag "muc" set to
        // true.
        chatBundle.putBoolean("muc", true);
        // Request code 27; onActivityResult consumes results for that code without acting on them.
        Start.start(this, ChattingActivity.class, chatBundle, 27,
                com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left,
                com.l99.R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.back:
                // The keyboard is hidden before the window closes.
                hideInputKeyboard();
                finish();
                break;
            case R.id.tv_query_org:
                bundle = new Bundle();
                bundle.putBoolean("muc", true);
                Start.start(this, Search.class, bundle, 27,
                        com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
        }
    }

    private void hideInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // hide search keyboard
        imm.hideSoftInputFromWindow(findViewById(R.id.manual_search).getWindowToken(), 0);
    }

    @Override
    protected ApiResponseHandler<NYXResponse> getApiResultHandler() {
        return null;
    }

    /**
     * load the org list
     */
    public void onLoadDataAgain(final boolean refresh) {
        List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
        // target_id is the current user's account id, taken from mApp.getUser_2().
        params.add(new ApiParam<Long>("target_id", mApp.getUser_2().account_id));
        if (refresh) {
            // Both branches ask for up to 999 orgs; a load-more only adds max_id.
            params.add(new ApiParam<Integer>("count", 999));
        } else {
            params.add(new ApiParam<Long>("max_id", friendId_tag));
            params.add(new ApiParam<Integer>("count", 999));
        }
        // The callback acts only on api 102 with status 1; any other status just stops the
        // spinner.
        NYXClient.requestSync(this, 102,
                new ApiResponseHandler<NYXResponse>() {

                    @Override
                    public void onResult(int api, byte status, NYXResponse response) {
                        mPullToRefreshListView.onRefreshComplete();
                        switch (api) {
                            case 102:
                                switch (status) {
                                    case 1: {
                                        // no orgs: clear the list
                                        if (response.data.users.size() == 0) {
                                            mOrgList.clear();
                                            mHandler.sendEmptyMessage(1);
                                            return;
                                        }

                                        // after the first load, a load-more result that is not a multiple
                                        // of 20 disables pull to refresh; it is still merged
                                        if (!refresh && flag == 1
                                                && response.data.users.size() % 20 != 0) {
                                            mPullToRefreshListView.setPullToRefreshEnabled(false);
                                        } else {
                                            // Any refresh, the first load, or a load-more whose
                                            // size is a multiple of 20 lands here. For example, 40
                                            // users gives 40 % 20 = 0 and pull stays enabled,
                                            // while 35 gives 15 and goes to the branch above.
                                            flag = 1;
                                            mPullToRefreshListView.setPullToRefreshEnabled(true);
                                        }

                                        // The membership check runs against this snapshot, so a
                                        // refresh never clears mOrgList; it only appends orgs not
                                        // already there. For example, A,B plus a response of B,C
                                        // gives A,B,C. Equality comes from NYXUser.equals.
                                        List<NYXUser> users = new ArrayList<NYXUser>();
                                        users.addAll(mOrgList);
                                        for (NYXUser user : response.data.users) {
                                            if (!users.contains(user)) {
                                                mOrgList.add(user);
                                            }

                                        }
                                        // The search box gets the full merged list, so later
                                        // searches filter it.
                                        mSearchEditText.updateData(mOrgList);
                                        // Presence is requested on each successful load; the
                                        // handler itself skips the work once
                                        // DoveboxApp.isPresenceSended is true.
                                        mHandler.sendEmptyMessage(1);
                                        mAdapter.updateData(mOrgList);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                break;

                        }
                    }
                }, params);
    }

    @Override
    public void onRefresh() {
        // A pull reloads with refresh true, which merges into the current list and does not reset
        // it.
        onLoadDataAgain(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 27:
                // Results for request code 27, from the chat and the search screens, stop here and
                // never reach super.
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left,
                com.l99.R.anim.slide_out_to_right);
    }

}
