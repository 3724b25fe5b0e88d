/*
 * Shows the members of one group, picked by the "long_no" intent extra, and fetches them over
 * XMPP. onCreate and each pull-to-refresh call sendPacket, which starts the refresh spinner and
 * runs runnable on a new thread. runnable sends a QueryMemberIQ and registers memListener for IQ
 * results. memListener turns each packet into messages for handler, which on the main thread stops
 * the spinner and puts the parsed members into mMembers, the count text, the search box and the
 * adapter. Search results from SearchEditText replace the shown list through onSearchComplete.
 */
package com.l99.dovebox.business.chat.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseActivity;
import com.l99.dovebox.business.chat.adapter.RecentContactsAdapter;
import com.l99.dovebox.business.chat.beans.QueryMemberIQ;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.utils.XMLUtils;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.widget.SearchEditText;
import com.l99.dovebox.util.AnimationUtil;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.utils.Log;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParserException;

public class MembersActivity extends
        BaseActivity<DoveboxApp, Response> implements View.OnClickListener,
        SearchEditText.OnSearchComplete, PullToRefreshBase.OnRefreshListener {

    private TextView btnBack;
    private TextView tvMember;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private RecentContactsAdapter adapter;
    /**
     * 用户表
     */
    private List<NYXUser> mMembers = new ArrayList<NYXUser>();
    /**
     * Format text from R.string.text_members; each String.format call fills it with the current
     * member count.
     */
    private String mem;
    /**
     * Limits memListener to IQ packets of type RESULT, so other packet types never reach the
     * parser.
     */
    private IQTypeFilter iqResult = new IQTypeFilter(IQ.Type.RESULT);
    /**
     * Long No
     */
    private long longNO ;

    @Override
    protected void onStop() {
        super.onStop();
        // Marks this activity as not visible in the app-wide state; onResume marks it visible
        // again.
        DoveboxApp.getInstance().addActivityState(this, false);
        DoveboxApp.getInstance().isActivityAlive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mem must be read before initListener, which formats the count text; at that point the
        // list is empty, so the count shows 0.
        mem = getString(this, R.string.text_members);
        setContentView(R.layout.layout_org_members);
        longNO = getIntent().getLongExtra("long_no", 0);
        // close keyboard
        hideInputKeyboard();
        // initView must come before initListener and sendPacket, because both use the views it
        // looks up.
        initView();
        initListener();
        sendPacket();

        setSuperView(findViewById(R.id.id_members));
    }

    private void sendPacket() {
        // The spinner shows at once and stays until handler gets message 1 or 2.
        this.mPullToRefreshListView.setRefreshing();
        // The connection work runs off the main thread; each call starts a new thread.
        new Thread(runnable).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoveboxApp.getInstance().addActivityState(this, true);
    }

    private void initListener() {
        btnBack.setOnClickListener(this);
        ((SearchEditText) findViewById(R.id.manual_search))
                .setSearchCallBack(this);
        tvMember.setText(String.format(mem, mMembers.size()));
    }

    private void initView() {
        // menu assign
        tvMember = (TextView) findViewById(R.id.tv_member);
        btnBack = (TextView) findViewById(R.id.back);

        // list view attributes
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_org_members);
        mPullToRefreshListView.setOnRefreshListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setLayoutAnimation(AnimationUtil.getAnimationController());

        adapter = new RecentContactsAdapter(this, mMembers, true);
        mListView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left,
                com.l99.R.anim.slide_out_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void hideInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // hide search keyboard
        imm.hideSoftInputFromWindow(findViewById(R.id.manual_search)
                .getWindowToken(), 0);
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // With no usable connection nothing is sent: the refresh stops and the user is told.
            XMPPConnection connection = null;
            try {
                // Any failure in getConnection is caught and leaves connection null, so the check
                // below sends message 2.
                connection = XMPPConnLogic.getInstance().getConnection(null);
            } catch (XMPPException e) {

            } catch (Exception e) {

            }

            QueryMemberIQ iq = new QueryMemberIQ();
            iq.longNo = longNO;

            if (connection != null && connection.isConnected()) {
                connection.sendPacket(iq);
                // The listener goes on the shared connection and, through iqResult, sees only
                // RESULT IQs.
                connection.addPacketListener(memListener, iqResult);
            } else {
                handler.sendEmptyMessage(2);
            }

        }
    };
    PacketListener memListener = new PacketListener() {

        @Override
        public void processPacket(Packet packet) {
            // Posted before parsing, so the spinner stops even when parsing throws.
            handler.sendEmptyMessage(1);
            String xml = packet.toXML();
            try {
                // Packets whose XML does not start with "<iq" are only logged; an IQ result is
                // parsed as the member list.
                if (!xml.startsWith("<iq")) {
                    Log.i("IM", "show infos");
                } else {
                    Log.i("IM", "show members");
                    // If parsing throws, only the stack trace is printed; no message 0 is sent, so
                    // the shown list stays as it was.
                    List<NYXUser> members = XMLUtils.parseMembers(packet
                            .toXML());

                    // Message 0 carries the parsed list to the main thread; handler's queue keeps
                    // it after the message 1 sent above.
                    handler.obtainMessage(0, members).sendToTarget();
                }

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * The field is set while the activity is created on the main thread, so this Handler runs
     * there. Codes: 0 brings a new member list, 1 ends the refresh, 2 reports a network error and
     * then ends the refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mMembers.clear();
                    // msg.obj is only ever set to the parser result, so this cast matches what is
                    // sent.
                    mMembers.addAll((List<NYXUser>) msg.obj);
                    tvMember.setText(String.format(mem, mMembers.size()));
                    SearchEditText edt = (SearchEditText) findViewById(R.id.manual_search);
                    // The search box gets the full new list, so later searches filter these
                    // members.
                    edt.updateData(mMembers);
                    adapter.setData(mMembers);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(MembersActivity.this, R.string.text_error_net, Toast.LENGTH_SHORT).show();
                    // and the refresh stops, as for 1
                case 1:
                    mPullToRefreshListView.onRefreshComplete();
                    break;

                default:
                    break;
            }

        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected ApiResponseHandler<Response> getApiResultHandler() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left,
                com.l99.R.anim.slide_out_to_right);
    }

    @Override
    public void onSearchComplete(List<NYXUser> users) {
        Log.i("search", "search list " + users.size());
        // After this, mMembers is the list the search box passed in, so a later message 0 clears
        // and refills that same list object.
        mMembers = users;
        tvMember.setText(String.format(mem, mMembers.size()));
        adapter.setData(mMembers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // A pull repeats the whole IQ query.
        sendPacket();
    }
}
