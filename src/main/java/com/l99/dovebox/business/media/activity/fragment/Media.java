/*
 * Shows a feed of media posts in one of two layouts and keeps it loaded, refreshed and paged. The
 * current media type picks the layout: a pull-to-refresh list with a pager header, or a
 * Pinterest-style scroll view. Both layouts call the same pair of requests: 702 fetches a page of
 * items and 707 fetches the header items. A shared counter stops the refresh spinner only after
 * every outstanding request has answered. Three static action-bar providers reach this fragment
 * through static fields and listeners: one for the type name, one for the refresh icon and one for
 * the notification badge. Choosing a new type in the popup replaces the whole root view.
 */
package com.l99.dovebox.business.media.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.l99.dovebox.base.interfaces.IMediaTypeChanged;
import com.l99.dovebox.base.interfaces.INotifyListener;
import com.l99.dovebox.base.interfaces.IProgressListener;
import com.l99.dovebox.business.login.layout.AbsLoginOverLap;
import com.l99.dovebox.business.login.layout.LoginOverLapMiddle;
import com.l99.dovebox.business.media.pindashboard.CPIViewPager;
import com.l99.dovebox.business.media.pindashboard.MediaListAdapter;
import com.l99.dovebox.business.media.pindashboard.MyScrollView;
import com.l99.dovebox.business.media.pindashboard.PullToRefreshMediaScrollView;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dao.PinDashboard;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.widget.OptionPopupWindow;
import com.l99.support.ConfigWrapper;
import com.l99.support.SystemSupport;
import com.l99.utils.Utils;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pull-to-refresh callbacks arrive through onRefresh for both layouts. Scroll callbacks come only
 * from the Pinterest scroll view, and item clicks only from the list layout.
 */
public class Media extends BaseResultFrag<Response> implements PullToRefreshBase.OnRefreshListener,
		MyScrollView.OnScrollListener, IMediaTypeChanged, IProgressListener, AdapterView.OnItemClickListener {
	/**
	 * LIST uses a ListView with a CPIViewPager header; Pinterest uses the
	 * PullToRefreshMediaScrollView and its pin dashboard view.
	 */
	public static enum DisplayType {
		LIST, Pinterest
	};

	/**
	 * Static and computed lazily by initHeaderHeight as 200dp in pixels. It is the height of the
	 * list header pager and also the offset subtracted from the scroll position before
	 * findThreeIndex.
	 */
	private static int HEADER_HEIGH;
	/**
	 * Static, computed once as 5dp in pixels, and used as the list's left and right padding.
	 */
	private static int LIST_PADDING;
	/**
	 * Requests ask for twice this value, so each page asks for 18 items.
	 */
	public static final int PAGE_SIZE = 9;
	private PinMediaType mCurrentMediaType = PinMediaType.S_ALL;// 当前显示的媒体类型
	private PullToRefreshMediaScrollView mScrollView;
	/**
	 * mData holds the feed items and mHData the header items; both survive view recreation, so
	 * loadAllData can bind them again without a request.
	 */
	private ArrayList<PinDashboard> mData;
	private ArrayList<PinDashboard> mHData;
	private OptionPopupWindow mPopupWindow;
	private boolean mIsList;
	private LayoutInflater mInflater;
	private CPIViewPager mCpiViewPager;
	private MediaListAdapter mediaListAdapter;
	/**
	 * Number of requests still waiting for an answer: setRefreshing increments it and each
	 * onResult decrements it.
	 */
	private AtomicInteger mRequestCount;
	/**
	 * Paging cursor set to the media_id of the last loaded item; 0 means the next page request
	 * starts from the top.
	 */
	private long start_Dashboard_id;
	/**
	 * Static view fields assigned by the action providers when their views are created, and read
	 * here to animate, relabel or show the badge.
	 */
	public static ImageView refresh_icon;
	public static TextView tv;
	public static TextView tView;
	/**
	 * Sum of following and friend-request counts from the last notification; the badge is shown
	 * while it or TimeShaft.right_num is nonzero.
	 */
	public static int right_num = 0;
	/**
	 * Scroll offset saved when the Pinterest view stops scrolling, so pullToHeader can scroll back
	 * to it when the view is built again.
	 */
	private int mScrollY;
	private View mRoot;
	private AbsLoginOverLap mOverLap;

	/**
	 * True makes the next page response replace mData, while false appends it; set by whichever
	 * refresh path starts the request.
	 */
	private boolean isUpRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The counter is recreated with each view, so answers from before it count against a new
		// counter. Registering as media listener is static, so the last created view wins.
		mRequestCount = new AtomicInteger();
		mInflater = inflater;
		initViewByMediaType();
		MediaLeftProvider.name = mCurrentMediaType.media_type_name;
		MediaLeftProvider.setIMediaListener(this);
		Dashboard.addProgress(this, "Media");
		return mRoot;
	}

	private View initViewByMediaType() {
		// mIsList is the flag that bind, refresh and spinner code branch on afterwards.
		mIsList = getDisplayType() == DisplayType.LIST;
		return mIsList ? setPullListView() : setPinterestView();
	}

	/**
	 * Emptying both lists forces loadAllData to fetch again. Nulling mScrollView matters because a
	 * null scroll view is how setRefreshing and onResult pick the list widget.
	 */
	private void initData() {
		if (null != mData && !mData.isEmpty())
			mData.clear();
		if (null != mHData && !mHData.isEmpty())
			mHData.clear();
		mScrollY = 0;
		mScrollView = null;
	}

	/**
	 * 以列表的形式显示
	 */
	private View setPullListView() {
		mRoot = mInflater.inflate(R.layout.layout_media, null);
		ListView listView = ((PullToRefreshListView) mRoot.findViewById(R.id.id_media)).getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(10);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(0);
		listView.setSelector(getResources().getDrawable(android.R.color.transparent));
		listView.setOnItemClickListener(this);
		// Padding is only computed while still 0, so the value from the first attach is reused.
		if (LIST_PADDING == 0) {
			LIST_PADDING = Utils.dip2px(getActivity(), 5);
		}
		listView.setPadding(LIST_PADDING, 0, LIST_PADDING, 0);
		mCpiViewPager = new CPIViewPager(getActivity());
		initHeaderHeight();
		mCpiViewPager.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, HEADER_HEIGH));
		// 8 is View.GONE; the header pager stays hidden here.
		mCpiViewPager.setVisibility(8);
		listView.addHeaderView(mCpiViewPager);
		mediaListAdapter = new MediaListAdapter(getActivity());
		listView.setAdapter(mediaListAdapter);
		((PullToRefreshListView) mRoot.findViewById(R.id.id_media)).setOnRefreshListener(this);
		// Data is loaded or rebound before the content view is handed to setSuperView.
		loadAllData();

		setSuperView(getActivity(), mRoot.findViewById(R.id.id_medialist));
		return mRoot;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count the header pager, so the header count is subtracted to index mData;
		// a tap on the header itself is ignored.
		int headerCount = ((ListView)parent).getHeaderViewsCount();
		if (position < headerCount)
			return;
		((Main) getActivity()).startDashboardFromMedia(mData.get(position - headerCount).dashboard_id);
	}
	
	/**
	 * 瀑布流显示
	 */
	private View setPinterestView() {
		// The scroll view reports scrolls to this fragment, which drives findThreeIndex and the
		// saved offset.
		mRoot = mInflater.inflate(R.layout.testmain, null);
		mScrollView = (PullToRefreshMediaScrollView) mRoot.findViewById(R.id.myscrollview);
		mScrollView.getRefreshableView().setOnScrollListener(this);
		// Restores the saved scroll offset, if any, before the data is bound.
		pullToHeader();
		mScrollView.setOnRefreshListener(this);
		loadAllData();
		setSuperView(getActivity(), mRoot.findViewById(R.id.id_scrollview));
		return mRoot;
	}

	private void loadAllData() {
		// 加载列表及头部数据，已有数据时直接绑定
		if (null != mData && !mData.isEmpty()) {
			bindData();
		} else {
			loadData();
		}
		if (null != mHData && !mHData.isEmpty()) {
			bindHeadData();
		} else {
			loadHeadData();
		}
	}

	private void pullToHeader() {
		// Zero means nothing was saved. Otherwise the scroll runs 200 ms after posting rather than
		// at once.
		if (mScrollY != 0) {
			mScrollView.getRefreshableView().postDelayed(new Runnable() {
				@Override
				public void run() {
					((MyScrollView) mScrollView.getRefreshableView()).scrollTo(0, mScrollY);
				}
			}, 200);
		}
	}

	private void loadHeadData() {
		// Posted to the root view so the request runs from its message queue after onCreateView
		// has returned mRoot.
		mRoot.post(new Runnable() {
			@Override
			public void run() {
				requesHeaderData();
			}
		});
	}

	private void loadData() {
		mRoot.post(new Runnable() {
			@Override
			public void run() {
				requestData();
			}
		});
	}

	/**
	 * 列表顶部信息显示页
	 */
	private void bindHeadData() {
		// The Pinterest view binds after a 120 ms delay; the list binds the header pager at once.
		if (!mIsList) {
			mScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScrollView.getPinDashboardView().bindHeadData(mHData);
				}
			}, 120);
		} else {
			mCpiViewPager.bindData(mHData);
		}
	}

	private void bindData() {
		if (!mIsList) {
			// The feed binds after 50 ms. The false argument is passed through to the pin
			// dashboard view unchanged.
			mScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScrollView.getPinDashboardView().bindData(mData, false);
				}
			}, 50);
		} else {
			mediaListAdapter.updateData(mData);
		}
	}

	private void initInfoPopup() {
		// A new popup is built when none exists or when it reports its media type as not valid;
		// the current type is given as its starting selection.
		if (null == mPopupWindow || !mPopupWindow.isMediaTypeValid()) {
			List<PinMediaType> tempList = new ArrayList<PinMediaType>();
			tempList.add(mCurrentMediaType);
			OnPopupResultListener resultListener = new OnPopupResultListener();
			mPopupWindow = new OptionPopupWindow(getActivity(), resultListener, 1, tempList);
		}
	}

	protected void requesHeaderData() {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(1);
		// A media type id of 0 sends no type filter, so the header request covers all types.
		if (mCurrentMediaType.media_type_id != 0) {
			params.add(new ApiParam<Integer>("type_id", mCurrentMediaType.media_type_id));
		}
		// Each request calls setRefreshing, so it counts toward mRequestCount until its onResult
		// arrives.
		DoveboxClient.requestSync(getActivity(), null, 707, mApiResultHandler, params);
		setRefreshing();
	}

	private void requestData() {
		// The icon restarts a rotation it already has, or loads a new one. onResult cancels it
		// once no request is pending.
		if (null != refresh_icon) {
			Animation animation;
			if (refresh_icon.getAnimation() != null) {
				animation = refresh_icon.getAnimation();
				animation.reset();
			} else {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_rotate);
			}
			refresh_icon.startAnimation(animation);
		}
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(6);
		params.add(new ApiParam<Boolean>("smart_flag", true));
		// 如果到顶部刷新，则必须清除记录的start_Dashboard_id
		if (start_Dashboard_id != 0 && isUpRefresh) {
			if (null != mScrollView) {
				mScrollView.getPinDashboardView().reSet();
				mScrollView.getRefreshableView().scrollTo(0, 0);
			}
			start_Dashboard_id = 0;
		}
		if (mCurrentMediaType.media_type_id != 0)
			params.add(new ApiParam<Integer>("media_type", mCurrentMediaType.media_type_id));
		if (start_Dashboard_id != 0)
			params.add(new ApiParam<Long>("start_id", start_Dashboard_id));
		// The limit goes out as the string "18".
		params.add(new ApiParam<String>("limit", PAGE_SIZE * 2 + ""));
		DoveboxClient.requestSync(getActivity(), null, 702, mApiResultHandler, params, false);
		setRefreshing();
	}

	/**
	 * Must be called once per request sent, because each onResult decrements the count once; a
	 * missing call would stop the spinner early.
	 */
	private void setRefreshing() {
		if (null != mScrollView) {
			mScrollView.setRefreshing();
		} else {
			((PullToRefreshListView) mRoot.findViewById(R.id.id_media)).setRefreshing();
		}
		mRequestCount.incrementAndGet();
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				// Example: a progress click sends 702 and 707, so the count is 2. The first answer
				// leaves 1 and the spinner runs on; the second reaches 0 and stops it.
				if (0 == mRequestCount.decrementAndGet()) {
					if (mScrollView != null) {
						mScrollView.onRefreshComplete();
					} else {
						((PullToRefreshListView) mRoot.findViewById(R.id.id_media)).onRefreshComplete();
					}
					if (refresh_icon != null) {
						if (null != refresh_icon.getAnimation()) {
							refresh_icon.getAnimation().cancel();
						}
					}
				}
				// Answers are routed by the api number they were sent with; any other number only
				// affects the counter.
				switch (api) {
				case 702:
					getMediaData(status, response);
					break;
				case 707:
					getMediaHeadData(status, response);
					break;
				}
			}
		};
	}

	/**
	 * 从服务器获取的头部信息展示
	 */
	protected void getMediaHeadData(byte status, Response response) {
		// Status -1 shows the generic HTTP error; 0 shows the server's message or a fallback
		// string; 1 replaces the header items outright and binds them.
		switch (status) {
		case -1:
			Toast.makeText(DoveboxApp.getInstance().getApplicationContext(),
					DoveboxApp.getInstance().getApplicationContext().getString(com.l99.R.string.http_error_message),
					Toast.LENGTH_SHORT).show();
			break;
		case 0:
			String msg = TextUtils.isEmpty(response.msg) ? DoveboxApp.getInstance().getApplicationContext()
					.getString(R.string.exception_string) : response.msg;
			Toast.makeText(DoveboxApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			mHData = (ArrayList<PinDashboard>) response.data.pindashboards;
			bindHeadData();
			break;
		}
	}

	/**
	 * 从服务器获取的媒体列表信息展示
	 */
	private void getMediaData(byte status, final Response response) {
		switch (status) {
		case -1:
			Toast.makeText(DoveboxApp.getInstance().getApplicationContext(),
					DoveboxApp.getInstance().getApplicationContext().getString(com.l99.R.string.http_error_message),
					Toast.LENGTH_SHORT).show();
			break;
		case 0:
			String msg = TextUtils.isEmpty(response.msg) ? DoveboxApp.getInstance().getApplicationContext()
					.getString(R.string.exception_string) : response.msg;
			Toast.makeText(DoveboxApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// An empty or missing page changes nothing, so mData and the cursor keep their values.
			if (response != null && (response.data != null) && (response.data.pindashboards != null)
					&& !response.data.pindashboards.isEmpty()) {
				if (null == mData) {
					mData = new ArrayList<PinDashboard>();
				}
				if (isUpRefresh) {
					// A top refresh swaps in the response list itself, while paging appends to the
					// existing list.
					mData = (ArrayList<PinDashboard>) response.data.pindashboards;
				} else {
					mData.addAll(((ArrayList<PinDashboard>) response.data.pindashboards));
				}
				bindData();
				// Example: after a page of 18 items, the last item's media_id becomes start_id for
				// the next request made without a top refresh.
				start_Dashboard_id = mData.get(mData.size() - 1).media_id;
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (!mIsList) {
			pinterestRefresh();
		} else {
			pullListRefresh();
		}
	}

	private void pullListRefresh() {
		ListView listView = ((PullToRefreshListView) mRoot.findViewById(R.id.id_media)).getRefreshableView();
		// Top of the list means a fresh first page. Showing the last row means the next page. Any
		// other position sends no request.
		if (listView.getFirstVisiblePosition() == 0) {
			isUpRefresh = true;
			DoveboxApp.getInstance().isUp = true;
			requestData();
		} else if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
			isUpRefresh = false;
			requestData();
		}
	}

	private void pinterestRefresh() {
		// Example: content 3000px high, screen 1280px, scrollY 1700: 3000 - 20 = 2980 <= 1700 +
		// 1280 = 2980, so the next page is requested.
		if (mScrollView.getRefreshableView().getScrollY() == 0) {
			isUpRefresh = true;
			DoveboxApp.getInstance().isUp = true;
			requestData();
		} else if (null != mScrollView.getRefreshableView().getChildView()) {
			if (mScrollView.getRefreshableView().getChildView().getHeight() - 20 <= mScrollView.getRefreshableView()
					.getScrollY() + DoveboxApp.screenHeight) {
				isUpRefresh = false;
				requestData();
			}
		}
	}

	@Override
	public void onAutoScroll(int l, int t, int oldl, int oldt) {
		initHeaderHeight();
		// Offset is measured below the header and kept at 0 or more. Example: t = 150 with a 400px
		// header gives 0.
		mScrollView.getPinDashboardView().findThreeIndex(t - HEADER_HEIGH > 0 ? t - HEADER_HEIGH : 0);
	}

	@Override
	public void onScrollStop() {
		initHeaderHeight();
		// The saved offset is what pullToHeader restores later.
		mScrollY = mScrollView.getRefreshableView().getScrollY();
		mScrollView.getPinDashboardView().findThreeIndex(mScrollY - HEADER_HEIGH > 0 ? mScrollY - HEADER_HEIGH : 0);
	}

	private void initHeaderHeight() {
		if (HEADER_HEIGH == 0) {
			HEADER_HEIGH = Utils.dip2px(getActivity(), 200);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the Pinterest layout has a pin dashboard view to reset; in list mode mScrollView is
		// null.
		if (mScrollView != null) {
			if (mScrollView.getRefreshableView() != null) {
				if (mScrollView.getPinDashboardView() != null) {
					mScrollView.getPinDashboardView().reSet();
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((Main) getActivity()).invalidateOptionsMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The login overlay is checked again on every resume, so it follows a login or logout made
		// elsewhere.
		managerLoginOverlap();
	}

	private void managerLoginOverlap() {
		mRoot.post(new Runnable() {
			public void run() {
				// Posted so the decor view is read from the root view's queue; a null user adds
				// the overlay, otherwise it is removed.
				ViewGroup lLayout = (ViewGroup) getActivity().getWindow().getDecorView();
				if (DoveboxApp.getInstance().getUser_2() == null) {
					addLoginOverLap(lLayout);
				} else {
					removeLoginOverLap(lLayout);
				}
			}
		});
	}

	private void removeLoginOverLap(ViewGroup lLayout) {
		lLayout.removeView(mOverLap);
		// Clearing the field lets addLoginOverLap attach a new overlay the next time no user is
		// found.
		mOverLap = null;
	}

	private void addLoginOverLap(ViewGroup decorView) {
		// At most one overlay is on the window, however often the tab resumes. Touching it removes it
		// from the decor view.
		if (null != mOverLap)
			return;
		mOverLap = new LoginOverLapMiddle(getActivity());

		((LoginOverLapMiddle) mOverLap).setTouchListeren(new LoginOverLapMiddle.MiddleOverLapTouchListeren() {
			@Override
			public void middleOverLapTouch() {
				ViewGroup lLayout = (ViewGroup) getActivity().getWindow().getDecorView();
				removeLoginOverLap(lLayout);
			}
		});
		decorView.addView(mOverLap);
		// The "AddedOverLap" flag is written and committed each time an overlay is attached.
		ConfigWrapper.put("AddedOverLap", true);
		ConfigWrapper.commit();
	}

	/**
	 * Holds the type-name button. The static name and listener are set by onCreateView, so the
	 * button shows the fragment's current type and opens its popup.
	 */
	public static class MediaLeftProvider extends ActionProvider {

		private final Context mContext;
		private static IMediaTypeChanged listChanged;
		private static String name;

		public MediaLeftProvider(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public View onCreateActionView() {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_left_view, null);
			((TextView) view.findViewById(R.id.menu_left_blank_view)).setWidth(Utils.dip2DeviceWidthPx(mContext, 86));
			// Static tv lets OnPopupResultListener relabel the button when the type changes.
			tv = (TextView) view.findViewById(R.id.btn_actionbar_left);
			tv.setText(name);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MediaLeftProvider.onMediaChanged(v);
				}
			});
			return view;
		}

		@Override
		public boolean onPerformDefaultAction() {
			return true;
		}

		public static void setIMediaListener(IMediaTypeChanged changed) {
			listChanged = changed;
		}

		/**
		 * Clicks before any fragment has registered are ignored.
		 */
		public static void onMediaChanged(View view) {
			if (listChanged != null) {
				listChanged.mediaTypeChange(view);
			}
		}
	}

	/**
	 * Holds the refresh icon. A click goes to Dashboard.onProgressClick under the same "Media" key
	 * this fragment registered with through Dashboard.addProgress.
	 */
	public static class MediaRefreshProvider extends ActionProvider {

		private final Context mContext;

		public MediaRefreshProvider(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public View onCreateActionView() {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_refresh_actionbar, null);
			// Published statically so requestData and onResult can start and cancel its animation.
			refresh_icon = (ImageView) view.findViewById(R.id.refresh_icon);
			view.findViewById(R.id.refresh_main).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Dashboard.onProgressClick("Media");
				}
			});
			return view;
		}

		@Override
		public boolean onPerformDefaultAction() {
			return true;
		}
	}

	/**
	 * Holds the right menu button and notification badge, and registers with Notifies for count
	 * updates.
	 */
	public static class MeidaRightProvider extends ActionProvider implements INotifyListener {

		final Context mContext;

		public MeidaRightProvider(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public View onCreateActionView() {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_menu_right_view, null);
			((TextView) view.findViewById(R.id.menu_right_blank_view)).setWidth(Utils.dip2DeviceWidthPx(mContext, 28));
			view.findViewById(R.id.main_right_click).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Main) mContext).getSlidingMenu().showSecondaryMenu(true);
				}
			});
			tView = (TextView) view.findViewById(R.id.txt_actionbar_right);
			// Either count being nonzero shows the badge when the view is created; otherwise it
			// keeps its layout visibility.
			if (TimeShaft.right_num != 0 || right_num != 0) {
				if (null != tView) {
					tView.setVisibility(View.VISIBLE);
				}

			}
			Notifies.getInstance().addNotifyListener(this);
			return view;
		}

		@Override
		public boolean onPerformDefaultAction() {
			return true;
		}

		@Override
		public void onNotify(boolean cover, int following_num, int notify_num, int friendreq_num) {
			// notify_num is left out of the sum. Visibility changes are posted to tView's queue
			// instead of being set directly.
			right_num = following_num + friendreq_num;
			if (right_num != 0) {
				tView.post(new Runnable() {
					@Override
					public void run() {
						tView.setVisibility(View.VISIBLE);
					}
				});
			} else {
				tView.post(new Runnable() {

					@Override
					public void run() {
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
	}

	@Override
	public void onCreateMenu(Menu menu, SherlockFragmentActivity activity) {
		// Inflates the left, refresh and right menus, which host the three providers above.
		activity.getSupportMenuInflater().inflate(R.menu.menu_media_left, menu);
		activity.getSupportMenuInflater().inflate(R.menu.menu_media_refresh_right, menu);
		activity.getSupportMenuInflater().inflate(R.menu.menu_media_right, menu);
	}

	@Override
	public void onMenuSelected(int featureId, MenuItem item) {

	}

	@Override
	public void mediaTypeChange(View view) {
		// The popup is created or rebuilt first. In Pinterest mode the view then scrolls to the
		// top.
		initInfoPopup();
		mPopupWindow.showAsDropDownHorizontalCenter(view);
		if (null != mScrollView) {
			mScrollView.getRefreshableView().scrollTo(0, 0);
		}
	}

	class OnPopupResultListener implements OptionPopupWindow.OnResultListener {
		@Override
		public void onResult(List<PinMediaType> depSelected) {
			// An empty selection, or the same type id as now, changes nothing.
			if (null == depSelected || depSelected.size() == 0 || depSelected.get(0).media_type_id == mCurrentMediaType.media_type_id)
				return;
			// With an unknown network state the type is kept and the HTTP error toast is shown
			// instead.
			if (DoveboxApp.mNetState == SystemSupport.DoveBoxNetState.UNKOWN) {
				Toast.makeText(
						DoveboxApp.getInstance().getApplicationContext(),
						DoveboxApp.getInstance().getApplicationContext()
								.getString(com.l99.R.string.http_error_message),
						Toast.LENGTH_SHORT).show();
				return;
			}
			mCurrentMediaType = depSelected.get(0);
			tv.setText(mCurrentMediaType.media_type_name);
			start_Dashboard_id = 0;
			isUpRefresh = true;
			// The root is removed, the data cleared and a new root built for the new type, then
			// added to the same parent. The layout can switch between list and Pinterest here.
			ViewGroup parent = (ViewGroup) mRoot.getParent();
			parent.removeView(mRoot);
			initData();
			parent.addView(initViewByMediaType());
		}
	}

	public void onRefreshNews(boolean isShow) {
		// Only turns the badge visible, and only for TimeShaft's count; hiding is left to
		// onNotify.
		if (TimeShaft.right_num != 0 && tView != null) {
			tView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onProgressClicked() {
		// A refresh-icon click always reloads from the top, so both the feed and the header are
		// requested again.
		isUpRefresh = true;
		DoveboxApp.getInstance().isUp = true;
		loadData();
		loadHeadData();
	}
	private DisplayType getDisplayType(){
		// A null type or an id of 0, 27, 16, 29, 13, 12 or 8 selects LIST; every other id selects
		// Pinterest.
		return (null != mCurrentMediaType && 0 != mCurrentMediaType.media_type_id && 27 != mCurrentMediaType.media_type_id &&
				16 != mCurrentMediaType.media_type_id && 29 != mCurrentMediaType.media_type_id &&
				13 != mCurrentMediaType.media_type_id && 12 != mCurrentMediaType.media_type_id &&
				8 != mCurrentMediaType.media_type_id)?DisplayType.Pinterest:DisplayType.LIST;
	}

}
