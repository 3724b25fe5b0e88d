/*
 * Shows the current user's dashboards in a pull-to-refresh list, loaded through API 203 in pages
 * of 18. A pull at the top of the list, or a tap on the refresh action (which arrives as
 * onProgressClicked), resets the paging cursor and replaces the list. A pull while scrolled down
 * asks for the page after the last loaded dashboard id and appends it. The static refresh_icon,
 * set when RefreshProvider builds its action view, spins while a request is out and stops when any
 * result comes back; results flow through getApiResultHandler into getMyPinData.
 */
package com.l99.dovebox.business.userinfo.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.activity.fragment.BaseResultFrag;
import com.l99.dovebox.base.interfaces.FlyInterface;
import com.l99.dovebox.base.interfaces.IProgressListener;
import com.l99.dovebox.business.timeline.adapter.TimeLineAdapter;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DoveDialog;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.utils.Utils;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyPin2 extends BaseResultFrag<Response> implements PullToRefreshBase.OnRefreshListener, FlyInterface, IProgressListener {

    /**
     * All dashboards loaded so far, in order; the id of the last one is the paging cursor.
     */
    private ArrayList<Dashboard> mData;
    private TimeLineAdapter mAdapter;
    private PullToRefreshListView mPullList;
    /**
     * Static; assigned in onActivityCreated and used by onRefresh to set isUp.
     */
    public static DoveboxApp mApp;
    private View mView;
    /**
     * 0 means start from the newest dashboards; any other value is sent as start_id.
     */
    private long last_dashboard_id;
    /**
     * True makes the next successful result replace mData; false makes it append.
     */
    private boolean isUpRefresh;
    /**
     * Static and shared with RefreshProvider; it stays null until the action view is built, so
     * every use checks for null.
     */
    public static ImageView refresh_icon;
    private final String TAG = "MyPin2";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.layout_left_timeline, null);
        mPullList = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list);
        mPullList.setOnRefreshListener(this);
        mPullList.getRefreshableView().setCacheColorHint(0);
        mPullList.getRefreshableView().setSelector(R.drawable.list_noitem_selector);
        // The adapter survives view recreation, so items loaded earlier are bound again right
        // away.
        if(mAdapter == null){
            mAdapter = new TimeLineAdapter(getActivity());
        }
        mPullList.getRefreshableView().setAdapter(mAdapter);
        mPullList.setRefreshing();
        setSuperView(getActivity(),mView);
        return mView;
    }


    private void onLoadData(boolean showProgress) {
        	/* start progress bar animation */
		if (refresh_icon != null) {
			// Posted so the animation starts on the icon's thread; an existing animation is reset
			// and reused, otherwise progress_rotate is loaded.
			refresh_icon.post(new Runnable() {
				@Override
				public void run() {
					Animation anim;
					if (refresh_icon.getAnimation() != null) {
						anim = refresh_icon.getAnimation();
						anim.reset();
					} else {
						anim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_rotate);
					}
					refresh_icon.startAnimation(anim);
				}
			});
		}

        List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
        params.add(new ApiParam<Object>("smart_flag", true));
        // start_id is omitted on a fresh load (cursor 0); limit is sent as the string "18".
        if (last_dashboard_id != 0) {
			params.add(new ApiParam<Object>("start_id", last_dashboard_id));
        }
        params.add(new ApiParam<Object>("limit", "18"));
        // my dashboards
        DoveboxClient.requestSync(getActivity(),null, 203, mApiResultHandler,
                params);
    }

    @Override
    public void onRefresh() {
        // Scroll position decides the mode: first visible item 0 means a pull at the top, so the
        // list is reloaded from the newest; otherwise the next page is appended.
        if (mPullList.getRefreshableView().getFirstVisiblePosition() == 0) {
            last_dashboard_id = 0;
            isUpRefresh = true;
            mApp.isUp = true;
            onLoadData(false);
        } else {
            isUpRefresh = false;
            onLoadData(false);
        }
    }

    @Override
    protected ApiResponseHandler<Response> getApiResultHandler() {
        return new ApiResponseHandler<Response>() {
            @Override
            public void onResult(int api, byte status, Response response) {

                // Every result, success or not, ends the pull state and stops the spinner, so
                // neither is left running after a failed request.
                mPullList.onRefreshComplete();


					/* stop progress bar animation */
				if (refresh_icon != null) {
					refresh_icon.post(new Runnable() {
						@Override
						public void run() {
							if (refresh_icon.getAnimation() != null) {
								refresh_icon.getAnimation().cancel();
							}
						}
					});
				}

                switch (api) {
                    case 203:
                        getMyPinData(status, response);
                        break;
                }

            }

        };
    }

    /**
     * Status 1 is success; on any other status the list is left unchanged. Example: a page whose
     * last dashboard has id 500 sets the cursor to 500, and the next load-more sends start_id 500.
     */
    private void getMyPinData(byte status, Response response) {
        switch (status) {
            // success
            case 1:
                mView.findViewById(R.id.layout_timeline_empty).setVisibility(View.GONE);
                mView.findViewById(R.id.timeline).setVisibility(View.VISIBLE);
                if(response != null && response.data != null && response.data.dashboards != null && !response.data.dashboards.isEmpty()){
                    if (isUpRefresh) {
                        // The response list itself becomes mData, so later appends go into that
                        // same list.
                        mData = (ArrayList<Dashboard>) response.data.dashboards;
                    } else {
                        if (mData == null) {
                            mData = new ArrayList<Dashboard>();
                        }
                        mData.addAll((ArrayList<Dashboard>) response.data.dashboards);
                    }
                    mAdapter.updateData(mData);
                    last_dashboard_id = mData.get(mData.size() - 1).dashboard_id;
                }else{
                    // An empty page shows the empty-state texts only when nothing is loaded yet;
                    // an empty load-more keeps the existing list on screen.
                    if(mData == null || mData.isEmpty()){
                        mView.findViewById(R.id.timeline).setVisibility(View.GONE);
                        mView.findViewById(R.id.layout_timeline_empty).setVisibility(View.VISIBLE);
                        ((TextView) mView.findViewById(R.id.layout_timeline_empty_text1)).setText(getString(R.string.empty_mypin_title));
                        ((TextView) mView.findViewById(R.id.layout_timeline_empty_text2)).setText(getString(R.string.empty_mypin_subtitle));
                    }
                }


            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((Main) getActivity()).invalidateOptionsMenu();
        // When reattached with data, the adapter is simply rebound; otherwise the first page is
        // requested.
        if (mData != null && !mData.isEmpty()) {
            mAdapter.updateData(mData);
            mPullList.onRefreshComplete();
        } else {
            onLoadData(false);
        }
        mApp = DoveboxApp.getInstance();
        // Registers under the tag "MyPin2", the same tag RefreshProvider's click passes to
        // Dashboard.onProgressClick.
        Dashboard.addProgress(this, "MyPin2");
    }

    @Override
    public void onCreateMenu(Menu menu, SherlockFragmentActivity activity) {
        // The menu is cleared first so the three inflated menus don't stack on items from an
        // earlier screen.
        menu.clear();
        activity.getSupportMenuInflater().inflate(R.menu.menu_pin_left, menu);
        activity.getSupportMenuInflater().inflate(R.menu.menu_pin_refresh_right, menu);
        activity.getSupportMenuInflater().inflate(R.menu.menu_timeshaft_right, menu);
    }

    @Override
    public void onMenuSelected(int featureId, MenuItem item) {
    }

    public void onRefreshNews() {
    }

    /**
     * Builds the refresh action view, publishes its icon through the static refresh_icon so the
     * fragment can animate it, and forwards taps to Dashboard under the fragment's tag.
     */
    public static class RefreshProvider extends ActionProvider {

        private final Context mContext;

        public RefreshProvider(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View onCreateActionView() {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View view = layoutInflater.inflate(R.layout.item_refresh_actionbar, null);
            refresh_icon = (ImageView) view.findViewById(R.id.refresh_icon);
            view.findViewById(R.id.refresh_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dashboard.onProgressClick("MyPin2");
                }
            });
            return view;
        }

        @Override
        public boolean onPerformDefaultAction() {
            return true;
        }

    }

    @Override
    public void onOpeData(Dashboard mmdasDashboard) {
        // Opens a DoveDialog for the given dashboard only while the fragment is attached and the
        // dashboard is non-null.
        if (getActivity() != null) {
            if (mmdasDashboard != null) {
                DoveDialog d = new DoveDialog(getActivity());
                d.setDashboard(mmdasDashboard);
                d.initView();

            }
        }
    }

    /**
     * Builds the left action-bar label showing the pin menu title, with the blank view next to it
     * sized from 66 through Utils.dip2DeviceWidthPx.
     */
    public static class MyPin2LeftTextProvider extends ActionProvider {
        TextView tView;
        private final Context mContext;

        public MyPin2LeftTextProvider(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View onCreateActionView() {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);

            View view = layoutInflater.inflate(R.layout.item_menu_left_text, null);

            TextView blankView2 = (TextView) view.findViewById(R.id.menu_right_blank_view2);
            blankView2.setWidth(Utils.dip2DeviceWidthPx(mContext, 66));

            TextView tv = ((TextView) view.findViewById(R.id.btn_actionbar_left_text));
            tv.setText(mContext.getText(R.string.menu_pin));

            return view;
        }

        @Override
        public boolean onPerformDefaultAction() {
            return true;
        }
    }

    @Override
    public void onProgressClicked() {
        // The cursor and replace mode are reset right away; scrolling to the top, loading and the
        // refreshing indicator are posted to run on the list's thread.
        last_dashboard_id = 0;
        isUpRefresh = true;
		/* trigger refreshing */
        mPullList.post(new Runnable() {
            @Override
            public void run() {
                ((ListView) mPullList.getRefreshableView()).setSelection(0);
                onLoadData(true);
                mPullList.setRefreshing();
            }
        });

    }
}
