/*
 * Lists recent chat contacts loaded from RecentHelper, lets the user filter them through a search
 * box, and opens a chat when a row is tapped. onCreateView loads the data once through initData.
 * Each onResume registers a receiver and reloads, and the receiver reloads again whenever
 * "dovebox_action_update_latest_view" arrives; onStop unregisters it. onTextChange raises
 * mIsSearching while the search box has text, and then refresh updates only the search source and
 * leaves the adapter alone. Search results arrive through AtOnSearchComplete, which replaces the
 * adapter's data. Two action providers build the action-bar views.
 */
package com.l99.dovebox.business.chat.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.activity.fragment.BaseFrag;
import com.l99.dovebox.base.business.userdomain.widget.DropDownMenu;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.adapter.RecentContactsAdapter;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.business.friends.activity.ThirdPartyActivity;
import com.l99.dovebox.common.widget.SearchEditText;
import com.l99.dovebox.util.AnimationUtil;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.utils.Utils;
import com.stay.pull.lib.PullToRefreshBase;

import java.util.List;

public class RecentContactsFragment extends BaseFrag implements PullToRefreshBase.OnRefreshListener,
        SearchEditText.OnTextChange{
    private View mRoot;
    private ListView mListView;
    private RelativeLayout mNoRecent;
    private SearchEditText mSearchEdit;
    /**
     * Holds either the full recent list or the latest search results, because AtOnSearchComplete
     * overwrites it.
     */
    public List<NYXUser> mUsers = null;
    public RecentContactsAdapter mAdapter = null;
    private IntentFilter mFilter = null;
    /**
     * True while the search box holds text; it stops refresh from overwriting the shown results.
     */
    private boolean mIsSearching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.layout_latest, null);

        mListView = (ListView) mRoot.findViewById(R.id.latest_contact_list);
        mListView.setLayoutAnimation(AnimationUtil.getAnimationController());
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDrawingCacheEnabled(true);
        mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mListView.setCacheColorHint(Color.TRANSPARENT);

        mSearchEdit = (SearchEditText) mRoot.findViewById(R.id.manual_search);
        mSearchEdit.setSearchCallBack(new AtOnSearchComplete());
        mSearchEdit.setOnTextChange(this);
        mNoRecent = (RelativeLayout) mRoot.findViewById(R.id.no_recent_id);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter, so when search results are shown the position
                // maps to the filtered entry.
                NYXUser nyxUser = (NYXUser) mListView.getAdapter().getItem(position);
                Bundle extras = new Bundle();
                extras.putLong("account_id", nyxUser.account_id);
                extras.putSerializable("nyx_account", nyxUser);
                // The user's orga flag is sent as the "muc" extra.
                extras.putBoolean("muc", nyxUser.orga);
                // Change activity
                if (getActivity() != null) {
                    Start.start(getActivity(), ChattingActivity.class, extras, com.l99.R.anim.slide_in_from_right,
                            com.l99.R.anim.slide_out_to_left);

                }
            }
        });

        initData();

        return mRoot;
    }

    private void initData() {
        try {
            // Any exception is ignored; mUsers keeps its earlier value, which is null on first
            // load, and the empty view is shown.
            mUsers = RecentHelper.getRecents();
        } catch (Exception e) {
        }
        if (mUsers != null && mUsers.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mNoRecent.setVisibility(View.GONE);
            // Gives the search box the full list to search in.
            mSearchEdit.updateData(mUsers);
            mAdapter = new RecentContactsAdapter(getActivity(), mUsers, false);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.setVisibility(View.GONE);
            mNoRecent.setVisibility(View.VISIBLE);
        }
    }

    private void initReceiver() {
        // The filter is built once and reused on every resume.
        if (mFilter == null) {
            mFilter = new IntentFilter();
            mFilter.addAction("dovebox_action_update_latest_view");
        }
        if (getActivity() != null) {
            // Registered on each onResume and paired with the unregister in onStop.
            getActivity().registerReceiver(receiver, mFilter);
        }
    }

    public void refresh() {
        try {
            mUsers = RecentHelper.getRecents();
        } catch (Exception e) {
        }
        if (mUsers != null && mUsers.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mNoRecent.setVisibility(View.GONE);
            // The search source is updated even while a search is shown, so the next search uses
            // fresh data.
            mSearchEdit.updateData(mUsers);
            // While a search is active the list shows search results; leave them alone
            if (!mIsSearching) {
                // The adapter is still null when initData found no recents; it is created here on
                // the first non-empty load.
                if (mAdapter == null) {
                    mAdapter = new RecentContactsAdapter(getActivity(), mUsers, false);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(mUsers);
                }
                // For example, with no search active and 3 recents loaded, the adapter now shows
                // those 3 rows.
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mListView.setVisibility(View.GONE);
            mNoRecent.setVisibility(View.VISIBLE);
        }

    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("dovebox_action_update_latest_view".equals(action)) {
                refresh();
                if (getActivity() != null) {
                    // Removes any sticky copy of this intent so that registering again in onResume
                    // does not deliver the same update a second time.
                    getActivity().removeStickyBroadcast(intent);
                }
            }
        }
    };

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();
        initReceiver();
        // Reloads on every resume so the list catches up on changes made while the fragment was
        // stopped.
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver was never registered (for example when
        // getActivity was null in initReceiver); that exception is swallowed here.
        try {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast below requires the host activity to be Main; any other host would throw
        // ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((Main) getActivity()).invalidateOptionsMenu();
    }

    @Override
    public void onCreateMenu(Menu menu, SherlockFragmentActivity activity) {
        if (getActivity()!=null) {
            // Clears the previous fragment's items before inflating this fragment's three menus in
            // order.
            menu.clear();
            activity.getSupportMenuInflater().inflate(R.menu.menu_recent_left, menu); // 新消息左侧"消息"
            activity.getSupportMenuInflater().inflate(R.menu.menu_recent_sub_right, menu);
            activity.getSupportMenuInflater().inflate(R.menu.menu_timeshaft_right, menu);
        }
    }

    @Override
    public void onMenuSelected(int featureId, MenuItem item) {

    }

    /**
     * Action-bar view with a drop-down: item 0 (single chat) opens FriendListActivity and item 1
     * (find friends) opens ThirdPartyActivity.
     */
    public static class RecentRefreshProvider extends ActionProvider implements
            DropDownMenu.OnDropDownMenuItemListener, View.OnClickListener {

        /**
         * This context is cast to Activity when a screen is started, so the provider must be
         * created with an Activity.
         */
        private final Context mContext;
        private DropDownMenu mDropDownMenu;

        public RecentRefreshProvider(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View onCreateActionView() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_sub_actionbar, null);
            mDropDownMenu = (DropDownMenu) view.findViewById(R.id.refresh_sub);
            // Passes this provider as the icon's click listener, so onClick opens the drop-down.
            mDropDownMenu.setShowIcon(this);
            mDropDownMenu.setOnDropDownMenuItemListener(this);
            // The item list is emptied before adding items, so building the view again does not
            // duplicate them.
            mDropDownMenu.removeAllItem();
            mDropDownMenu.addItem(mContext.getString(R.string.menu_single_chat), 0);
            mDropDownMenu.addItem(mContext.getString(R.string.menu_find_friends), 1);
            return view;
        }

        @Override
        public boolean onPerformDefaultAction() {
            // Returns true for the default action; the menu opens only through onClick.
            return true;
        }

        @Override
        public void onClick(View v) {
            // Does not open the menu a second time while it is already showing.
            if (!mDropDownMenu.isShowing()) {
                mDropDownMenu.showMenuAsAnchor(v);
            }
        }

        @Override
        public void onDropDownMenuItemSelected(DropDownMenu.Menu item) {
            switch (item.itemId) {
                case 0:
                    Start.start((Activity) mContext, FriendListActivity.class, null, com.l99.R.anim.slide_in_from_right,
                            com.l99.R.anim.slide_out_to_left);
                    break;
                case 1:
                    Start.start((Activity) mContext, ThirdPartyActivity.class, null, com.l99.R.anim.slide_in_from_right,
                            com.l99.R.anim.slide_out_to_left);
                    break;
            }
            // Dismisses the menu after any selection, including ids that match no case.
            mDropDownMenu.dismiss();
        }

    }

    /**
     * Action-bar view on the left that shows the chat label next to a blank spacer 66 dp wide.
     */
    public static class RecentLeftTextProvider extends ActionProvider {
        private final Context mContext;

        public RecentLeftTextProvider(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View onCreateActionView() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_left_text, null);
            ((TextView) view.findViewById(R.id.menu_right_blank_view2)).setWidth(Utils.dip2DeviceWidthPx(mContext,
                    66));
            TextView tv = (TextView) view.findViewById(R.id.btn_actionbar_left_text);
            tv.setText(mContext.getText(R.string.menu_chat));
            return view;
        }

        @Override
        public boolean onPerformDefaultAction() {
            return true;
        }
    }

    /**
     * Receives the search box's results and shows them in place of the recent list.
     */
    class AtOnSearchComplete implements SearchEditText.OnSearchComplete {

        @Override
        public void onSearchComplete(List<NYXUser> users) {
            // Results are dropped unless an initial list and adapter exist, that is, unless some
            // recents were loaded.
            if (mUsers != null && mAdapter != null) {
                // Overwrites mUsers with the results; the next refresh with no search active
                // reloads the full list.
                mUsers = users;
                mAdapter.setData(mUsers);
                mAdapter.notifyDataSetChanged();

                if (users == null || users.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    // Shows the search-empty view, which only this callback switches.
                    mRoot.findViewById(R.id.recent_search_empty).setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mRoot.findViewById(R.id.recent_search_empty).setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onTextChange(CharSequence strTemp) {
        // For example, "a" sets searching to true, while "" or null clears it, so refresh writes
        // into the adapter again.
        if (strTemp != null && strTemp.length() != 0) {
            mIsSearching = true;
        } else {
            mIsSearching = false;
        }
    }

}
