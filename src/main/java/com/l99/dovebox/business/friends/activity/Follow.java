/*
 * Shows a user's followers and followings as two pageable lists, switched with two radio buttons,
 * and lets the user unfollow entries in the following list. onCreate reads the target user and the
 * starting tab from the intent extras. onTabbarSelected binds the tab's list and title, then calls
 * onLoadData, which posts API 101 or 102 with paging parameters. The result handler either
 * replaces the list or appends a page, depending on where the list is scrolled. Each tab keeps its
 * own cached rows, page number and total, which the loader, the handler, the click handlers and
 * userInfoChanged all share, and unfollowing updates the list and count locally before API 104 is
 * posted.
 */
package com.l99.dovebox.business.friends.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseActivity;
import com.l99.dovebox.base.activity.fragment.FriendFragment;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.business.friends.adapter.FollowAdapter;
import com.l99.dovebox.business.friends.dao.NumberInfo;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.Log;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝榜，关注榜
 */
public class Follow extends BaseActivity<DoveboxApp, Response> implements PullToRefreshBase.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,IUnnetListener,IUserChanged {
    /**
     * Footer image that marks the end of the list once the server returns a page that is already
     * shown; it is removed before each reload and before being re-added, so it is never attached
     * twice.
     */
    private ImageView foot_img;
    private RadioButton follow_er, follow_ing;
    private TextView mBtn_edit;
    private PullToRefreshListView mPullRefreshList;
    private FollowAdapter mAdapter;
    /**
     * Cached rows for each tab; switching back to a tab whose list is not empty reuses these rows
     * without a new request.
     */
    private List<NYXUser> mUsersFollowing = new ArrayList<NYXUser>();
    private List<NYXUser> mUsersFollower = new ArrayList<NYXUser>();
    /**
     * Starting tab from the "follow" extra; mTab below is the tab actually shown.
     */
    private int tab;
    private User mUser;
    private TextView mFollowTitle;
    public static final int TAB_FOLLOWER = 0;
    public static final int TAB_FOLLOWING = 1;
    /**
     * Starts at -1 so the first onTabbarSelected call always passes its mTab != tab check.
     */
    private int mTab = -1;
    /**
     * Totals reported by the server, -1 until the first 101 or 102 success; while -1 the titles
     * fall back to text without a number.
     */
    private int num_follower = -1, num_following = -1;
    private int mNewFollowerNum = 0; // 新增粉丝数
    /**
     * Current page for each tab. A load-more request increments it before sending, so the first
     * one sends nowpage 2; a response that arrives while the list is scrolled to the top resets it
     * to 1.
     */
    private int mPage_er = 1;
    private int mPage_ing = 1;

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as visible in the app's activity-state record; onStop marks it false
        // again.
        DoveboxApp.getInstance().addActivityState(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DoveboxApp.getInstance().addActivityState(this, false);
        DoveboxApp.getInstance().isActivityAlive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_follower_list);
        
        // The extras are required: if the activity is started without extras, getExtras() returns
        // null and the getInt call below throws.
        Intent mintent = getIntent();
        Bundle mbundle = mintent.getExtras();
        tab = mbundle.getInt("follow");
        int where=mbundle.getInt("friend_key");
        // When friend_key is 1, the empty-state subtitle and title of the follower view are
        // replaced.
        if(where==1){
        	TextView follower_desc=(TextView)findViewById(R.id.followers_subtitle);
        	follower_desc.setText(getString(R.string.follow_empty));
        	TextView follower_title=(TextView)findViewById(R.id.empty_followers_title);
        	follower_title.setText(" ");
        }
        mUser = (User) mbundle.getSerializable("user");
        mNewFollowerNum = mbundle.getInt("follower_num", 0);
        if (FriendFragment.mFollowing_num != 0) {
            FriendFragment.mFollowing_num = 0;
        }
        mBtn_edit = (TextView) findViewById(R.id.edit_following);
        foot_img = new ImageView(this);
        foot_img.setImageResource(R.drawable.foot_empty);
        mFollowTitle = (TextView) findViewById(R.id.content);
        findViewById(R.id.back).setOnClickListener(this);
        follow_er = (RadioButton) findViewById(R.id.follow_er);
        follow_ing = (RadioButton) findViewById(R.id.follow_ing);
        follow_er.setOnClickListener(this);
        follow_ing.setOnClickListener(this);

        mPullRefreshList = (PullToRefreshListView) findViewById(R.id.follow_pull_refresh_list);
        mPullRefreshList.setOnRefreshListener(this);
        // Shows the refresh indicator straight away, before onTabbarSelected issues the first
        // request.
        mPullRefreshList.setRefreshing();

        ListView mListView = mPullRefreshList.getRefreshableView();
        mListView.setVerticalScrollBarEnabled(true);// 是否能显示滚动条
        mListView.setDivider(new ColorDrawable(Color.GRAY));
        mListView.setDividerHeight(2);
        mListView.setDrawingCacheEnabled(true);
        mListView.setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
        mListView.setCacheColorHint(0);
        mListView.setSelector(R.drawable.list_noitem_selector);
        mListView.setOnItemClickListener(this);
        // Both branches make the same call, so any value other than TAB_FOLLOWER is passed through
        // unchanged; for unknown values, onTabbarSelected's default branch then loads nothing.
        switch (tab) {
            case TAB_FOLLOWER:
                onTabbarSelected(tab);
                break;
            case TAB_FOLLOWING:
            default:
                onTabbarSelected(tab);
                break;
        }
        setSuperView(findViewById(R.id.id_follow));
    }

    /**
     * 更新
     * 
     * @param tab
     */
    private void onTabbarSelected(int tab) {
        // Does nothing when the requested tab is already shown; otherwise it updates the title,
        // the edit button and the adapter for the new tab.
        if (mTab != tab) {
            mTab = tab;
            switch (mTab) {
                case TAB_FOLLOWER:
                    // The count appears in the title only after a response has set it.
                    if (-1 < num_follower) {
                        mFollowTitle.setText(getString(this, R.string.title_userright_followers, num_follower));
                    } else {
                        mFollowTitle.setText(getString(this, R.string.title_followed_list));
                    }
                    mBtn_edit.setVisibility(View.GONE);
                    // An empty cache means the tab has not loaded yet or loaded no rows, so a new
                    // adapter is bound and a refresh load is issued; otherwise the existing
                    // adapter is given the cached list.
                    if (mUsersFollower.isEmpty()) {
                        mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
                        mAdapter = new FollowAdapter(this, mUsersFollower, this, mNewFollowerNum);
                        mPullRefreshList.getRefreshableView().setAdapter(mAdapter);
                        onLoadData(true);
                    } else {
                        mAdapter.notifyDataSetChanged(mUsersFollower);
                    }
                    break;
                case TAB_FOLLOWING:
                    if (-1 < num_following) {
                        mFollowTitle.setText(getString(this, R.string.title_userright_followings, num_following));
                    } else {
                        mFollowTitle.setText(getString(this, R.string.title_following_list));
                    }
                    // The edit button appears only when the listed user is the logged-in user,
                    // compared by long_no.
                    if(mApp.getUser_2().long_no == mUser.long_no){
                        mBtn_edit.setVisibility(View.VISIBLE);
                        mBtn_edit.setOnClickListener(this);
                    }
                    if (mUsersFollowing.isEmpty()) {
                        mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
                        mAdapter = new FollowAdapter(this, mUsersFollowing, this, 0);
                        mPullRefreshList.getRefreshableView().setAdapter(mAdapter);
                        onLoadData(true);
                    } else {
                        mAdapter.notifyDataSetChanged(mUsersFollowing);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 列表数据刷新
     */
    public void onLoadData(boolean refresh) {
        // Nothing is requested when no user was passed in.
        if (null != mUser) {
            List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
            params.add(new ApiParam("target_id", mUser.account_id));
            // With an empty list, only limit 18 is sent. With rows present, a refresh sends only
            // target_id, while a load-more first bumps the page (for example mPage_er from 1 to 2)
            // and then sends nowpage 2 and limit 18.
            switch (mTab) {
                case TAB_FOLLOWER:
                    if (!mUsersFollower.isEmpty()) {
                        if (!refresh) {
                            mPage_er++;
                            params.add(new ApiParam("nowpage", mPage_er));
                            params.add(new ApiParam("limit", "18"));
                        }
                    } else {
                        params.add(new ApiParam("limit", "18"));

                    }
                    // Code 101 is the follower list; its result is handled in case 101 of the
                    // result handler.
                    DoveboxClient.requestSync(this,this, 101, mApiResultHandler, params, false);
                    break;
                case TAB_FOLLOWING:
                    if (!mUsersFollowing.isEmpty()) {
                        if (!refresh) {
                            mPage_ing++;
                            params.add(new ApiParam("nowpage", mPage_ing));
                            params.add(new ApiParam("limit", "18"));
                        }
                    } else {
                        params.add(new ApiParam("limit", "18"));
                    }
                    DoveboxClient.requestSync(this,this, 102, mApiResultHandler, params, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected ApiResponseHandler<Response> getApiResultHandler() {
        // Dispatches on the API code. Only status 1 changes the lists for 101 and 102, while for
        // 104 only the failure statuses are handled.
        return new ApiResponseHandler<Response>() {
            @Override
            public void onResult(int api, byte status, Response response) {
                // Stops the pull indicator for every result, including unfollow results.
                mPullRefreshList.onRefreshComplete();
                switch (api) {
                    case 101:
                        switch (status) {
                            case 1:
                                num_follower = response.data.number;
                                // 更新数量
                                mFollowTitle.setText(getString(Follow.this, R.string.title_userright_followers, num_follower));
                                // An empty follower response shows the empty view and leaves the
                                // cached rows as they were.
                                if (0 == response.data.users.size()) {
                                    findViewById(R.id.follower_null).setVisibility(View.VISIBLE);
                                    mPullRefreshList.setEmptyView(findViewById(R.id.follower_null));
                                } else {
                                    findViewById(R.id.follower_null).setVisibility(View.INVISIBLE);
                                    // The scroll position decides how the response is merged: at
                                    // the top it replaces the list and resets the page to 1, and
                                    // at the bottom it is appended. Anywhere in between, only the
                                    // count and title change.
                                    if (mPullRefreshList.getRefreshableView().getFirstVisiblePosition() == 0) {
                                        mPage_er = 1;
                                        mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
                                        mUsersFollower.clear();
                                        mUsersFollower.addAll(0, response.data.users);
                                    } else if (mPullRefreshList.getRefreshableView().getLastVisiblePosition() == mPullRefreshList.getRefreshableView().getCount() - 1) {
                                        // If the last user returned matches the last user held (by
                                        // long_no), the server sent a page that is already shown.
                                        // In that case nothing is appended; instead the end footer
                                        // is attached, a toast is shown, and the adapter is
                                        // rebound with the selection on the last row.
                                        if (response.data.users.get(response.data.users.size() - 1).long_no != mUsersFollower.get(mUsersFollower.size() - 1).long_no) {
                                            mUsersFollower.addAll(response.data.users);
                                        } else {
                                            mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
                                            mPullRefreshList.getRefreshableView().addFooterView(foot_img, null, false);
                                            Toast.makeText(Follow.this, R.string.last_page, Toast.LENGTH_SHORT).show();
                                            mPullRefreshList.getRefreshableView().setAdapter(mAdapter);
                                            mPullRefreshList.getRefreshableView().setSelection(mUsersFollower.size() - 1);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 102:
                        switch (status) {
                            case 1:
                                num_following = response.data.number;
                                mFollowTitle.setText(getString(Follow.this, R.string.title_userright_followings, num_following));
                                // Unlike the follower case, there is no empty-view handling here;
                                // an empty response while at the top clears the list.
                                if (mPullRefreshList.getRefreshableView().getFirstVisiblePosition() == 0) {
                                    mPage_ing = 1;
                                    mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
                                    mUsersFollowing.clear();
                                    mUsersFollowing.addAll(0, response.data.users);
                                } else if (mPullRefreshList.getRefreshableView().getLastVisiblePosition() == mPullRefreshList.getRefreshableView().getCount() - 1) {
                                    // An empty page at the bottom is also treated as the last
                                    // page.
                                    if (!response.data.users.isEmpty() && response.data.users.get(response.data.users.size() - 1).long_no != mUsersFollowing.get(mUsersFollowing.size() - 1).long_no) {
                                        mUsersFollowing.addAll(response.data.users);
                                    } else {
                                        mPullRefreshList.getRefreshableView().removeFooterView(foot_img);
                                        mPullRefreshList.getRefreshableView().addFooterView(foot_img, null, false);
                                        Toast.makeText(Follow.this, R.string.last_page, Toast.LENGTH_SHORT).show();
                                        mPullRefreshList.getRefreshableView().setAdapter(mAdapter);
                                        mPullRefreshList.getRefreshableView().setSelection(mUsersFollowing.size() - 1);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 104: // 取消关注接口
                        switch (status) {
                            // Status 0 shows the server's message and -1 shows a network toast.
                            // The row and count were already changed locally, so neither is
                            // restored.
                            case 0:
                                DialogFactory.createDialog(Follow.this, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok, response.msg).show();
                                break;
                            case -1:
                                Toast.makeText(Follow.this, R.string.network_no, 0).show();
                                break;
                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as the index into the shown tab's list.
        switch (mTab) {
            case TAB_FOLLOWER:
                mAdapter.resetNewFollowingId(position);
                NYXUser user = mUsersFollower.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                Start.start(this, UserDomain.class, bundle);
                overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            case TAB_FOLLOWING:
                NYXUser user2 = mUsersFollowing.get(position);
                // Registers for changes to this user so that userInfoChanged can drop the row when
                // the profile reports follow 0.
                UserFull.addUserChangeListener(this, user2);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("user", user2);
                Start.start(this, UserDomain.class, bundle2);
                overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        boolean showIcon;
        switch (v.getId()) {
            case R.id.edit_following: // 编辑
                // Toggles the adapter's edit mode; the label reads done while edit mode is on.
                showIcon = mAdapter.isShowIcon();
                mBtn_edit.setText(!showIcon ? R.string.btn_done : R.string.btn_edit);
                mAdapter.setShowIcon(!showIcon);
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.icon_statue: // 关注秋千的移动
                // The row index is stored in the tag, and subtracting the first visible position
                // gives the child index; for example, row 12 with first visible row 10 is child 2.
                int position = (Integer) v.getTag();
                int visiblePosition = mPullRefreshList.getRefreshableView().getFirstVisiblePosition();
                View xiangju = mPullRefreshList.getRefreshableView().getChildAt(position - visiblePosition);
                View icon_delete = xiangju.findViewById(R.id.delete_icon);
                // Flips the row's delete flag, which chooses the icon image, the delete button's
                // visibility and its fade animation; the arrow is hidden in both cases.
                mUsersFollowing.get(position).delete = !mUsersFollowing.get(position).delete;
                if (mUsersFollowing.get(position).delete) {
                    ((ImageView) v).setImageResource(R.drawable.follow_cancel_end);
                    icon_delete.setVisibility(View.VISIBLE);
                    Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.delete_fadein);
                    icon_delete.startAnimation(mAnimation);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.follow_cancel_start);
                    icon_delete.setVisibility(View.GONE);
                    Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.delete_fadeout);
                    icon_delete.startAnimation(mAnimation);
                }
                xiangju.findViewById(R.id.arrow).setVisibility(View.GONE);
                break;
            case R.id.delete_icon: // 取消关注
                User mIconUser = (User) v.getTag();
                // One specific long_no is refused with a dialog, and nothing else changes.
                if (mIconUser.long_no == 800800) {
                    DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok, getString(R.string.delete_xiaojiujiu)).show();
                    break;
                }
                // The count, title and list are updated before the request is sent; a failed 104
                // reports an error but leaves these changes in place.
                num_following--;
                NumberInfo.onNumberChanged(1,false);
                mFollowTitle.setText(getString(this, R.string.title_userright_followings, num_following));
                mUsersFollowing.remove(mIconUser);
                mAdapter.notifyDataSetChanged();
                unfollow(mIconUser);
                break;
            case R.id.follow_er:
                if (mTab != TAB_FOLLOWING)
                    onTabbarSelected(TAB_FOLLOWING);
                break;
            case R.id.follow_ing:
                if (mTab != TAB_FOLLOWER) {
                    // Edit mode is turned off and the label reset before switching to the follower
                    // tab.
                    showIcon = mAdapter.isShowIcon();
                    if (showIcon) {
                        mAdapter.setShowIcon(false);
                    }
                    mBtn_edit.setText(R.string.btn_edit);
                    onTabbarSelected(TAB_FOLLOWER);
                }
                break;
            default:
                break;
        }
    }

    private void unfollow(User user) {
        // The account id is sent as target_ids, and the result arrives in case 104 of the handler.
        List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
        params.add(new ApiParam("target_ids", user.account_id));
        DoveboxClient.requestSync(this,this, 104, mApiResultHandler, params, false);
    }

    @Override
    public void onRefresh() {
        // Pulling while the list is at the top reloads the first page; otherwise it asks for the
        // next page. The handler applies the same scroll test to decide between replacing and
        // appending.
        if (mPullRefreshList.getRefreshableView().getFirstVisiblePosition() == 0) {
            onLoadData(true);
        } else {
            onLoadData(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide for every finish, not only when back is pressed.
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        // Compares the current totals with the JSON cached under key_number and calls
        // onNumberChanged(0,false) if either differs. A total still at -1, because its tab never
        // loaded, counts as differing from any stored value other than -1.
        String key_number = ConfigWrapper.get("key_number", null);
        NumberInfo number = null;
        if (key_number != null) {
            Gson gson = new Gson();
            number = gson.fromJson(key_number, NumberInfo.class);
        }

        if (number != null) {
            if (num_follower != number.follower_num || num_following != number.following_num) {
                NumberInfo.onNumberChanged(0,false);
            }
        }
        super.onBackPressed();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }
    
    @Override
    public void onReloadUser() {
    	Log.d("l99", "成功调用Follow回调函数");
        // Drops the stored user and commits that change, then opens Login and shows an error
        // toast.
        ConfigWrapper.remove("com.l99.dovebox.user");
        ConfigWrapper.commit();
        Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
        Toast.makeText(this, getString(this, R.string.error_toast), 0).show();
    }

    @Override
    public void userInfoChanged(UserFull user) {
        if(user == null) return;
        // Acts only while the following tab (mTab 1) is shown and has rows.
        if(mTab!=1 || mUsersFollowing==null || mUsersFollowing.isEmpty()) return;
        int size = mUsersFollowing.size();
        for(int i=0;i<size;i++){
            // Removes the first row whose account id matches when follow is 0, then decrements and
            // shows the count. The loop breaks right after the removal, so the shifted indices are
            // never read.
            if(user.follow == 0 && mUsersFollowing.get(i) != null && mUsersFollowing.get(i).account_id == user.account_id){
                mUsersFollowing.remove(i);
                mAdapter.notifyDataSetChanged(mUsersFollowing);
                num_following--;
                mFollowTitle.setText(getString(this, R.string.title_userright_followings, num_following));
                break;
            }
        }
    }
}
