/*
 * Shows the friends screen: a three-entry operation list, a find-friends row and a bar with
 * friend, following and follower counts. Counts first come from JSON cached under "key_number" in
 * ConfigWrapper. Five seconds after the view is built, if a user is logged in, a request (api 5)
 * fetches fresh counts; the handler updates the bar on the UI thread and rewrites the cache.
 * Listener callbacks registered in onCreateView and removed in onDestroyView adjust that cache and
 * the badges. Static badge counters decide when the TimeShaft and Media icons are cleared, and
 * onResume shows or drops a login overlay.
 */
package com.l99.dovebox.base.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IMyChanged;
import com.l99.dovebox.base.interfaces.INotifyListener;
import com.l99.dovebox.base.interfaces.INumberListener;
import com.l99.dovebox.business.friends.activity.CurrentActivityFriend;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.business.friends.activity.FriendRequests;
import com.l99.dovebox.business.friends.activity.ThirdPartyActivity;
import com.l99.dovebox.business.friends.activity.ThirdRegisterUserActivity;
import com.l99.dovebox.business.friends.dao.NumberInfo;
import com.l99.dovebox.business.login.layout.AbsLoginOverLap;
import com.l99.dovebox.business.login.layout.LoginOverLapLeftRight;
import com.l99.dovebox.business.media.activity.fragment.Media;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.business.timeline.adapter.OperateAdapter;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes events from five sources: list item clicks, button clicks, notify counts from Notifies,
 * count changes from NumberInfo, and own-profile changes from UserFull.
 */
public class FriendFragment extends BaseResultFrag<Response> implements
        AdapterView.OnItemClickListener, View.OnClickListener, INotifyListener, INumberListener,IMyChanged {

    /**
     * Both header views are added into mLayout, which sits inside root, so root.findViewById also
     * reaches their children, as onClick does for following_news.
     */
    private View root, root_head_1, root_head_2;
    public OperateAdapter adapter;
    protected NumberInfo numberInfo;

    /**
     * These badge counters are static, so they outlive any single fragment view. When their sum
     * drops to zero, onIconClean hides the TimeShaft and Media icons. In this file, only
     * mFollowing_num is ever set above zero, in onNotify.
     */
    public static int mFollowing_num = 0;
    protected static int mFriendreq_num = 0;
    protected static int mThird_fri_num = 0;
    private LinearLayout mLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view the base class returns is discarded; root, inflated below, is what this
        // fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept so the login overlay can be added to, and removed from, the parent container rather
        // than this fragment's own layout.
        mContainer=container;
        root = inflater.inflate(R.layout.friend_fragment, null);
        mLayout = (LinearLayout) root.findViewById(R.id.friendfragment_xml);
        // Labels are matched to icons by position. The order must also match the cases in
        // onItemClick: 0 friend requests, 1 ThirdRegisterUserActivity, 2 CurrentActivityFriend.
        String[] labels = getActivity().getResources().getStringArray(R.array.list_friend);

        List<Integer> ids = new ArrayList<Integer>(4);
        ids.add(R.drawable.icon_friendrequest);
        ids.add(R.drawable.icon_thirdentry);
        ids.add(R.drawable.icon_huoyue);

        adapter = new OperateAdapter(getActivity(), labels, ids, 2);
        ListView listview = (ListView) root.findViewById(R.id.friend_oper_list);
        // The find-friends row; its operate_0 view opens ThirdPartyActivity through onClick.
        root_head_1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_operate_friendfragment, null);
        ((TextView) root_head_1.findViewById(R.id.label_friendfragment)).setText("   "+getActString(R.string.find_friend));
        ((TextView) root_head_1.findViewById(R.id.label_friendfragment)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_find, 0,R.drawable.icon_arrow,0);
        root_head_1.findViewById(R.id.operate_0).setOnClickListener(this);
        // The count bar: its left, center and right buttons open the friend list, the following
        // list and the follower list.
        root_head_2 = LayoutInflater.from(getActivity()).inflate(
                R.layout.friend_all, null);
        ((RelativeLayout) root_head_2.findViewById(R.id.all_left_btn))
                .setOnClickListener(this);
        ((RelativeLayout) root_head_2.findViewById(R.id.all_center_btn))
                .setOnClickListener(this);
        ((RelativeLayout) root_head_2.findViewById(R.id.all_right_btn))
                .setOnClickListener(this);

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        // Added in this order, so the find-friends row sits above the count bar inside mLayout.
        mLayout.addView(root_head_1);
        mLayout.addView(root_head_2);
        // show the cached counts until the fresh ones arrive
        String json = ConfigWrapper.get("key_number", null);
        // Gson returns null for a null string, so on a first run with no cache the count texts
        // keep their layout defaults until the request answers.
        numberInfo = new Gson().fromJson(json, NumberInfo.class);
        if (numberInfo != null) {
            ((TextView) root_head_2.findViewById(R.id.all_item_left_2))
                    .setText(String.valueOf(numberInfo.friends_num));
            ((TextView) root_head_2.findViewById(R.id.all_item_center_2))
                    .setText(String.valueOf(numberInfo.following_num));
            ((TextView) root_head_2.findViewById(R.id.all_item_right_2))
                    .setText(String.valueOf(numberInfo.follower_num));
        }
        // With no logged-in user, no request is scheduled here. After login, counts arrive only
        // through the listener callbacks or a later view creation.
        if (DoveboxApp.getInstance().getUser_2() != null) {
            ((TextView) root_head_2.findViewById(R.id.all_item_left_2)).postDelayed(new Runnable() {

                @Override
                public void run() {
                    // onLoadData itself returns early if the fragment has lost its activity during
                    // the 5000 ms delay, so no request is sent then.
                    onLoadData(DoveboxApp.getInstance().getUser_2());
                }
            }, 5000);
        }
        // Each registration here is matched by a removal in onDestroyView; a recreated view
        // registers again.
        UserFull.addMyChangeListener(this);
        NumberInfo.addNumberChangeListener(this);
        Notifies.getInstance().addNotifyListener(this);

        return root;
    }

    /** A new view registers again, so the old one is let go here. */
    @Override
    public void onDestroyView() {
        UserFull.removeMyChangeListener(this);
        NumberInfo.removeNumberChangeListener(this);
        Notifies.getInstance().RemoveNotifyIM(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a login or logout done on another screen is reflected when
        // the user comes back.
        managerLoginOverlap();
    }

    private void managerLoginOverlap() {
        if (DoveboxApp.getInstance().getUser_2() == null) {
            addLoginOverLap();
        } else {
            removeLoginOverLap();
        }
    }

    private AbsLoginOverLap mOverLap;
    private ViewGroup mContainer;

    private void addLoginOverLap() {
        // The null check keeps repeated resumes from stacking several overlays in the container.
        if (mOverLap == null) {
            mOverLap = new LoginOverLapLeftRight(getActivity());
            ((LoginOverLapLeftRight) mOverLap).setFragmentTag(57);
            mContainer.addView(mOverLap);
        }
    }

    /**
     * Public so that code outside this fragment can drop the overlay; it is a no-op when none is
     * shown.
     */
    public void removeLoginOverLap() {
        if (mOverLap != null) {
            mContainer.removeView(mOverLap);
            mOverLap = null;
        }
    }

    /**
     * Sends api 5 with one parameter, target_id, set to the user's account_id. The answer arrives
     * in the handler's case 5. Callers are the delayed runnable, onFollowerChanged and
     * onMyChangeListener.
     */
    public void onLoadData(User user) {
        if (this.getActivity() == null || this.getActivity() == null || user == null) {
            return;
        }
        List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);

        params.add(new ApiParam<Long>("target_id", user.account_id));

        DoveboxClient.requestSync(this.getActivity(), null, 5,
                mApiResultHandler, params, false);
    }

    @Override
    protected ApiResponseHandler<Response> getApiResultHandler() {
        // View updates inside are wrapped in runOnUiThread, so this code does not assume onResult
        // runs on the main thread.
        return new ApiResponseHandler<Response>() {
            @Override
            public void onResult(int api, byte returnCode, final Response response) {
                switch (api) {
                    case 5:
                        // Only returnCode 1 is handled; any other code leaves both the displayed
                        // counts and the cache untouched.
                        if (returnCode == 1) {
                            try {
                                // If the returned user's photo_path or name is null, equals throws
                                // here. The catch lets the count display and cache write below
                                // still run.
                                checkUserChanged(response);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            // When the fragment is detached, the display update is skipped, but
                            // the cache below is still written for the next view.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((TextView) root_head_2.findViewById(R.id.all_item_left_2))
                                                .setText(String
                                                        .valueOf(response.data.friends_num));
                                        ((TextView) root_head_2.findViewById(R.id.all_item_center_2))
                                                .setText(String
                                                        .valueOf(response.data.following_num));
                                        ((TextView) root_head_2.findViewById(R.id.all_item_right_2))
                                                .setText(String
                                                        .valueOf(response.data.follower_num));
                                    }
                                });
                            }
                            // The constructor takes following, follower, friends, in that order,
                            // which differs from the left-to-right order of the bar.
                            NumberInfo numberInfo_info = new NumberInfo(
                                    response.data.following_num,
                                    response.data.follower_num,
                                    response.data.friends_num);
                            String json = new Gson().toJson(numberInfo_info);
                            // This cached value is what onCreateView shows first, and what
                            // onFollowingChanged and onFriendChanged adjust locally.
                            ConfigWrapper.put("key_number", json);
                            ConfigWrapper.commit();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Compares the returned user's photo_path and name with the in-memory user. If either differs,
     * it copies both fields, persists the whole user as JSON under "com.l99.dovebox.user" and
     * calls UserFull.onMyInfoChanged. After the copy the fields match, so a later response with
     * the same data changes nothing.
     */
    protected void checkUserChanged(Response response) {
        if (response != null && response.data != null && response.data.user != null) {
            if (DoveboxApp.getInstance().getUser_2() != null) {
                if (!response.data.user.photo_path.equals(DoveboxApp.getInstance().getUser_2().photo_path)
                        || !response.data.user.name.equals(DoveboxApp.getInstance().getUser_2().name)) {
                    DoveboxApp.getInstance().getUser_2().photo_path = response.data.user.photo_path;
                    DoveboxApp.getInstance().getUser_2().name = response.data.user.name;

                    String json = new Gson().toJson(DoveboxApp.getInstance().getUser_2());
                    ConfigWrapper.put("com.l99.dovebox.user", json);
                    ConfigWrapper.commit();
                    UserFull.onMyInfoChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.getActivity() != null) {
            // Each case first opens its screen, then clears its badge only if the badge is
            // visible. Clearing resets the matching static counter, and the icons are cleaned when
            // all three counters are zero.
            switch (position) {
                case 0:
                    Start.start(this.getActivity(), FriendRequests.class, 18,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

                    if (root.findViewById(R.id.message_icon1).getVisibility() == View.VISIBLE) {
                        mFriendreq_num=0;
                        ((TextView)root.findViewById(R.id.message_icon1)).setText("0");
                        ((TextView) root.findViewById(R.id.message_icon1))
                                .setVisibility(View.INVISIBLE);
                        // For example, clearing friend requests while mFollowing_num is 3 gives a
                        // sum of 3, so the TimeShaft and Media icons stay. They are cleaned only
                        // once the following badge is cleared as well.
                        if((mThird_fri_num+mFollowing_num+mFriendreq_num)==0){
                            onIconClean();
                        }
                    }
                    break;
                case 1:
                    // Same badge handling as case 0, but for the third-party badge message_icon22
                    // and mThird_fri_num.
                    Start.start(this.getActivity(), ThirdRegisterUserActivity.class,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

                    if (root.findViewById(R.id.message_icon22).getVisibility() == View.VISIBLE) {
                        mThird_fri_num=0;
                        ((TextView)root.findViewById(R.id.message_icon22)).setText("0");
                        ((TextView) root.findViewById(R.id.message_icon22))
                                .setVisibility(View.INVISIBLE);
                        if((mThird_fri_num+mFollowing_num+mFriendreq_num)==0){
                            onIconClean();
                        }
                    }
                    break;
                case 2:
                    // This entry has no badge, so nothing is reset here.
                    Start.start(this.getActivity(), CurrentActivityFriend.class,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (this.getActivity() != null) {
            switch (v.getId()) {
                case R.id.operate_0:
                    Start.start(this.getActivity(), ThirdPartyActivity.class,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                    break;

                case R.id.all_left_btn:
                    // The friend list opens with no extras.
                    Start.start(this.getActivity(), FriendListActivity.class, null,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                    break;
                case R.id.all_center_btn:
                    Bundle bundle1 = new Bundle();
                    // Both the center and right buttons open Follow. The "follow" extra is 1 here
                    // and 0 on the right, where follower_num and friend_key are added as well.
                    bundle1.putInt("follow", 1);

                    bundle1.putSerializable("user", ((DoveboxApp) this.getActivity()
                            .getApplication()).getUser_2());
                    Start.start(this.getActivity(), Follow.class, bundle1,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                    break;
                case R.id.all_right_btn:

                    Bundle bundle2 = new Bundle();

                    // The value passed is the current following badge count, mFollowing_num, read
                    // before the badge is reset below.
                    bundle2.putInt("follower_num", mFollowing_num);
                    bundle2.putInt("follow", 0);
                    bundle2.putInt("friend_key", 2);
                    bundle2.putSerializable("user", ((DoveboxApp) this.getActivity()
                            .getApplication()).getUser_2());

                    Start.start(this.getActivity(), Follow.class, bundle2,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

                    // The badge is looked up through root, which reaches the count bar because it
                    // was added inside root's layout.
                    if (root.findViewById(R.id.following_news).getVisibility() == View.VISIBLE) {
                        mFollowing_num=0;
                        ((TextView)root.findViewById(R.id.following_news)).setText("0");
                        ((TextView) root.findViewById(R.id.following_news))
                                .setVisibility(View.INVISIBLE);
                        if((mThird_fri_num+mFollowing_num+mFriendreq_num)==0){
                            onIconClean();
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    }
    /**
     * Zeroes the static right_num counters of TimeShaft and Media and hides their icons. The null
     * checks cover those fragments not having created their icons yet.
     */
    private void onIconClean(){
        TimeShaft.right_num = 0;
        Media.right_num = 0;
        if(TimeShaft.tIcon!=null){
        TimeShaft.tIcon.setVisibility(View.INVISIBLE);
        }
        if(Media.tView!=null){
            Media.tView.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Changes only the text of new_message; its visibility is left as it is.
     */
    public void onNotifyMessage(final int mes) {
        ((TextView) root.findViewById(R.id.new_message)).setText(String.valueOf(mes));
    }

    public void sendTitle(int friendrequst, int lastjoin) {
    }

    /**
     * For each count, a nonzero value is shown only when cover is true, and a zero value hides the
     * badge whatever cover is. Example: cover true and following 4 shows "4" and sets
     * mFollowing_num to 4. Cover false and following 4 changes nothing. Following 0 sets "0" and
     * hides the badge. Updates go through post, so they run on the view's UI thread.
     */
    @Override
    public void onNotify(boolean cover, final int following_num, int notify_num,
            final int friendreq_num) {


        final TextView t1 = ((TextView) root_head_2
                .findViewById(R.id.following_news));

        if (following_num != 0 && root_head_2 != null) {
            if (cover) {
                t1.post(new Runnable() {

                    public void run() {
                        t1.setVisibility(View.VISIBLE);
                        t1.setText(String.valueOf(following_num));
                        // Set inside the runnable, so the static counter changes only when the
                        // post actually runs.
                        mFollowing_num=following_num;

                    }
                });
            }

        } else  if(following_num == 0 && root_head_2 != null){
            t1.post(new Runnable() {

                public void run() {
                    t1.setText(String.valueOf(0));
                    t1.setVisibility(View.INVISIBLE);
                }
            });
        }
        final TextView t2 = ((TextView) root
                .findViewById(R.id.message_icon1));

        // Unlike the following branch, this one updates only the badge view and leaves
        // mFriendreq_num as it is.
        if (friendreq_num != 0 && root != null&&root.findViewById(R.id.message_icon1)!=null) {
            if (cover) {
                t2.post(new Runnable() {

                    public void run() {
                        t2.setVisibility(View.VISIBLE);
                        t2.setText(String.valueOf(friendreq_num));


                    }
                });
            }

        } else  if(friendreq_num == 0 && root != null&&root.findViewById(R.id.message_icon1)!=null){
            t2.post(new Runnable() {

                public void run() {
                    t2.setText(String.valueOf(0));
                    t2.setVisibility(View.INVISIBLE);
                }
            });

        }


}

    @Override
    public void onNotifyChat(boolean cover, int chat) {
    }

    @Override
    public void onNotifyTime(boolean cover, int time_new) {
    }

    /**
     * Adjusts the cached following count by one without a server request. For example, a cached 10
     * with add true becomes 11, is saved and is shown in the center text. With no cache at all,
     * nothing happens.
     */
    @Override
    public void onFollowingChanged(boolean add) {
        String jsonfrom = ConfigWrapper.get("key_number", null);
        final NumberInfo numberInfo_following = new Gson().fromJson(jsonfrom, NumberInfo.class);
        if (numberInfo_following != null) {
            if (add) {
                numberInfo_following.following_num++;
            } else {
                numberInfo_following.following_num--;
            }
            String jsonto = new Gson().toJson(numberInfo_following);
            ConfigWrapper.put("key_number", jsonto);
            ConfigWrapper.commit();

            if (root_head_2 != null && root_head_2.findViewById(R.id.all_item_center_2) != null) {
                ((TextView) root_head_2.findViewById(R.id.all_item_center_2)).post(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) root_head_2.findViewById(R.id.all_item_center_2))
                                .setText(String.valueOf(numberInfo_following.following_num));
                    }
                });

            }
        }
    }

    /**
     * Follower changes are not adjusted locally; the full counts are fetched again instead.
     */
    @Override
    public void onFollowerChanged(boolean add) {
        onLoadData(DoveboxApp.getInstance().getUser_2());
    }

    /**
     * Same local adjustment as onFollowingChanged, but for friends_num. A removal never takes it
     * below zero: a cached 0 with add false stays 0.
     */
    @Override
    public void onFriendChanged(boolean add) {
        String jsonfrom = ConfigWrapper.get("key_number", null);
        final NumberInfo numberInfo_friend = new Gson().fromJson(jsonfrom, NumberInfo.class);
        if (numberInfo_friend != null) {
            if (add) {
                numberInfo_friend.friends_num++;
            } else {
                if (numberInfo_friend.friends_num > 0) {
                    numberInfo_friend.friends_num--;
                }
            }
            String json = new Gson().toJson(numberInfo_friend);
            ConfigWrapper.put("key_number", json);
            ConfigWrapper.commit();

            if (root_head_2 != null && root_head_2.findViewById(R.id.all_item_left_2) != null) {
                ((TextView) root_head_2.findViewById(R.id.all_item_left_2)).post(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) root_head_2.findViewById(R.id.all_item_left_2)).setText(String
                                .valueOf(numberInfo_friend.friends_num));
                    }
                });

            }
        }
    }

    /**
     * The shown friend count is set at once from num. The cache is updated only if it already
     * exists, so on a first run the new value is displayed but not saved.
     */
    @Override
    public void onFriendNum(int num) {
        String jsonfrom = ConfigWrapper.get("key_number", null);
        NumberInfo numberInfo_friend_num = new Gson().fromJson(jsonfrom, NumberInfo.class);
        ((TextView) root_head_2.findViewById(R.id.all_item_left_2)).setText(String.valueOf(num));
        if (numberInfo_friend_num != null) {
            numberInfo_friend_num.friends_num = num;
            String json = new Gson().toJson(numberInfo_friend_num);
            ConfigWrapper.put("key_number", json);
            ConfigWrapper.commit();
        }
    }
    /**
     * Any change to the user's own profile refetches the counts through api 5.
     */
    @Override
    public void onMyChangeListener() {
        onLoadData(DoveboxApp.getInstance().getUser_2());
    }
}
