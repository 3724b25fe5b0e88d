/*
 * Shows the signed-in user's timeline in a pull-to-refresh list and merges each page the server
 * returns into one list, mData, which feeds TimeLineAdapter. Request 201 loads the unfiltered feed
 * and request 206 loads one chosen month; replies to both, and the 903 year-range reply, go to the
 * handler built in getApiResultHandler, which merges them through getTimeLineData. A queued post
 * is read from config and shown at the top as a local placeholder row, then handed to the Uploader
 * service; the service's result callbacks find that row by its local id and update it. The static
 * action-bar providers publish views and counters through static fields that the fragment reads,
 * so the providers must build their views before those fields are used.
 */
package com.l99.dovebox.business.timeline.activity.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.LeftRightSlidingAct;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.activity.fragment.BaseResultFrag;
import com.l99.dovebox.base.interfaces.FlyInterface;
import com.l99.dovebox.base.interfaces.IMessageChangeLisetener;
import com.l99.dovebox.base.interfaces.IMyChanged;
import com.l99.dovebox.base.interfaces.INotifyListener;
import com.l99.dovebox.base.interfaces.IProgressListener;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.business.chat.utils.NotificationUtil;
import com.l99.dovebox.business.friends.activity.ThirdRegisterUserActivity;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.media.activity.fragment.Media;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.business.timeline.adapter.TimeLineAdapter;
import com.l99.dovebox.business.timeline.adapter.TimeLineItem;
import com.l99.dovebox.business.timeline.dao.RelationUsers;
import com.l99.dovebox.business.userinfo.activity.NotificationActivity;
import com.l99.dovebox.common.contant.DashboardType;
import com.l99.dovebox.common.contant.PublisDumpList;
import com.l99.dovebox.common.contant.PublishDump;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.FilterTime;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.data.dto.Response2;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.dialog.DoveDialog;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.DoveboxClient2;
import com.l99.dovebox.common.httpclient.uploader.Uploader;
import com.l99.dovebox.common.widget.dateslider.DateSlider;
import com.l99.dovebox.common.widget.supertooltips.ToolTip;
import com.l99.dovebox.common.widget.supertooltips.ToolTipRelativeLayout;
import com.l99.dovebox.common.widget.supertooltips.ToolTipView;
import com.l99.interfaces.IUnnetListener;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TimeShaft extends BaseResultFrag<Response> implements PullToRefreshBase.OnRefreshListener, View.OnClickListener, FlyInterface, IUnnetListener, Uploader.IPublishResultListener, IMyChanged, IProgressListener, ToolTipView.OnToolTipViewClickedListener, View.OnTouchListener{

	/**
	 * Config key for the Gson JSON of the request 804 result, which lets the header be rebuilt
	 * without a request; it is set to "" once the user opens the list.
	 */
	public static final String KEY_RELATIONUSER = "key_relationuser";
	/**
	 * Static, so every instance shares it; it holds the id at the head of the list after an up
	 * refresh or when a kept list is shown again.
	 */
	public static long dashboard_id_last;
	private TimeLineAdapter mAdapter;
	private PullToRefreshListView mPullList;
	private View mView;
	/**
	 * True when newer items are loaded at the top and false when an older page is loaded at the
	 * bottom; getTimeLineData picks its merge path from it.
	 */
	private boolean isUpRefresh;
	/**
	 * Placeholder rows for posts (local_dashboard_id != 0) are kept at the head. An up refresh may
	 * swap in the response's list object, and clearTimelineData sets this to null.
	 */
	private ArrayList<Dashboard> mData;
	/**
	 * Built once and reused, so each send overwrites the extras of the one before.
	 */
	private Intent mServiceintent;

	/**
	 * 本地缓存的发送队列
	 */
	private Map<PublishDump, Long> sendPublishDump;
	/**
	 * Notification id shared by the sending, sent and failed notifications, so each one replaces
	 * the last.
	 */
	protected int hashCode;
	private String msg_sent_success;
	private String msg_sent_failed;
	private View mRelationView;
	/**
	 * Once true, isUploadAvatar does nothing for the life of this instance.
	 */
	private boolean uploadAvatar = false;
	/**
	 * Year and 1-based month of the active filter; 0 means none, and onLoadUserData sends nothing
	 * until both are set.
	 */
	private int selectedYear = 0;
	private int selectedMonth = 0;
	private boolean isFilterState = false;
	/**
	 * now_page for request 206; it resets to 1 on an up refresh and goes up by one per older page.
	 */
	private int curPageNumber = 1;
	/**
	 * Head server id after an up refresh, sent as end_id; 0 means unknown, so no end_id is sent.
	 */
	private long start_dashboard_id;
	/**
	 * Id at the tail of the list, sent as start_id to fetch the next older page.
	 */
	private long last_dashboard_id;
	/**
	 * Kept so onCreateView can show the filter label again when the view is rebuilt.
	 */
	private Calendar selDate = null;
	/**
	 * Set by the action-bar providers in onCreateActionView; null until those views exist.
	 */
	public static TextView tView, tIcon;
	/**
	 * Static counts, so a provider view that is built again shows the last known badge state.
	 */
	public static int mNotify_num = 0;
	public static int right_num = 0;
	/**
	 * Set when a load starts; cleared when a 201 or 206 reply comes back.
	 */
	public static boolean isRefreshing = false;
	/**
	 * Published by TimeRefreshProvider; the load and result code spin it and stop it only when it
	 * is non-null.
	 */
	public static ImageView refresh_icon;
	
	//Add for TimeFileter
	public static final String TIMELINE_FILTER_TIP = "timeline_filter_tip";
	/**
	 * Year and month data from request 903; null until that reply arrives.
	 */
	private List<FilterTime> times;
	private ImageView mTimelineView;
	private ToolTipView mTimelineToolTipView;
	private ToolTipRelativeLayout mToolTipFrameLayout;
	/**
	 * Bounds for the filter dialog; the months are 1-based and are moved to 0-based only when
	 * Calendars are built.
	 */
	private int startYear;
	private int endYear;
	private int startMonth;
	private int endMonth;
	
	
	/**
	 * On connect it only makes this fragment the upload result listener; nothing is undone on
	 * disconnect.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((Uploader.PublishResultBinder) service).setResultListener(TimeShaft.this);
		}
	};

	/**
	 * While a finger is down on the fly view, the sliding menu is turned off so horizontal drags
	 * reach fly, and it is turned back on at ACTION_UP. Touches on fly are always consumed. With
	 * no activity every touch is consumed, and other views get false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (getActivity() == null) {
			return true;
		}
		if (v == fly) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((Main) getActivity()).getSlidingMenu().setSlidingEnabled(false);
				Log.e("fly", "false");
				break;
			case MotionEvent.ACTION_UP:
				((Main) getActivity()).getSlidingMenu().setSlidingEnabled(true);
				Log.e("fly", "true");
				break;

			default:
				break;
			}
			fly.onTouchEvent(event);
			return true;
		}
		return false;
	}

	/**
	 * Builds the list, the relation header and the filter bar, then shows the kept data or loads
	 * the newest page. Fields keep their values across view rebuilds on the same instance, so each
	 * step first checks what is already there.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		hashCode = hashCode();
		// With no signed-in user no view is made and nothing below runs, so mView and mPullList
		// stay unset.
		if (DoveboxApp.getInstance().getUser_2() == null) {
			return null;
		}
		mView = inflater.inflate(R.layout.layout_left_timeline, null);
		mPullList = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list);
		mPullList.setOnRefreshListener(TimeShaft.this);
		mTimelineView = (ImageView)mView.findViewById(R.id.timeline);
		mTimelineView.setOnClickListener(TimeShaft.this);
		
		// On a rebuild with the 903 data already held, only the year label is drawn again;
		// otherwise the range is requested.
		if(times == null){
			onLoadContentFilterTimeInfo();
		}else{
			initTimelineFilterText();
		}
		mView.findViewById(R.id.time_filter).setVisibility(isFilterState ? View.VISIBLE : View.GONE);
		// The pattern gives the four-digit year, then 年, then the locale's full month name.
		if (selDate != null) {
			((TextView) mView.findViewById(R.id.time_filter_text)).setText(String.format("%tY年 %tB", selDate, selDate));
		}
		isUploadAvatar();
		// The header is added before setAdapter because older ListView versions throw if a header
		// is added after an adapter is set.
		mRelationView = inflater.inflate(R.layout.item_relation_friends, null);
		mPullList.getRefreshableView().addHeaderView(mRelationView);
		
		// Relation users from an earlier 804 reply are shown at once from the config cache, with
		// no request.
		if (!TextUtils.isEmpty(ConfigWrapper.get(KEY_RELATIONUSER, ""))) {
			List<relationUser> users = new Gson().fromJson(ConfigWrapper.get(KEY_RELATIONUSER, ""), RelationUsers.class).getRelationUsers();
			onCreateCustomView(users);
		}
		// The adapter outlives the view, so a rebuilt view gets back the same adapter and its
		// data.
		if (mAdapter == null) {
			mAdapter = new TimeLineAdapter(getActivity());
		}
		// A transparent cache color hint keeps the list from painting a solid background while it
		// scrolls.
		mPullList.getRefreshableView().setCacheColorHint(0);
		mPullList.getRefreshableView().setSelector(R.drawable.list_noitem_selector);
		mPullList.getRefreshableView().setAdapter(mAdapter);
		// A kept list is shown as it is and no request is sent; an empty or missing one starts an
		// up load of the newest page.
		if (mData != null && !mData.isEmpty()) {
			mPullList.onRefreshComplete();
			dashboard_id_last = mData.get(0).dashboard_id;
			mAdapter.updateData(mData);
		} else {
			DoveboxApp.getInstance().isUp = true;
			isUpRefresh = true;
			onLoadData(isUpRefresh);
		}
		// The join lookup runs one time per install, 5 seconds later. The flag is stored right
		// away, so it is not tried again even if the delayed run finds no activity. It is posted
		// on the shown view: since Android 7 a view never attached to a window never runs its posts.
		if (!ConfigWrapper.get("key_loadjoin", false)) {
			mView.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadDataJoin();
				}
			}, 5000l);
			ConfigWrapper.put("key_loadjoin", true);
			ConfigWrapper.commit();
		}
		NotificationUtil.clearNotifications();
		// Paired with the removal in onDestroyView, so each view registers once.
		UserFull.addMyChangeListener(this);
		// Registers under the same tag that TimeRefreshProvider's button passes to
		// Dashboard.onProgressClick.
		Dashboard.addProgress(TimeShaft.this, "TimeShaft");
		// Cached while attached, so the publish callbacks can show these texts without calling
		// getString, which needs an attached fragment.
		if (TextUtils.isEmpty(msg_sent_success)) {
			msg_sent_success = getString(R.string.msg_sent);
		}
		if (TextUtils.isEmpty(msg_sent_failed)) {
			msg_sent_failed = getString(R.string.msg_sent_failed);
		}

		mView.findViewById(R.id.close_timefilter).setOnClickListener(this);
		mToolTipFrameLayout = (ToolTipRelativeLayout)mView.findViewById(R.id.timeline_tooltipframelayout);
		setSuperView(getActivity(), mView);

		return mView;
	}

	/** A new view registers again, so the old one is let go here. */
	@Override
	public void onDestroyView() {
		UserFull.removeMyChangeListener(this);
		super.onDestroyView();
	}

	/**
	 * Shows the avatar banner only when photo_path is one of the two stock file names. Dismissing
	 * it or opening the registration page hides it and sets uploadAvatar, so later calls, such as
	 * from onMyChangeListener, leave it hidden.
	 */
	private void isUploadAvatar() {
		if (!uploadAvatar) {
			UserFull user = DoveboxApp.getInstance().getUser_2();
			if (user != null) {
				if ("female.jpg".equalsIgnoreCase(user.photo_path) || "male.jpg".equalsIgnoreCase(user.photo_path)) {
					mView.findViewById(R.id.rl_avatar).setVisibility(View.VISIBLE);
					mView.findViewById(R.id.click_dismiss).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mView.findViewById(R.id.rl_avatar).setVisibility(View.GONE);
							uploadAvatar = true;
						}
					});
					((TextView) mView.findViewById(R.id.click_to_avatar)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null) {
								Bundle extras = new Bundle();
								extras.putInt("key_registerfather", 2);
								extras.putBoolean("TimeShaft", true);
								Start.start(getActivity(), RegisterFatherActivity.class, extras);
								mView.findViewById(R.id.rl_avatar).setVisibility(View.GONE);
								uploadAvatar = true;
							}
						}
					});
				} else {
					mView.findViewById(R.id.rl_avatar).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Sends the stored last-login value (0 the first time) with the account id as request 804. A
	 * non-empty relationUsers reply is saved as JSON under KEY_RELATIONUSER and drawn into the
	 * header.
	 */
	private void onLoadDataJoin() {
		if (getActivity() != null) {
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
			params.add(new ApiParam("last_login", ConfigWrapper.get("com.l99.Lifeix.time", 0L)));
			// Now in seconds is written before the request, so the next call sends this time
			// whether or not the reply arrives.
			ConfigWrapper.put("com.l99.Lifeix.time", System.currentTimeMillis() / 1000);
			ConfigWrapper.commit();
			if (DoveboxApp.getInstance().getUser_2() != null) {
				params.add(new ApiParam("account_id", DoveboxApp.getInstance().getUser_2().account_id));
				DoveboxClient2.requestSync(getActivity(), 804, new ApiResponseHandler<Response2>() {
					@Override
					public void onResult(int api, byte status, Response2 response) {
						// The fragment may be detached when the reply comes back, and then the
						// result is dropped without being cached.
						if (getActivity() == null) {
							return;
						}
						switch (api) {
						case 804:
							if (response != null && response.data != null && response.data.relationUsers != null && response.data.relationUsers.size() != 0) {
								RelationUsers users = new RelationUsers(response.data.relationUsers);
								String json = new Gson().toJson(users);
								ConfigWrapper.put(KEY_RELATIONUSER, json);
								ConfigWrapper.commit();
								onCreateCustomView(response.data.relationUsers);
							}
							break;
						}
					}
				}, params);
		
			}
		}
	}
	
	/**
	 * The label shows the full count, but at most five avatars are filled, from the first five
	 * users. For example, 8 users give a label with 8 and avatars 1 to 5. Opening the list removes
	 * the header and empties the cache so it does not come back on the next rebuild.
	 */
	protected void onCreateCustomView(List<relationUser> relationParams) {
		mRelationView.findViewById(R.id.relation_top).setVisibility(View.VISIBLE);
		mRelationView.findViewById(R.id.relation_people).setVisibility(View.VISIBLE);
		mRelationView.findViewById(R.id.relation_people).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Start.start(getActivity(), ThirdRegisterUserActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				mPullList.getRefreshableView().removeHeaderView(mRelationView);
				ConfigWrapper.put(KEY_RELATIONUSER, "");
				ConfigWrapper.commit();
			}
		});
		((TextView) mRelationView.findViewById(R.id.relation_text)).setText(getString(R.string.last_more_string, relationParams.size()));
		List<String> image_ids = new ArrayList<String>(5);
		if (relationParams.size() <= 5) {
			for (relationUser user : relationParams) {
				image_ids.add(user.user.photo_path);
			}
		} else {
			for (int j = 0; j < 5; j++) {
				image_ids.add(relationParams.get(j).user.photo_path);
			}
		}
		int[] avatar_ids = { R.id.avatar_relation_1, R.id.avatar_relation_2, R.id.avatar_relation_3, R.id.avatar_relation_4, R.id.avatar_relation_5 };
		// j is the smaller of the list size and 5; image_ids is already capped at five, so j is
		// its size.
		for (int i = 0, j = image_ids.size() < 5 ? image_ids.size() : 5; i < j; i++) {
			final WebLimitImageView relationView = (WebLimitImageView) mRelationView.findViewById(avatar_ids[i]);
			relationView.setVisibility(View.VISIBLE);
			relationView.loadWebImage(DoveboxAvatar.avatar50(image_ids.get(i)));
			relationView.setTag(relationParams.get(i));
		}
	}

	/**
	 * Flags the refresh as running at once, then on the icon's thread restarts its existing
	 * animation from the start, or loads progress_rotate the first time.
	 */
	private void loadAnimationForLoadData() {
		isRefreshing = true;
		if (refresh_icon != null)
			refresh_icon.post(new Runnable() {
				@Override
				public void run() {
					final Animation operat;
					if (refresh_icon.getAnimation() == null) {
						operat = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_rotate);
					} else {
						operat = refresh_icon.getAnimation();
						operat.reset();
					}
					refresh_icon.startAnimation(operat);
				}
			});
	}

	/**
	 * Builds request 201 for the unfiltered feed. An older page sends start_id =
	 * last_dashboard_id. An up refresh sends end_id = start_dashboard_id only when that id is
	 * known and LeftRightSlidingAct.mTime_num is below 20; otherwise it asks for the newest page
	 * with no bound.
	 */
	public void onLoadData(boolean refresh) {
		loadAnimationForLoadData();
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(8);
		params.add(new ApiParam("smart_flag", true));
		params.add(new ApiParam("d_t", DashboardType.getSupportedTypes()));
		if (!refresh) {
			params.add(new ApiParam("start_id", last_dashboard_id));
		} else {
			if (start_dashboard_id != 0 && LeftRightSlidingAct.mTime_num < 20) {
				params.add(new ApiParam("end_id", start_dashboard_id));
			}
		}
		// The page size 18 is also the threshold in getTimeLineData that decides between
		// prepending and replacing.
		params.add(new ApiParam("limit", "18"));
		DoveboxClient.requestSync(getActivity(), null, 201, mApiResultHandler, params);
		// Shows the pull spinner; the result handler ends it with onRefreshComplete.
		mPullList.setRefreshing();
	}
	
	/**
	 * Request 206 for the chosen month. It is sent only when both year and month are set and a
	 * user is signed in. The page counter moves before the request: after pages 1 and 2, an older
	 * load sends now_page 3, and an up refresh goes back to page 1.
	 */
	public void onLoadUserData(boolean refresh) {
		if(selectedYear != 0 && selectedMonth != 0){
			UserFull user = DoveboxApp.getInstance().getUser_2();
			if (user != null) {
				loadAnimationForLoadData();
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(8);
				if(!refresh){
					curPageNumber++;
				}else{
					curPageNumber = 1;
				}
				params.add(new ApiParam("limit", "18"));
				params.add(new ApiParam("target_id", user.account_id));
				params.add(new ApiParam("smart_flag", true));
				params.add(new ApiParam("d_t", DashboardType.getSupportedTypes()));
				params.add(new ApiParam("year", selectedYear));
				params.add(new ApiParam("month", selectedMonth));
				params.add(new ApiParam("now_page", curPageNumber));
				DoveboxClient.requestSync(getActivity(), null, 206, mApiResultHandler, params);
				mPullList.setRefreshing();
			}
		}
	}

	/**
	 * The direction comes from the list position: a pull while the first row is visible loads
	 * newer items, and anything else loads an older page. The same flag then picks request 206 in
	 * filter state and 201 otherwise.
	 */
	@Override
	public void onRefresh() {
		if (mPullList.getRefreshableView().getFirstVisiblePosition() == 0) {
			isUpRefresh = true;
		} else {
			isUpRefresh = false;
		}
		DoveboxApp.getInstance().isUp = isUpRefresh;
		if(isFilterState)
			onLoadUserData(isUpRefresh);
		else onLoadData(isUpRefresh);
	}

	/**
	 * Scrolls to the top and loads the newest items. In filter state it leaves the filter through
	 * reLoadData instead of reloading the month.
	 */
	public void onRefreshTab() {
		DoveboxApp.getInstance().isUp = true;
		isUpRefresh = true;
		if (mPullList != null) {
			mPullList.post(new Runnable() {
				@Override
				public void run() {
					((ListView) mPullList.getRefreshableView()).setSelection(0);
				}
			});
			if(isFilterState)
				reLoadData();
			else onLoadData(true);
		}
	}

	/**
	 * One handler serves requests 201, 206 and 903. Every reply, 903 included, ends the pull
	 * spinner and stops the icon animation on the icon's thread.
	 */
	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int api, byte status, Response response) {
				mPullList.onRefreshComplete();
				if (refresh_icon != null)
					refresh_icon.post(new Runnable() {
						@Override
						public void run() {
							if (refresh_icon.getAnimation() != null)
								refresh_icon.getAnimation().cancel();
						}
					});
				switch (api) {
				case 201:
				case 206:
					isRefreshing = false;
					switch (status) {
					case 1:
						if (response != null && response.data != null) {
							// On an up refresh, NotifyTime is sent 0 and the static head id is
							// taken from the reply's first row.
							if (isUpRefresh) {
								Notifies.getInstance().NotifyTime(true, 0);
								if (response.data.dashboards != null && response.data.dashboards.size() != 0) {
									TimeShaft.dashboard_id_last = response.data.dashboards.get(0).dashboard_id;
								}
							}
							getTimeLineData(api, status, response);
						}
						break;
					// A status 0 reply with code 10007 calls UserFull.onReLogin; other failed
					// replies change nothing.
					case 0:
						if (response.code == 10007) {
							UserFull.onReLogin();
						}
						break;
					}
					break;
				// A non-empty year list is stored and turned into the dialog range and label.
				case 903:
					if(response != null && response.data != null && response.data.times != null && response.data.times.size() != 0){
						times = response.data.times;
						setTimelineFilterInfo();
					}
					break;
					
				}
			}
		};
	}

	/**
	 * An empty page in filter state shows no_filter_item when nothing is listed, or last_page when
	 * rows are already there; an unfiltered empty page is dropped without a message. A full page
	 * replaces the list, a short unfiltered up page is prepended, and an older page is appended.
	 */
	private void getTimeLineData(int api, byte status, Response response) {
		switch (status) {
		case 1:
			if (response != null && response.data != null) {
				if(response.data.dashboards != null){
					if(response.data.dashboards.isEmpty()){
						if(isFilterState){
							if(mData == null || mData.size() == 0)
								Toast.makeText(getActivity(), getString(R.string.no_filter_item), Toast.LENGTH_LONG).show();
							else Toast.makeText(getActivity(), getString(R.string.last_page), Toast.LENGTH_SHORT).show();
						}
						return;
					}
				if (mData == null) {
					mData = new ArrayList<Dashboard>();
				}
				if (isUpRefresh) {
					// Locked on the fragment, as are the upload callbacks that also change mData.
					synchronized (this) {
						ArrayList<Dashboard> localList = getLocalData(response);
						// Fewer than 18 new rows in the unfiltered feed means they join the
						// current list. A page of 18, or any filtered page, replaces it. For
						// example, 5 rows are inserted at index 0, while 18 rows become the whole
						// list.
						if (response.data.dashboards.size() < Integer.parseInt("18") && !isFilterState) {
							mData.addAll(0, response.data.dashboards);
						} else {
							mData = (ArrayList<Dashboard>) response.data.dashboards;
						}
						// Read before the placeholders go back on top, so it stays a server id and
						// not a placeholder's 0.
						start_dashboard_id = mData.get(0).dashboard_id;
						if (!localList.isEmpty()) {
							mData.addAll(0, localList);
						}
					}
				} else {
					mData.addAll(response.data.dashboards);
					last_dashboard_id = mData.get(mData.size() - 1).dashboard_id;
				}
				// Covers the first load after a clear, when an up refresh has not set the tail id
				// yet.
				if (last_dashboard_id == 0) {
					last_dashboard_id = mData.get(mData.size() - 1).dashboard_id;
				}
				mAdapter.updateData(mData);
				}
			}
			break;
		}
	}

	/**
	 * Walks only the head run of placeholders and stops at the first server row. A placeholder
	 * with no server id yet is copied out and removed, so the caller puts it back on top of the
	 * merged list. One with a server id is removed only when the reply holds that id too.
	 */
	private ArrayList<Dashboard> getLocalData(Response response) {
		ArrayList<Dashboard> localList = new ArrayList<Dashboard>();
		if (mData == null || mData.isEmpty()) {
			return localList;
		}
		ListIterator<Dashboard> iterator = mData.listIterator();
		Iterator<Dashboard> responseIterator = response.data.dashboards.iterator();
		while (iterator.hasNext()) {
			Dashboard dashboard = iterator.next();
			if (dashboard.local_dashboard_id == 0) {
				// 之后不再有本地数据
				break;
			} else if (dashboard.dashboard_id == 0) {
				// 未返回
				localList.add((Dashboard) Utils.objectCopy(dashboard));
				// Removing through the list iterator keeps the walk valid while mData changes.
				iterator.remove();
			} else {
				// 已返回
				isResponseHasDashboard(responseIterator, iterator, dashboard);
			}
		}
		return localList;
	}

	/**
	 * Advances the shared reply iterator and removes the current mData row on the first id match.
	 * The iterator is never reset, so later placeholders only search the rows after the last
	 * match, and a miss uses up the rest.
	 */
	private void isResponseHasDashboard(Iterator<Dashboard> responseIterator, ListIterator<Dashboard> iterator, Dashboard dashboard) {
		while (responseIterator.hasNext()) {
			Dashboard next = responseIterator.next();
			if (next.dashboard_id == dashboard.dashboard_id) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * The options menu is rebuilt for this fragment, and a post queued by the publish screen is
	 * sent once the activity exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((Main) getActivity()).invalidateOptionsMenu();
		if (Main.mIsFromPublish) {
			sendPublishDove();
		}
	}

	/**
	 * The inflate order decides the order of the items in the action bar.
	 */
	@Override
	public void onCreateMenu(Menu menu, SherlockFragmentActivity activity) {
		activity.getSupportMenuInflater().inflate(R.menu.menu_timeshaft_left, menu);
		activity.getSupportMenuInflater().inflate(R.menu.menu_time_refresh_right, menu);
		activity.getSupportMenuInflater().inflate(R.menu.menu_timeshaft_right, menu);
	}

	@Override
	public void onMenuSelected(int featureId, MenuItem item) {
	}

	/**
	 * Scrolls to the top a second later, giving the adapter update time to be laid out first.
	 */
	private void pullToFristSelection() {
		if (mPullList != null) {
			mPullList.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((ListView) mPullList.getRefreshableView()).setSelection(0);
					
				}
			}, 1000);
		}
	}

	/**
	 * Static slot for the last TimeLineItem given to addNoteItem; onNoteChanged forwards to it.
	 */
	public static TimeLineItem item;

	/**
	 * Opens a DoveDialog for the dashboard; it ignores the call when detached or given null.
	 */
	@Override
	public void onOpeData(Dashboard mmdasDashboard) {
		if (getActivity() == null
				|| mmdasDashboard == null) {
			return;
		}
		DoveDialog dialog = new DoveDialog(getActivity());
		dialog.setDashboard(mmdasDashboard);
		dialog.initView();
	}

	@Override
	public void onReloadUser() {

	}

	/**
	 * Sends only the head of the stored queue, in this order: show the placeholder, start the
	 * upload, drop the head from the saved queue, clear Main.mIsFromPublish, and keep the dump for
	 * a resend. With an empty queue the flag stays set.
	 */
	public void sendPublishDove() {
		PublisDumpList dumpList = getAllDumpDataList();
		PublishDump dump = getLastPublishDump(dumpList);
		if (dump != null) {
			addPublishToListView(dump);
			send(dump);
			removeLastDump(dumpList);
			Main.mIsFromPublish = false;
			saveSendPublishDump(dump);
		}
	}

	/**
	 * The extras carry the dump id and its files and params to the Uploader service.
	 */
	private void send(PublishDump dump) {
		if (mServiceintent == null) {
			mServiceintent = new Intent(DoveboxApp.getInstance(), Uploader.class);
		}
		mServiceintent.putExtra("dashboard_id", dump.dumpId);
		mServiceintent.putStringArrayListExtra("com.l99.dovebox.business.uploader.files", dump.mFiles);
		mServiceintent.putExtra("com.l99.dovebox.business.uploader.params.photo.upload", dump.mPData);
		mServiceintent.putExtra("com.l99.dovebox.business.uploader.params.photo.save", dump.mOData);
		// Starting the service keeps the upload going apart from the binding.
		DoveboxApp.getInstance().startService(mServiceintent);
		// The bind lets conn get the binder and set this fragment as the result listener.
		DoveboxApp.getInstance().bindService(mServiceintent, conn, Context.BIND_AUTO_CREATE);
		NotificationUtil.showNotification(hashCode, android.R.drawable.stat_sys_upload, getString(R.string.sending), getString(R.string.sending));
	}

	/**
	 * Keyed by the dump with its dumpId as the value; the map is made on the first save.
	 */
	private void saveSendPublishDump(PublishDump dump) {
		if (sendPublishDump == null) {
			sendPublishDump = Collections.synchronizedMap(new HashMap<PublishDump, Long>());
		}
		sendPublishDump.put(dump, dump.dumpId);
	}

	/**
	 * Sends again the first kept dump whose dumpId equals the given id; with no match it does
	 * nothing.
	 */
	public void sendSendedDump(long dashboardId) {
		if (sendPublishDump == null || sendPublishDump.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<PublishDump, Long>> iterator = sendPublishDump.entrySet().iterator();
		while (iterator.hasNext()) {
			PublishDump publisDump = iterator.next().getKey();
			if (publisDump != null) {
				if (publisDump.dumpId == dashboardId) {
					send(publisDump);
					return;
				}
			}
		}
	}

	/**
	 * Null when the saved queue key is missing or empty.
	 */
	private PublisDumpList getAllDumpDataList() {
		String json = ConfigWrapper.get("com.l99.dovebox.app.PublisDumpList", null);
		return (!TextUtils.isEmpty(json)) ? new Gson().fromJson(json, PublisDumpList.class) : null;
	}

	/**
	 * Returns the element at index 0, or null when the list or its data is missing or empty.
	 */
	private PublishDump getLastPublishDump(PublisDumpList dumpList) {
		return (dumpList != null && dumpList.mData != null && !dumpList.mData.isEmpty()) ? dumpList.mData.get(0) : null;
	}

	/**
	 * Removes index 0, the same element getLastPublishDump returned, and writes the shorter queue
	 * back. The caller calls it only after a non-null dump, so the list has at least one element.
	 */
	private void removeLastDump(PublisDumpList dumpList) {
		dumpList.mData.remove(0);
		String newJson = new Gson().toJson(new PublisDumpList(dumpList.mData));
		ConfigWrapper.put("com.l99.dovebox.app.PublisDumpList", newJson);
		ConfigWrapper.commit();
	}

	/**
	 * Only a success removes a dump, so failed dumps stay here for sendSendedDump.
	 */
	private void removeSendPublishDump(long id) {
		if (sendPublishDump == null || sendPublishDump.isEmpty()) {
			return;
		}
		Iterator<PublishDump> iterator = sendPublishDump.keySet().iterator();
		while (iterator.hasNext()) {
			PublishDump publishDump = iterator.next();
			if (publishDump.dumpId == id) {
				iterator.remove();
				return;
			}
		}
	}

	@Override
	public void onPublishResultSuccess(long id, long true_id) {
		NotificationUtil.showNotification(hashCode, android.R.drawable.stat_sys_upload, msg_sent_success, msg_sent_success);
		// Shown and cleared at once under the same id, so the sent text only passes briefly.
		NotificationUtil.clearNotification(hashCode);
		setLocalDataSuccess(id, true_id);
		removeSendPublishDump(id);
	}

	@Override
	public void onPublishResultFailed(long id) {
		NotificationUtil.showNotification(hashCode, android.R.drawable.stat_sys_upload, msg_sent_failed, msg_sent_failed);
		NotificationUtil.clearNotification(hashCode);
		setLocalDataFailed(id);
	}

	/**
	 * Marks the first row whose local id matches as no longer uploading and passes the failure to
	 * that row.
	 */
	private void setLocalDataFailed(long id) {
		if (mData == null || mData.isEmpty()) {
			return;
		}
		synchronized (this) {
			ListIterator<Dashboard> iterator = mData.listIterator();
			Dashboard data = null;
			while (iterator.hasNext()) {
				Dashboard dashboard = iterator.next();
				if (dashboard.local_dashboard_id == id) {
					data = dashboard;
					dashboard.isUploading = false;
					break;
				}
			}
			if (data != null) {
				data.onPublishResultFailed(id);
			}
		}
	}

	/**
	 * Finds the placeholder by local id and stamps it with the current time as a GMT string. It
	 * then removes a matching row via containsLocalData and only after that gives the placeholder
	 * its server id.
	 */
	private void setLocalDataSuccess(long id, long true_id) {
		if (mData == null || mData.isEmpty()) {
			return;
		}
		synchronized (this) {
			ListIterator<Dashboard> iterator = mData.listIterator();
			Dashboard data = null;
			while (iterator.hasNext()) {
				Dashboard dashboard = iterator.next();
				if (dashboard.local_dashboard_id == id) {
					data = dashboard;
					dashboard.isUploading = false;
					dashboard.dashboard_time = new Date().toGMTString();
					break;
				}
			}
			if (data != null) {
				containsLocalData(data);
				data.dashboard_id = true_id;
				data.onPublishResultSuccess(id, true_id);
			}
		}
	}

	/**
	 * Removes the first row that has both ids and whose server id equals data's id at the time of
	 * the call, which comes before true_id is set.
	 */
	private void containsLocalData(Dashboard data) {
		ListIterator<Dashboard> iterator = mData.listIterator();
		while (iterator.hasNext()) {
			Dashboard dashboard = iterator.next();
			if (dashboard.dashboard_id != 0 && dashboard.local_dashboard_id != 0 && dashboard.dashboard_id == data.dashboard_id) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Builds the placeholder: its local id is the dump id, it is marked uploading, and the author
	 * fields come from the current user, who must not be null. Its type is 10, or 20 when files
	 * are attached. It goes in at index 0 because getLocalData expects placeholders at the head.
	 */
	private void addPublishToListView(PublishDump publishDump) {
		Dashboard dashboard = new Dashboard();
		dashboard.local_dashboard_id = publishDump.dumpId;
		dashboard.isUploading = true;
		if (dashboard.account == null) {
			dashboard.account = new NYXUser();
		}
		dashboard.dashboard_type = 10;
		dashboard.account.name = DoveboxApp.getInstance().getUser_2().name;
		dashboard.account.long_no = DoveboxApp.getInstance().getUser_2().long_no;
		dashboard.account.account_id = DoveboxApp.getInstance().getUser_2().account_id;
		dashboard.account.photo_path = DoveboxApp.getInstance().getUser_2().photo_path;
		// The loop stops at the first text_content or photo_desc param even when its value is
		// empty.
		for (ApiParam<?> data : publishDump.mOData) {
			if ("text_content".equals(data.name) || "photo_desc".equals(data.name)) {
				if (!TextUtils.isEmpty((String) data.value)) {
					dashboard.source_content = (String) data.value;
				}
				break;
			}
		}
		if (publishDump.mFiles != null) {
			dashboard.dashboard_type = 20;
			String path = publishDump.mFiles.get(0);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Reads only the image size without decoding the pixels; a file that cannot be read
			// gives -1 for both.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			dashboard.width = opts.outWidth;
			dashboard.height = opts.outHeight;
			dashboard.big_path = path;
		}
		if (mData == null) {
			mData = new ArrayList<Dashboard>();
		}
		if (mAdapter == null) {
			mAdapter = new TimeLineAdapter(getActivity());
		}
		mData.add(0, dashboard);
		mAdapter.updateData(mData);
		pullToFristSelection();
	}

	/**
	 * Only shows the right badge when right_num is non-zero; it never hides it.
	 */
	public void onRefreshNews(boolean b) {
		if (TimeShaft.right_num != 0) {
			tIcon.setVisibility(View.VISIBLE);
		}
	}

	public static void addNoteItem(TimeLineItem i) {
		if (item != null) {
			item = null;
		}
		item = i;
	}

	public static void onNoteChanged(boolean isPin, boolean add) {
		if (item != null) {
			item.onNoteChaged(isPin, add);
		}
	}

	/**
	 * Builds the refresh button and publishes its icon through refresh_icon; a click goes to
	 * Dashboard.onProgressClick with the "TimeShaft" tag.
	 */
	public static class TimeRefreshProvider extends ActionProvider {
		private final Context mContext;

		public TimeRefreshProvider(Context context) {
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
					Dashboard.onProgressClick("TimeShaft");
				}
			});
			return view;
		}

		/**
		 * Returning true marks the action as handled here.
		 */
		@Override
		public boolean onPerformDefaultAction() {
			return true;
		}
	}

	/**
	 * The left action view shows the user's name and a notification count badge. Each build
	 * registers it again for messages, notifications and user changes, and it sets the static
	 * tView.
	 */
	public static class TimeShaftLeftTextProvider extends ActionProvider implements INotifyListener, IMyChanged,IMessageChangeLisetener{
		final Context mContext;
		private TextView tv;

		public TimeShaftLeftTextProvider(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public View onCreateActionView() {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			Notifies.getInstance().addMessageListener(this);
			View view = layoutInflater.inflate(R.layout.item_menu_left_text, null);
			((TextView) view.findViewById(R.id.menu_right_blank_view2)).setWidth(Utils.dip2DeviceWidthPx(mContext, 66));
			tView = (TextView) view.findViewById(R.id.txt_actionbar_left_text);
			// The badge shows the last static count when the view is built again.
			if (mNotify_num != 0) {
				tView.setVisibility(View.VISIBLE);
				tView.setText(String.valueOf(mNotify_num));
			}
			view.findViewById(R.id.main_left_click).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click works only when signed in and the badge is visible; it then opens
					// NotificationActivity and reports the messages as cleared.
					if(DoveboxApp.getInstance().getUser_2() != null && tView.getVisibility() == View.VISIBLE){
						Start.start((Main) mContext, NotificationActivity.class);
						Notifies.getInstance().MessageChanged(false, 0);
					}
				}
			});
			tv = (TextView) view.findViewById(R.id.btn_actionbar_left_text);
			if (DoveboxApp.getInstance().getUser_2() != null)
				tv.setText(DoveboxApp.getInstance().getUser_2().name);
			UserFull.addMyChangeListener(this);
			Notifies.getInstance().addNotifyListener(this);
			return view;
		}

		@Override
		public boolean onPerformDefaultAction() {
			return true;
		}

		/**
		 * The count is always stored. A non-zero count is drawn only when cover is true, and 0
		 * hides the badge with INVISIBLE so its space stays. The updates are posted to run on the
		 * UI thread.
		 */
		@Override
		public void onNotify(boolean cover, final int following_num, final int notify_num, int friendreq_num) {
			mNotify_num = notify_num;
			if (notify_num != 0) {
				if (cover) {
					tView.post(new Runnable() {
						@Override
						public void run() {
							tView.setVisibility(View.VISIBLE);
							tView.setText(String.valueOf(notify_num));
						}
					});
				}
			} else {
				tView.post(new Runnable() {
					@Override
					public void run() {
						tView.setText(String.valueOf(0));
						tView.setVisibility(View.INVISIBLE);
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
		 * The views are changed directly, with no post, so this must run on the UI thread; it also
		 * switches the logo between logo_b and logo_a.
		 */
		@Override
		public void onMessageChanged(boolean flag, int num) {
			if (flag) {
				tView.setVisibility(View.VISIBLE);
				tView.setText(String.valueOf(num));
				mNotify_num = num;
				((Main) mContext).getSupportActionBar().setLogo(R.drawable.logo_b);
			} else {
				tView.setText("0");
				tView.setVisibility(View.INVISIBLE);
				mNotify_num = 0;
				((Main) mContext).getSupportActionBar().setLogo(R.drawable.logo_a);
			}
		}

		@Override
		public void onMyChangeListener() {
			if (tv != null && DoveboxApp.getInstance().getUser_2() != null)
				tv.setText(DoveboxApp.getInstance().getUser_2().name);
		}
	}

	/**
	 * The right action view's click opens the secondary menu, or for a guest shows a dialog that
	 * starts Login with request code 57. It sets the static tIcon.
	 */
	public static class TimeShaftRightProvider extends ActionProvider implements INotifyListener {
		final Context mContext;

		public TimeShaftRightProvider(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public View onCreateActionView() {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			View view = layoutInflater.inflate(R.layout.item_menu_right_view, null);
			((TextView) view.findViewById(R.id.menu_right_blank_view)).setWidth(Utils.dip2DeviceWidthPx(mContext, 20));
			view.findViewById(R.id.main_right_click).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DoveboxApp.getInstance().getUser_2() == null) {
						DialogFactory.createCommDialog(mContext, mContext.getString(R.string.verification_choce), mContext.getString(R.string.needLogin), android.R.drawable.ic_dialog_alert, new OnConfirmListener() {
							@Override
							public void confirmListener() {
								Start.start((Activity) mContext, Login.class, 57);
							}
						}, null).show();
					} else {
						((Main) mContext).getSlidingMenu().showSecondaryMenu(true);
					}
				}
			});
			tIcon = (TextView) view.findViewById(R.id.txt_actionbar_right);
			// On a build the badge shows if this count or Media's count is non-zero.
			if (right_num != 0 || Media.right_num != 0) {
				tIcon.setVisibility(View.VISIBLE);
			}
			Notifies.getInstance().addNotifyListener(this);
			return view;
		}

		@Override
		public boolean onPerformDefaultAction() {
			return true;
		}

		/**
		 * The badge count is following plus friend requests, so 2 and 1 show it and 0 and 0 hide
		 * it.
		 */
		@Override
		public void onNotify(boolean cover, int following_num, int notify_num, int friendreq_num) {
			right_num = following_num + friendreq_num;
			if (right_num != 0) {
				tIcon.post(new Runnable() {
					@Override
					public void run() {
						tIcon.setVisibility(View.VISIBLE);
					}
				});
			} else {
				tIcon.post(new Runnable() {
					@Override
					public void run() {
						tIcon.setVisibility(View.INVISIBLE);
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
	}

	/**
	 * Runs the avatar check again after user data changes, so the banner hides once a real photo
	 * is set.
	 */
	@Override
	public void onMyChangeListener() {
		isUploadAvatar();
	}

	/**
	 * Loads from the top as the refresh button does; in filter state it reloads page 1 of the
	 * chosen month.
	 */
	@Override
	public void onProgressClicked() {
		DoveboxApp.getInstance().isUp = true;
		isUpRefresh = true;
		pullToFristSelection();
		if(isFilterState)
			onLoadUserData(true);
		else onLoadData(true);
	}
	
	/**
	 * Starts a month filter: it clears the list, stores the year and month, shows the label and
	 * loads page 1.
	 */
	private DateSlider.OnDateSetListener mMonthYearSetListener = new DateSlider.OnDateSetListener() {
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			selDate = selectedDate;
			clearTimelineData();
			selectedYear = selectedDate.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so the third month gives 2 and is stored as 3.
			selectedMonth = selectedDate.get(Calendar.MONTH) + 1;
			mView.findViewById(R.id.time_filter).setVisibility(View.VISIBLE);
			((TextView) mView.findViewById(R.id.time_filter_text)).setText(String.format("%tY年 %tB", selectedDate, selectedDate));
			onLoadUserData(true);
			isFilterState = true;
		}
	};
	
	/**
	 * Needs the range from request 903 and does nothing before it arrives. Each bound keeps
	 * today's other fields, with the 1-based months moved to 0-based, and opening the dialog marks
	 * the tip as seen.
	 */
	private void showTimelineFilterDialog(){
		if(startYear == 0 || endYear == 0){
			return;
		}
		Main mAct = (Main)getActivity();
		Calendar minDate = Calendar.getInstance();
		minDate.set(Calendar.YEAR, startYear);
		minDate.set(Calendar.MONTH, startMonth - 1);
		
		Calendar maxDate = Calendar.getInstance();
		maxDate.set(Calendar.YEAR, endYear);
		maxDate.set(Calendar.MONTH, endMonth - 1);
		if(mAct != null) mAct.showTimelineFilterDialog(mMonthYearSetListener,minDate,maxDate);
		//Put a Flag that user had used this funtion
		ConfigWrapper.put(TIMELINE_FILTER_TIP, true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeline:
			showTimelineFilterDialog();
			break;
		case R.id.close_timefilter:
			DoveboxApp.getInstance().isUp = true;
			isUpRefresh = true;
			reLoadData();
			break;
		}
	}

	/**
	 * Leaves the filter: it hides the bar, resets the filter fields, clears the list and loads the
	 * newest unfiltered page.
	 */
	private void reLoadData() {
		mView.findViewById(R.id.time_filter).setVisibility(View.GONE);
		selectedYear = 0;
		selectedMonth = 0;
		curPageNumber = 1;
		clearTimelineData();
		onLoadData(true);
		isFilterState = false;
	}

	/**
	 * With mData null and both ids 0, the next load rebuilds the list from scratch, sends no
	 * end_id, and takes the tail id from the new data.
	 */
	private void clearTimelineData() {
		if (mData != null) {
			mData.clear();
			mData = null;
		}
		start_dashboard_id = 0;
		last_dashboard_id = 0;
	}
	
	/**
	 * Asks for the user's year and month data with data_type 1; with no user nothing is sent.
	 */
	private void onLoadContentFilterTimeInfo() {
		UserFull user = DoveboxApp.getInstance().getUser_2();
		if (user != null) {
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
			params.add(new ApiParam("target_id", user.account_id));
			params.add(new ApiParam("data_type", 1));
			DoveboxClient.requestSync(getActivity(), null, 903, mApiResultHandler, params);
		}
	}
	
	/**
	 * Finds the lowest and highest year y and the index of the entry that first held each. Ties
	 * keep the earlier index. The start month is that start entry's getMinMonth and the end month
	 * is the end entry's getMaxMonth. For example, if the second entry's year is lower and the
	 * third's higher than the first, the indexes are 1 and 2.
	 */
	private void setTimelineFilterInfo(){
		if(times == null || times.size() ==0)return;
		
		int startIndex = 0;
		int endIndex = 0;
		int tempStartYear = 0;
		int tempEndYear = 0;
		for (int i = 0;i < times.size(); i++){
			FilterTime tempTime = times.get(i);
			if(i==0){
				tempStartYear = tempTime.y;
				tempEndYear = tempTime.y;
			}else{
				if(tempTime.y < tempStartYear){
					tempStartYear = tempTime.y;
					startIndex = i;
				}
				if(tempTime.y > tempEndYear){
					tempEndYear = tempTime.y;
					endIndex = i;
				}
			}
			
		}
		startYear = tempStartYear;
		startMonth = times.get(startIndex).getMinMonth();
		
		endYear = tempEndYear;
		endMonth = times.get(endIndex).getMaxMonth();
		
		initTimelineFilterText();
	}
	
	private void initTimelineFilterText(){
		StringBuilder  sb = new StringBuilder();
		//年份跨度在5年以内时全部显示，超过时只显示开始和末尾两个，中间用...表示
		if(endYear - startYear <= 5){
			for (int i = startYear; i <= endYear; i++) {
				sb.append(i);
				if(i<endYear)sb.append("  ");
			}
		}else{
			sb.append(startYear).append("  ").append(startYear+1).append("  ").append("...").append("  ").append(endYear - 1).append("  ").append(endYear);
		}
		
		((TextView)mView.findViewById(R.id.timeFileterTextView)).setText(sb.toString());
		// The tooltip shows on each draw until the filter dialog has been opened once.
		if(!ConfigWrapper.get(TIMELINE_FILTER_TIP,false)){
			createTimelineFilterTooltip();
		}
	}
	
	
	/**
	 * Anchors a gray tooltip to the year label inside the tooltip layout.
	 */
	private void createTimelineFilterTooltip(){
			mTimelineToolTipView = mToolTipFrameLayout.showToolTipForView(new ToolTip()
		            .withText(getString(R.string.timelineFilterTip))
		            .withColor(getResources().getColor(R.color.gray)), mView.findViewById(R.id.timeFileterTextView));
	}

	/**
	 * Clicks on the tooltip need no action here.
	 */
	@Override
	public void onToolTipViewClicked(ToolTipView toolTipView) {
		
	}
	
}
