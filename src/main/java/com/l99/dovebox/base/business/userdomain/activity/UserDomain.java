/*
 * Shows one user's personal page: a header with name, number, avatar and an optional location, a
 * row of relationship buttons, and a pull-to-refresh timeline of dashboard items. onCreate and
 * onNewIntent read the target user from the intent extras, either as a serialized User or through
 * a search on long_no, and then initAllData resets the views and sends the header, location,
 * filter-time and timeline requests. Replies come back by api id: the switch in
 * getApiResultHandler takes Dovebox ids 206, 5, 903, 7, 103 and 104, and mNYXApiResponseHandler
 * takes NYX ids 38, 42 and 79. Both handlers update the shared mNyxUser, mRelationship and mBlocks
 * and add or remove DropDownMenu items. Choosing a month switches the list into filter mode, where
 * paging goes by curPageNumber instead of dashboard ids until the filter bar is closed.
 */
package com.l99.dovebox.base.business.userdomain.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseApplication;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.business.dashboard.dao.CheckLocal;
import com.l99.dovebox.base.business.userdomain.widget.DropDownMenu;
import com.l99.dovebox.base.interfaces.IVillage;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.base.util.L99Helper;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.utils.ChatUtils;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.dovebox.business.friends.FriendUtils;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.friends.dao.NumberInfo;
import com.l99.dovebox.business.post.map.googlemap.VillageLocation;
import com.l99.dovebox.business.timeline.adapter.TimeLineAdapter;
import com.l99.dovebox.common.contant.DashboardType;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.FilterTime;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.widget.dateslider.DateSlider;
import com.l99.dovebox.common.widget.dateslider.MonthYearDateSlider;
import com.l99.dovebox.common.widget.supertooltips.ToolTip;
import com.l99.dovebox.common.widget.supertooltips.ToolTipRelativeLayout;
import com.l99.dovebox.util.AnimationUtil;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.widget.WebLimitImageView;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 空间
 *
 */
public class UserDomain extends BaseFragmentActivity<BaseApplication, Response>
		implements DropDownMenu.OnDropDownMenuItemListener,
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {
	private PullToRefreshListView mPullList;
	private TimeLineAdapter mAdapter;
	private RelativeLayout mHeadView;
	/**
	 * The profile being shown. It comes from the intent, from the first search result (api 7), or
	 * from the location reply, which overwrites it.
	 */
	private User mDomainUser;
	/**
	 * True when the next timeline reply belongs on top or starts a fresh list, false when it is
	 * the next older page. onRefresh sets it from the list's scroll position, and getDashboardData
	 * reads it to decide where the reply goes.
	 */
	private boolean mIsPullDownRefresh = true;
	/**
	 * Lets initTitleBar fill the header only once per user. It becomes true only when mDomainUser
	 * is known, and onNewIntent clears it.
	 */
	private boolean mIsInitTitleBar = false;
	/**
	 * Loaded items, newest first. The first and last dashboard_id are sent as end_id and start_id
	 * when paging. It can be null after clearUserDomainData.
	 */
	private ArrayList<Dashboard> mData = new ArrayList<Dashboard>();
	private CheckLocal mMyLocation;
	/**
	 * Account whose timeline, location and relationship are requested. It starts from the extra
	 * "parent_account" and is replaced by mDomainUser.account_id once a user is known.
	 */
	private long mAccountId = 0;
	/**
	 * Relationship record from the api 79 reply, or from the local "dovebox_friendlist" table. The
	 * buttons, the menu and the block and friend calls all update this object.
	 */
	private NYXUser mNyxUser;
	private DropDownMenu mDropDownMenu;
	/**
	 * Copies of mNyxUser.relationship and block. mBlocks decides whether menu item 4 blocks or
	 * unblocks, and mRelationship == 2 allows chatting.
	 */
	private int mRelationship, mBlocks;
	/**
	 * From the extra key_look_at_info. When true, the chat button and its separator are hidden for
	 * other users' pages.
	 */
	private boolean isLookAtInfo;
	/**列表底部图片**/
	private ImageView mFootImg;
	private ApiResponseHandler<NYXResponse> mNYXApiResponseHandler = new ApiResponseHandler<NYXResponse>() {

		@Override
		public void onResult(int api, byte status, NYXResponse response) {
			switch (api) {
			// Reply to deleteFriend. Status 1 updates the local state through onDeleteFriend,
			// status 0 shows a failure toast, and any other status is ignored.
			case 38:
				if (status == 1) {
					onDeleteFriend(mNyxUser);
				} else if (status == 0) {
					Toast.makeText(UserDomain.this, getString(R.string.unfriend_fail_string), Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to removeBlack. The server's block value replaces mBlocks and the cached user,
			// and onRemoveBlack then relabels menu item 4 and updates the local friend table.
			case 42:
				if (response != null && response.data != null
						&& response.data.user != null) {
					mBlocks = response.data.user.block;
					if (mNyxUser != null) {
						mNyxUser.block = mBlocks;
						UserFull.onUserChangeds(mNyxUser);
					}
					onRemoveBlack(mNyxUser);

				}
				break;
			// Reply to onLoadAccountInfo, which lays out the relationship buttons.
			case 79:
				getAccountInfo(response);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity is reused for another user, so every per-user and filter field goes back to
		// its start value. Without this, the new user's timeline would be requested with the old
		// year, month and page. mData itself is emptied later by initListView.
		mAccountId = 0;
		mDomainUser = null;
		mNyxUser = null;
		mMyLocation = null;
		mRelationship = 0;
		mBlocks = 0;
		isLookAtInfo = false;
		mIsInitTitleBar = false;
		times = null;
		startYear = 0;
		endYear = 0;
		selectedYear = 0;
		selectedMonth = 0;
		curPageNumber = 1;
		isFilterState = false;
		findViewById(R.id.userdomain_filter).setVisibility(View.GONE);
		initUserDomain(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_left_userdomain);
		// The adapter is created only once, so a later setContentView call cannot leave the list
		// with two adapters.
		if (mAdapter == null)
			mAdapter = new TimeLineAdapter(this);
		mPullList = (PullToRefreshListView) findViewById(R.id.pull_refresh_userdomain_list);
		mPullList.setBackgroundColor(Color.parseColor("#F6F5F1"));
		// The header is inflated without a parent and added as a list header, so the relationship
		// buttons scroll together with the timeline.
		mHeadView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.layout_personheadinfo, null);
		/**==========给listview添加一个footview==========*/
		mFootImg = new ImageView(this);
		// Header and footer views are added before setAdapter, because older Android ListView
		// versions reject headers added after the adapter is set.
		mPullList.getRefreshableView().addHeaderView(mHeadView);
		mPullList.getRefreshableView().addFooterView(mFootImg);
		mPullList.getRefreshableView().setBackgroundResource(R.drawable.user_btn_title);
		// The transparent divider and zero cache color hint keep the list background visible while
		// scrolling.
		mPullList.getRefreshableView().setDivider(new ColorDrawable(0x00000000));
		mPullList.getRefreshableView().setCacheColorHint(0);
		mPullList.getRefreshableView().setSelector(R.drawable.list_noitem_selector);
		mPullList.getRefreshableView().setLayoutAnimation(AnimationUtil.getAnimationController());
		mPullList.getRefreshableView().setAdapter(mAdapter);
		mPullList.setOnRefreshListener(this);
		findViewById(R.id.layout_userdomain_header_logo).setOnClickListener(this);
		((WebLimitImageView)findViewById(R.id.layout_userdomain_header_useravatar)).setOnClickListener(this);
		// The menu must exist before initUserDomain, because initIntent may go straight on to
		// initAllData, which rebuilds the menu items.
		mDropDownMenu = new DropDownMenu(this);
		mDropDownMenu.setOnDropDownMenuItemListener(this);
		initUserDomain(getIntent());
		findViewById(R.id.userdomain_close_timefilter).setOnClickListener(this);
		mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.userdomain_tooltipframelayout);
	}
	/**
	 * Shared entry point for onCreate and onNewIntent.
	 */
	private void initUserDomain(Intent intent){
		initIntent(intent);
	}

	/**
	 * The order matters. The header is filled and the list emptied first, then the filter years
	 * are requested, or reused when times is already cached, and only for a logged-in viewer.
	 * initDropDownMenu must run before initData, because the api 79 reply adds items to the menu
	 * it rebuilds.
	 */
	private void initAllData() {
		initTitleBar();
		initListView();
		if (DoveboxApp.getInstance().getUser_2()!=null) {
			if (times == null) {
				onLoadContentFilterTimeInfo();
			} else {
				initTimelineFilterText();
			}
		}
		initDropDownMenu();
		initData();
	}

	/**
	 * Asks for the year and month ranges that hold posts for this user, with data_type 1. It sends
	 * nothing while mDomainUser is null. The api 903 reply fills times.
	 */
	private void onLoadContentFilterTimeInfo() {
		if (mDomainUser != null) {
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
			params.add(new ApiParam<Long>("target_id",
					mDomainUser.account_id));
			params.add(new ApiParam<Integer>("data_type", 1));
			DoveboxClient.requestSync(this, null, 903,
					mApiResultHandler, params);
		}
	}

	/**
	 * 初始化头部信息
	 **/
	private void initTitleBar() {
		// The default avatar is set first so the previous user's image does not stay on screen
		// while the new one loads. With mDomainUser still null the flag stays false, so the
		// location reply can fill the header later.
		if (!mIsInitTitleBar) {
			((WebLimitImageView) findViewById(R.id.layout_userdomain_header_useravatar))
					.setImageResource(R.drawable.default_avatar);
			findViewById(R.id.layout_userdomain_header_my_location)
					.setVisibility(View.GONE);
			if (mDomainUser == null) {
				((TextView) findViewById(R.id.layout_userdomain_header_user_name))
						.setText("");
				((TextView) findViewById(R.id.layout_userdomain_header_user_number))
						.setText("");

			} else {
				mIsInitTitleBar = true;
				((TextView) findViewById(R.id.layout_userdomain_header_user_name))
						.setText(mDomainUser.name);
				((TextView) findViewById(R.id.layout_userdomain_header_user_number))
						.setText(getString(R.string.title_userright_number,
								mDomainUser.long_no));
				((WebLimitImageView) findViewById(R.id.layout_userdomain_header_useravatar))
						.setImageResource(R.drawable.default_avatar);
				((WebLimitImageView) findViewById(R.id.layout_userdomain_header_useravatar))
						.loadWebImage(DoveboxAvatar.avatar50((mDomainUser.photo_path)));
			}
		}
	}

	/**
	 * Another user's page with a logged-in viewer gets the wired buttons. The viewer's own page,
	 * or no login, hides the chat button and separators and makes the other buttons INVISIBLE so
	 * they keep their layout space. In both cases the list is emptied.
	 */
	private void initListView() {
		if (DoveboxApp.getInstance().getUser_2()!=null&&DoveboxApp.getInstance().getUser_2().account_id != mAccountId) {
			mHeadView.setPadding(0, 0, 0, 0);
			mHeadView.setVisibility(View.VISIBLE);
			if (isLookAtInfo) {
				mHeadView.findViewById(R.id.user_add_chatting).setVisibility(
						View.GONE);
				mHeadView.findViewById(R.id.user_img_small_line3)
						.setVisibility(View.GONE);
			} else {
				mHeadView.findViewById(R.id.user_add_chatting)
						.setOnClickListener(this);
			}
			mHeadView.findViewById(R.id.user_add_attention).setOnClickListener(
					this);
			mHeadView.findViewById(R.id.user_add_friend).setOnClickListener(
					this);
			mHeadView.findViewById(R.id.user_add_more).setOnClickListener(this);

		} else {
			mHeadView.findViewById(R.id.user_add_chatting)
					.setVisibility(View.GONE);
			mHeadView.findViewById(R.id.user_img_small_line3).setVisibility(
					View.GONE);
			mHeadView.findViewById(R.id.user_img_small_line1).setVisibility(
					View.GONE);
			mHeadView.findViewById(R.id.user_img_small_line2).setVisibility(
					View.GONE);
			findViewById(R.id.layout_userdomain).setVisibility(View.VISIBLE);
			mHeadView.findViewById(R.id.user_add_attention).setVisibility(
					View.INVISIBLE);
			mHeadView.findViewById(R.id.user_add_friend).setVisibility(
					View.INVISIBLE);
			mHeadView.findViewById(R.id.user_add_more).setVisibility(
					View.INVISIBLE);
		}
		// Tapping this area opens the month/year filter dialog.
		findViewById(R.id.layout_userdomain).setOnClickListener(this);
		if (mData!=null) {
			mData.clear();
			mAdapter.updateData(mData);
		}
		
	}

	/**
	 * Only items 0 and 1 always exist. Items 2, 3 and 4 are added later by getAccountInfo and
	 * cancleAttention, depending on the relationship.
	 */
	private void initDropDownMenu() {

		mDropDownMenu.removeAllItem();
		mDropDownMenu.addItem(getString(R.string.drop_down_menu_user_following),
				0);
		mDropDownMenu.addItem(getString(R.string.drop_down_menu_follower),
				1);

	}

	/**
	 * There are three paths. A serialized User loads at once. If there is no user but long_no is
	 * nonzero, a search runs and its api 7 reply continues the setup. Otherwise nothing is
	 * requested. The extras bundle is read without a null check.
	 */
	private void initIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		mAccountId = extras.getLong("parent_account");
		mDomainUser = (User) extras
				.getSerializable("user");
		isLookAtInfo = extras
				.getBoolean("key_look_at_info");
		if (mDomainUser != null) {
			mAccountId = mDomainUser.account_id;
			initAllData();
		} else if (mDomainUser == null
				&& extras.getLong("long_no") != 0) {
			onLoadData(String.valueOf(extras
					.getLong("long_no")));
		}
	}

	/**
	 * Searches with the long_no text as key, page 1, limit 18. setRefreshing shows the spinner
	 * until the reply arrives.
	 */
	private void onLoadData(String name) {
		mPullList.setRefreshing();
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		params.add(new ApiParam<String>("key", name));
		params.add(new ApiParam<Integer>("nowpage", 1));
		params.add(new ApiParam<String>("limit", "18"));
		DoveboxClient.requestSync(this, null,
				7,
				mApiResultHandler, params, false);
	}

	/**
	 * Relationship info is fetched only for another user's page. Location and timeline are always
	 * fetched. mIsPullDownRefresh is forced to true so the first reply starts the list.
	 */
	private void initData() {
		if (DoveboxApp.getInstance().getUser_2()!=null&&DoveboxApp.getInstance().getUser_2().account_id != mAccountId) {
			onLoadAccountInfo();
		}
		onLoadUserLocationInfo();
		mIsPullDownRefresh = true;
		onLoadData();
	}

	/**
	 * Confirming calls deleteFriend. The null argument means cancel only closes the dialog.
	 */
	private void createUnbindFriendDialog() {
		DialogFactory
				.createCommDialog(
						this,
						getString(R.string.verification_choce),
						getString(R.string.unbind_friend),
						android.R.drawable.ic_dialog_alert,
						new OnConfirmListener() {
							@Override
							public void confirmListener() {
								deleteFriend();
							}
						}, null).show();
	}

	/**
	 * 获取用户当前位置信息
	 **/

	private void onLoadUserLocationInfo() {
		// Its api 5 reply also replaces mDomainUser and may fill the header.
		List<ApiParam<?>> param = new ArrayList<ApiParam<?>>(2);
		param.add(new ApiParam<Long>("target_id", mAccountId));
		DoveboxClient.requestSync(this, null,
				5, mApiResultHandler,
				param);
	}

	/**
	 * 获取个人动弹数据
	 **/
	public void onLoadData() {
		// How the page position is chosen. For a bottom load, start_id is the oldest loaded id.
		// For a pull-down with data, end_id is the newest id. For an empty or null list, neither
		// is sent. Example: with mData ids [9, 8, 7], a bottom load sends start_id 7 and a
		// pull-down sends end_id 9.
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(8);
		if (!mIsPullDownRefresh) {
			params.add(new ApiParam<Long>("start_id",
					mData.get(mData.size() - 1).dashboard_id));
		} else if (mData != null && !mData.isEmpty()) {
			params.add(new ApiParam<Long>("end_id",
					mData.get(0).dashboard_id));
		}
		params.add(new ApiParam<String>("limit", "18"));
		params.add(new ApiParam<Long>("target_id", mAccountId));
		params.add(new ApiParam<Boolean>("smart_flag", true));
		params.add(new ApiParam<String>("d_t", DashboardType.getSupportedTypes()));
		DoveboxClient.requestSync(this, null,
				206, mApiResultHandler,
				params);
	}
	
	/**
	 * If the list is empty or scrolled to the top, this is a pull-down. Otherwise it is a bottom
	 * load. Filter mode pages by number instead of by ids.
	 */
	@Override
	public void onRefresh() {
		/**判断完全下拉刷新还是从底部选择月份刷新*/
		if (mPullList.getChildCount()==0||mPullList.getRefreshableView().getFirstVisiblePosition()==0) {
			mIsPullDownRefresh = true;
		}else {
			mIsPullDownRefresh = false;
		}
		if (isFilterState) {
			onLoadFilterData(mIsPullDownRefresh);
		} else {
			onLoadData();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_userdomain_header_logo:
			finish();
			break;
		case R.id.layout_userdomain_header_useravatar:
			showAvatar();
			break;
		case R.id.layout_userdomain_header_my_location:
		    goMap((IVillage) v.getTag());
			break;
		case R.id.user_add_friend:
			// Needs a logged-in viewer and a loaded mNyxUser. Viewers whose photo_path is
			// "female.jpg" or "male.jpg" get a toast instead. The button changes to its pending
			// state before FriendUtils.addFriend runs.
			if (DoveboxApp.getInstance().getUser_2()!=null && mNyxUser != null) {
				if ("female.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUser_2().photo_path) ||
 "male.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUser_2().photo_path)) {
					Toast.makeText(this, getString(R.string.friend_request_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					setFriendshipToVerify();
					FriendUtils.addFriend(UserDomain.this, mNyxUser);
				}
			}
			break;
		case R.id.user_add_attention:
			// Same rule as adding a friend: nothing happens before the relationship is loaded, and
			// default-avatar viewers get a toast.
			if (DoveboxApp.getInstance().getUser_2()!=null && mNyxUser != null) {
				if ("female.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUser_2().photo_path) ||
 "male.jpg".equalsIgnoreCase(DoveboxApp.getInstance().getUser_2().photo_path)) {
					Toast.makeText(this, getString(R.string.follow_request_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					addAttention();
				}
			}
			break;
		case R.id.user_add_chatting:
			goChatting();
			break;
		case R.id.user_add_more:
			// The check prevents a second showMenuAsAnchor call on an open menu.
			if (!mDropDownMenu.isShowing())
				mDropDownMenu.showMenuAsAnchor(v);

			break;
		case R.id.layout_userdomain:
			showTimelineFilterDialog();
			break;
		case R.id.userdomain_close_timefilter:
			reLoadData();
			break;
		}
	}
	/**函数功能的说明：重置加载动弹界面*/
	private void reLoadData(){
		findViewById(R.id.userdomain_filter).setVisibility(View.GONE);
		selectedYear = 0;
		selectedMonth = 0;
		curPageNumber = 1;
		clearUserDomainData();
		mIsPullDownRefresh = true;
		onLoadData();
		isFilterState = false;
	}
	/**
	 * Opens the 200-pixel avatar as a single photo at index 0. It does nothing while mDomainUser
	 * is null.
	 */
	private void showAvatar() {
		if (mDomainUser != null) {
			ArrayList<String> photoes = new ArrayList<String>(1);
			try {
				photoes.add(DoveboxAvatar.avatar200((mDomainUser.photo_path)));
				PhotoesViewer.start(this, 0, 1, photoes, false);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开地图定位
	 */
	private void goMap(IVillage village) {
		// The village is the CheckLocal stored as the location view's tag. The map type picks the
		// Google or ABC VillageLocation screen, and any other map type starts nothing.
		Bundle bundle = new Bundle();
		bundle.putString((String) "village_location",
				(String) "check_local");
		bundle.putSerializable("key_village", (CheckLocal)village);
		switch (BaseApplication.getMapType()) {
        case MAP_GOOGLE:
             Start.start(this, VillageLocation.class, bundle);
             break;
        case MAP_ABC:
            Start.start(this, com.l99.dovebox.business.post.map.absmap.VillageLocation.class, bundle);
            break;
    }
	}
	/**
	 * 与朋友聊天  判断有关系的人才能聊
	 */
	private void goChatting(){
		// Chat opens only when mRelationship is 2 or the page's long_no is the viewer's own.
		// last_contact_time is stamped before the user is passed to ChattingActivity.
		if(mNyxUser!=null&&(mRelationship==2||mNyxUser.long_no==L99Helper.longNO)){//跟自己也可以聊，笑
			mNyxUser.last_contact_time=System.currentTimeMillis();
			Bundle b = new Bundle();
			b.putLong("account_id", mNyxUser.account_id);
			b.putSerializable("nyx_account", mNyxUser);
			Start.start(this, ChattingActivity.class, b, com.l99.R.anim.slide_in_from_right,
					com.l99.R.anim.slide_out_to_left);
		}else{
			Toast.makeText(mApp, R.string.yours_not_friend, Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * The screen is updated before the request is sent. changeAttentionTextConfig(true) disables
	 * the button and, through cancleAttention, re-adds items 3 and 4. removeItem(4) then drops
	 * item 4, so the menu ends with item 3 but no item 4.
	 */
	private void addAttention() {
		findViewById(R.id.user_add_attention).setOnClickListener(null);
		changeAttentionTextConfig(true);
		mDropDownMenu.removeItem(4);
		List<ApiParam<?>> paramss = new ArrayList<ApiParam<?>>(2);
		paramss.add(new ApiParam<Long>("target_ids", mNyxUser.account_id));
		DoveboxClient.requestSync(this, null,
				103, mApiResultHandler,
				paramss);
	}

	/**
	 * Reads getUser_2().account_id directly, so callers must first check that a user is logged in,
	 * as initData does.
	 */
	private void onLoadAccountInfo() {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
		params.add(new ApiParam<Long>("target_id", mAccountId));
		params.add(new ApiParam<Long>("current_id", DoveboxApp
				.getInstance().getUser_2().account_id));
		NYXClient.requestSync(this, 79,
				mNYXApiResponseHandler, params);
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				switch (api) {
				// The refresh indicator stops for every 206 reply, even an empty one. Items are
				// handled only when data is present.
				case 206://获取的是动弹
					mPullList.onRefreshComplete();
					if (response != null && response.data != null) {
						getDashboardData(response);
					}
					break;
				case 5:
					getUserLocationInfo(response);
					break;
				// times is stored only when non-empty. Otherwise the year text stays unset and
				// showTimelineFilterDialog returns early because the years are still 0.
				case 903:
					if (response != null && response.data != null
							&& response.data.times != null
							&& response.data.times.size() != 0) {
						times = response.data.times;
						setTimelineFilterInfo();
					}
					break;
				case 7:
					if (status == 1 && response != null && response.data != null
							&& response.data.users != null && response.data.users.size() != 0) {
						// Takes the first user of a successful search.
						mDomainUser = response.data.users.get(0);
						mAccountId = mDomainUser.account_id;
						initAllData();
					}
					
					break;
				// Marks the cached user as followed and calls NumberInfo.onNumberChanged(1, true).
				// Status is not read here.
				case 103:
					mNyxUser.follow = 1;
					UserFull.onUserChangeds(mNyxUser);
					NumberInfo.onNumberChanged(1,
							true);
					break;
				// After unfollowing, a nonzero relationship is also cleared through
				// onDeleteFriend. The follow button is then re-enabled and menu item 3 is removed.
				case 104:

					if (mNyxUser != null) {
						mNyxUser.follow = 0;
						if (mNyxUser.relationship != 0) {
							onDeleteFriend(mNyxUser);
							mNyxUser.relationship = 0;
						}
						UserFull.onUserChangeds(mNyxUser);
						NumberInfo.onNumberChanged(
								1, false);
						findViewById(R.id.user_add_attention)
								.setOnClickListener(UserDomain.this);
						changeAttentionTextConfig(false);
						mDropDownMenu
								.removeItem(3);
						Toast.makeText(
								mApp,
								getString(R.string.already_cancel_attention),
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Marks the relationship as 1 locally. Both buttons are grayed, disabled and unhooked, and
	 * cancleAttention leaves menu items 3 and 4.
	 */
	private void setFriendshipToVerify() {
		mNyxUser.relationship = 1;
		UserFull.onUserChangeds(mNyxUser);
		((TextView) findViewById(R.id.user_add_friend))
				.setText(getString(R.string.verification_doing));
		findViewById(R.id.user_add_friend).setEnabled(false);
		((TextView) findViewById(R.id.user_add_friend)).setTextColor(getResources().getColor(R.color.text_gray));
		findViewById(R.id.user_add_friend).setOnClickListener(null);
		((TextView) findViewById(R.id.user_add_attention))
				.setText(getString(R.string.title_user_following));
		findViewById(R.id.user_add_attention).setOnClickListener(null);
		findViewById(R.id.user_add_attention).setEnabled(false);
		((TextView) findViewById(R.id.user_add_attention)).setTextColor(getResources().getColor(R.color.text_gray));
		cancleAttention();
	}

	/**
	 * true shows the following state, disables the attention button and refreshes items 3 and 4.
	 * false restores the clickable text and colors of both the attention and friend buttons.
	 */
	private void changeAttentionTextConfig(boolean flag) {
		if (flag) {
			((TextView) findViewById(R.id.user_add_attention))
					.setText(R.string.title_user_following);
			findViewById(R.id.user_add_attention).setOnClickListener(null);
			findViewById(R.id.user_add_attention).setEnabled(false);
			((TextView) findViewById(R.id.user_add_attention)).setTextColor(getResources().getColor(R.color.text_gray));
			cancleAttention();
		} else {
			((TextView) findViewById(R.id.user_add_attention))
					.setText(R.string.add_button_attention);
			((TextView) findViewById(R.id.user_add_friend))
					.setText(getString(R.string.add_button));
			((TextView) findViewById(R.id.user_add_friend))
					.setVisibility(View.VISIBLE);
			findViewById(R.id.user_add_friend).setOnClickListener(this);
			findViewById(R.id.user_add_friend).setEnabled(true);
			findViewById(R.id.user_add_attention).setEnabled(true);
			((TextView) findViewById(R.id.user_add_attention)).setTextColor(getResources().getColor(R.color.look_message));
			((TextView) findViewById(R.id.user_add_friend)).setTextColor(getResources().getColor(R.color.look_message));
			
		}
	}

	/**
	 * 处理用户当前位置信息的业务逻辑
	 **/
	protected void getUserLocationInfo(Response response) {
		// mDomainUser is replaced by the reply's user. initTitleBar only takes effect if the
		// header was never filled. The CheckLocal is stored as the view's tag so onClick can pass
		// it to goMap.
		if (response != null && response.data != null) {
			mMyLocation = response.data.check_local;
			mDomainUser = response.data.user;
			initTitleBar();
			if (mMyLocation != null) {
				TextView textView = (TextView) findViewById(R.id.layout_userdomain_header_my_location);
				textView.setVisibility(View.VISIBLE);
				textView.setTag(mMyLocation);
				textView.setText(mMyLocation.getName());
				textView.setOnClickListener(this);
			}
		}
	}

	/**
	 * Removing before adding keeps items 3 and 4 from being added twice when this runs more than
	 * once.
	 */
	private void cancleAttention() {
		mDropDownMenu.removeItem(3);
		mDropDownMenu.removeItem(4);
		mDropDownMenu
				.addItem(
						getString(R.string.add_button_cancel_attention),
						3);
		mDropDownMenu.addItem(getString(R.string.black_btn_string),
				4);
	}

	/**
	 * If the server returns no user, the local friend table is tried next. If neither has one, a
	 * toast is shown and the buttons keep their current state.
	 */
	protected void getAccountInfo(NYXResponse response) {

		if (response != null && response.data != null && response.data.user != null) {
			mNyxUser = response.data.user;
		} else {
			mNyxUser = DoveOpenHelper.getInstance(this).rawUserByAccountId(
					mAccountId,
					"dovebox_friendlist");
			if (mNyxUser == null) {
				Toast.makeText(this,
						getString(R.string.get_relationship_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}

		}
		// Item 2 is added first and then removed in every branch except relationship 2, so only
		// that relationship keeps it.
		mDropDownMenu.addItem(getString(R.string.unfriend_btn_string),
				2);
		mRelationship = mNyxUser.relationship;
		mBlocks = mNyxUser.block;
		if (mNyxUser != null) {
			// This one long_no gets the systemGirl layout, with chat only.
			if (mNyxUser.long_no == 3209435L) {
				systemGirl();
			} else {
				// Relationship 2 hides the friend button and shows the following state. 1 shows
				// the pending state. Any other value shows both buttons.
				if (mRelationship == 2) {
					findViewById(R.id.user_add_friend).setVisibility(View.GONE);
					findViewById(R.id.user_img_small_line1).setVisibility(
							View.GONE);
					findViewById(R.id.user_add_attention).setVisibility(
							View.VISIBLE);
					findViewById(R.id.user_img_small_line2).setVisibility(
							View.VISIBLE);
					findViewById(R.id.user_add_attention).setOnClickListener(
							null);
					changeAttentionTextConfig(true);
				} else if (mRelationship == 1) {
					showRelationView(true);
					setFriendshipToVerify();
					mDropDownMenu.removeItem(2);
				} else {
					showRelationView(true);
					mDropDownMenu.removeItem(2);
				}
				// A nonzero follow shows the following state. A zero follow removes item 3.
				if (mNyxUser.follow != 0) {
					changeAttentionTextConfig(true);
					findViewById(R.id.user_add_attention).setOnClickListener(
							null);
				} else {
					mDropDownMenu.removeItem(3);
				}
				findViewById(R.id.user_add_attention).setVisibility(
						View.VISIBLE);
				findViewById(R.id.user_img_small_line2).setVisibility(
						View.VISIBLE);
				// Only block values 1 and 0 relabel item 4. Any other value leaves it unchanged.
				if (mBlocks == 1) {
					mDropDownMenu.setItem(
							getString(R.string.remove_black_btn_string),
							4);
				} else if (mBlocks == 0) {
					mDropDownMenu.setItem(
							getString(R.string.black_btn_string),
							4);
				}
			}
		}
	}

	/**
	 * Both calls in this file pass true.
	 */
	private void showRelationView(boolean flag) {
		if (flag) {
			findViewById(R.id.user_add_friend).setVisibility(View.VISIBLE);
			findViewById(R.id.user_img_small_line1).setVisibility(View.VISIBLE);
			findViewById(R.id.user_add_attention).setVisibility(View.VISIBLE);
			findViewById(R.id.user_img_small_line2).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.user_add_friend).setVisibility(View.GONE);
			findViewById(R.id.user_img_small_line1).setVisibility(View.GONE);
			findViewById(R.id.user_add_attention).setVisibility(View.GONE);
			findViewById(R.id.user_img_small_line2).setVisibility(View.GONE);
		}
	}

	/**
	 * A non-empty reply hides the empty view, and its first item gets hide_head set. On pull-down
	 * outside filter mode the reply list itself becomes mData and the older items are appended
	 * after it. In filter mode a pull-down reply replaces mData. For example,
	 * old [5, 4] plus reply [7, 6] gives [7, 6, 5, 4]. The list must be an ArrayList because of
	 * the cast.
	 */
	private void getDashboardData(Response response) {
		if (response.data.dashboards != null&&response.data.dashboards.size()!=0) {
			mPullList.setPullToRefreshEnabled(true);
			findViewById(R.id.layout_userdomain_empty).setVisibility(View.GONE);
			// Only the first item of the reply is flagged, not the first item of the merged list.
			response.data.dashboards.get(0).hide_head = true;

			if (mIsPullDownRefresh) {
				/**当第一次进来界面和全部刷新的时候*/
				if (mData == null || mData.isEmpty() || isFilterState) {
					mData = (ArrayList<Dashboard>) response.data.dashboards;
				} else {/**局部刷新*/
					List<Dashboard> temp = new ArrayList<Dashboard>();
					temp = mData;
					mData = (ArrayList<Dashboard>) response.data.dashboards;
					mData.addAll(temp);
				}

			} else {/**从底部拉取timeline*/
				if (mData == null) {
					mData = new ArrayList<Dashboard>();
				}
				// A bottom load appends the older page after the existing items.
				mData.addAll((ArrayList<Dashboard>) response.data.dashboards);
			}
			mAdapter.updateData(mData);
		} else {
			/**拉取的timelinedata 为空*/
/**当首页加载0个动弹的时候*/
                   if (mData == null || mData.size() == 0) {
				// The empty view appears only when nothing is loaded at all. Its text depends on
				// filter mode and on whether the page belongs to the viewer.
				findViewById(R.id.layout_userdomain_empty).setVisibility(View.VISIBLE);
				if (isFilterState) {/**筛选状态*/
					((TextView)findViewById(R.id.layout_userdomain_empty_text1)).setText(getString(R.string.no_filter_item));
				}else {
				/**判断是别人的界面还是自己的界面*/
				if (mDomainUser != null && DoveboxApp.getInstance().getUser_2() != null && mDomainUser.account_id == DoveboxApp.getInstance().getUser_2().account_id) {
					((TextView)findViewById(R.id.layout_userdomain_empty_text1)).setText(getString(R.string.empty_userspace_your_title));
				}else{
					((TextView)findViewById(R.id.layout_userdomain_empty_text1)).setText(getString(R.string.empty_userspace_title));
					((TextView)findViewById(R.id.layout_userdomain_empty_text2)).setText(getString(R.string.empty_userspace_subtitle));
				}
				}
			}else{
				/**底部拉取 timeline data为空*/
				if (mData != null && mData.size() != 0) {
					// An empty reply on a bottom load, with items already shown, swaps the footer
					// image and shows a last-page toast. An empty pull-down reply changes nothing.
					if (mData != null&&mData.size()!=0) {
						if (!mIsPullDownRefresh) {
							mFootImg.setImageResource(R.drawable.foot_empty);
							mFootImg.setOnClickListener(null);
							Toast.makeText(this, R.string.last_page, Toast.LENGTH_SHORT).show();
						}
					}
				}	
			}
		}
	}

	@Override
	public void onDropDownMenuItemSelected(DropDownMenu.Menu item) {
		// Item 0 passes follow 1 and item 1 passes follow 0 to openFollow. Item 4 sends block 1
		// when mBlocks is 0 and block 0 otherwise. The menu is dismissed after any item.
		switch (item.itemId) {
		case 0:
			openFollow(1);
			break;
		case 1:
			openFollow(0);
			break;
		case 3:
			unfollow();
			break;
		case 2:
			createUnbindFriendDialog();
			break;
		case 4:
			if (mBlocks == 0) {
				removeBlack(false);
			} else {
				removeBlack(true);
			}
			break;
		}
		mDropDownMenu.dismiss();
	}

	/**
	 * 系统账号只显示聊天按钮
	 */
	private void systemGirl() {
		// Only the chat button stays visible. The new layout params pin it to the right edge now
		// that its neighbors are gone.
		mHeadView.findViewById(R.id.user_add_friend).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_img_small_line1).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_add_attention).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_img_small_line2).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_img_small_line3).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_add_more).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.user_add_chatting).setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((TextView)mHeadView.findViewById(R.id.user_add_chatting)).setLayoutParams(params);
		mHeadView.findViewById(R.id.user_add_chatting).setOnClickListener(this);
	}

	/**
	 * 查看关注/粉丝列表
	 * */
	public void openFollow(int follow) {
		// Starts the list screen with request code 9 and passes the shown user along with the
		// follow value.
		Bundle extra = new Bundle();
		extra.putSerializable("user", mDomainUser);
		extra.putInt("follow", follow);
		extra.putInt("friend_key", 1);
		Start.start(this, Follow.class, extra, 9,
				com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}

	/**
	 * target_id is the viewer's own account and request_id is the shown account. The api 38 reply
	 * continues in mNYXApiResponseHandler.
	 */
	private void deleteFriend() {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
		params.add(new ApiParam<Long>("target_id",
				((DoveboxApp) mApp).getUser_2().account_id));
		params.add(new ApiParam<Long>("request_id", mAccountId));
		NYXClient.requestSync(this,
				38, mNYXApiResponseHandler,
				params);
	}

	/**
	 * For this one long_no, a dialog appears and no request is sent. Otherwise flag true sends
	 * block 0 and flag false sends block 1, and the api 42 reply applies the result.
	 */
	private void removeBlack(boolean flag) {
		if( mDomainUser.long_no == 800800L){
			/**特殊账号不允许拉黑*/
                DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok, getString(R.string.black_xiaojiujiu)).show();
		}else{
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
			params.add(new ApiParam<Long>("target_id",
					DoveboxApp.getInstance().getUser_2().account_id));
			params.add(new ApiParam<Long>("request_id", mAccountId));
			if (flag) {
				params.add(new ApiParam<Integer>("block", 0));
			} else {
				params.add(new ApiParam<Integer>("block", 1));
			}
			NYXClient.requestSync(this,
					42, mNYXApiResponseHandler,
					params);
		}
		
	}

	/**
	 * 取消关注
	 * */
	private void unfollow() {
		// The api 104 reply resets the buttons and the menu.
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
		params.add(new ApiParam<Long>("target_ids",
				mAccountId));
		DoveboxClient.requestSync(this, null,
				104, mApiResultHandler,
				params);
	}

	/**
	 * 好友管理 删除
	 * */
	private void onDeleteFriend(final NYXUser user) {
		// Clears the relationship on both mNyxUser and mRelationship. A follow value of 2 drops to
		// 1. Item 2 goes away and the friend button returns. The local data cleanup runs off the
		// main thread.
		NumberInfo.onNumberChanged(2, false);
		mNyxUser.relationship = mRelationship = 0;
		if (mNyxUser.follow == 2) {
			mNyxUser.follow = 1;
		}
		UserFull.onUserChangeds(mNyxUser);
		mDropDownMenu.removeItem(2);
		findViewById(R.id.user_add_friend).setVisibility(View.VISIBLE);
		findViewById(R.id.user_img_small_line1).setVisibility(View.VISIBLE);
		deletFriendThread(user);
	}

	/**
	 * The recent-chat entry's unread count is lowered before the user row is deleted. Both run on
	 * a new thread, so the database work does not block the UI.
	 */
	private void deletFriendThread(final NYXUser user) {
		new Thread() {// 删除本地好友列表的好友
			@Override
			public void run() {
				NYXUser nyxUser = RecentHelper.findRecent(user.account_id, false);
				if (nyxUser != null) {
					ChatUtils.lower(nyxUser.un_read_count);
				}
				new DoveOpenHelper(getApplicationContext()).delete(user);
			}
		}.start();
	}

	/**
	 * mBlocks has already been set from the reply. When it is 0, a user with relationship 2 goes
	 * back into the local friend list. Otherwise the local records are deleted. Either way, item 4
	 * is relabelled for the next tap.
	 */
	private void onRemoveBlack(final NYXUser user) {
		if (mBlocks == 0) {
			if (user.relationship == 2) {
				insertFriendThread(user);
			}
			mDropDownMenu.setItem(getString(R.string.black_btn_string),
					4);
			Toast.makeText(mApp, getString(R.string.text_userinfo_deleteblacklist_yes), Toast.LENGTH_SHORT).show();
		} else {
			if (user != null) {
				deletFriendThread(user);
				mDropDownMenu.setItem(
						getString(R.string.remove_black_btn_string),
						4);
				Toast.makeText(mApp, getString(R.string.text_userinfo_addblacklist_yes), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void insertFriendThread(final NYXUser user) {
		new Thread() {// 将好友加入本地好友列表
			@Override
			public void run() {
				new DoveOpenHelper(getApplicationContext()).insertUser(user,
						"dovebox_friendlist");
			}
		}.start();
	}
	/**
	 * 动弹筛选  设置微薄过滤选择的年份
	 */
	public Dialog mTimelineFilterDialog;
	/**
	 * Year and month ranges from the api 903 reply. Once non-null, they are reused by initAllData
	 * instead of being requested again.
	 */
	private List<FilterTime> times;
	private int startYear;
	private int endYear;
	private int startMonth;
	private int endMonth;
	private ToolTipRelativeLayout mToolTipFrameLayout;
	public static final String TIMELINE_FILTER_TIP = "timeline_filter_tip";

	/**
	 * Month is 1-based here. Both values must be nonzero before onLoadFilterData sends anything.
	 */
	private int selectedYear = 0, selectedMonth = 0;
	private boolean isFilterState = false;
	/**
	 * Finds the lowest and highest years. The strict comparisons keep the first entry holding each
	 * extreme. Example: years [13, 11, 14] give startYear 11 at index 1 and endYear 14 at index 2.
	 * Their getMinMonth and getMaxMonth bound the dialog.
	 */
	private void setTimelineFilterInfo() {
		if (times == null || times.size() == 0) {
			return;
		}
		int startYear = 0;
		int endYear = 0;
		int startIndex = 0;
		int endIndex = 0;
		for (int i = 0; i < times.size(); i++) {
			FilterTime item = times.get(i);
			if (i == 0) {
				startYear = item.y;
				endYear = item.y;
			} else {
				if (item.y < startYear) {
					startYear = item.y;
					startIndex = i;
				}
				if (item.y > endYear) {
					endYear = item.y;
					endIndex = i;
				}
			}
		}
		this.startYear = startYear;
		this.startMonth = times.get(startIndex).getMinMonth();
		this.endYear = endYear;
		this.endMonth = times.get(endIndex).getMaxMonth();
		initTimelineFilterText();
	}

	/**
	 * 设置微博过滤时间段内的年份文本
	 */
	private void initTimelineFilterText() {
		// A span of up to five years lists every year, so 10 to 12 gives "10  11  12". A longer
		// span shows only the ends, so 100 to 108 gives "100  101  ...  107  108". The tooltip
		// keeps appearing until showTimelineFilterDialog stores TIMELINE_FILTER_TIP as true.
		StringBuilder sb = new StringBuilder();
		if (endYear - startYear <= 5) {
			for (int i = startYear; i <= endYear; i++) {
				sb.append(i);
				if (i < endYear)
					sb.append("  ");
			}
		} else {
			sb.append(startYear).append("  ").append(startYear + 1)
					.append("  ").append("...").append("  ").append(endYear-1)
					.append("  ").append(endYear);
		}
		((TextView) findViewById(R.id.userDomaintimeFileterTextView))
				.setText(sb.toString());
		if (!ConfigWrapper.get(TIMELINE_FILTER_TIP, false))
			createTimelineFilterTooltip();
	}
	/**
	 * 创建微博过滤时间段的创建tooltip
	 */
	private void createTimelineFilterTooltip() {
		mToolTipFrameLayout.showToolTipForView(new ToolTip()
						.withText(getString(R.string.timelineFilterTip)).withColor(
								getResources().getColor(R.color.gray)),findViewById(R.id.userDomaintimeFileterTextView));
	}
	/**函数功能的说明：清除Data数组*/
	private void clearUserDomainData(){
		// Setting the list to null, not only emptying it, makes getDashboardData and onLoadData
		// treat the next reply as a fresh list.
		if (mData!=null) {
			 mData.clear();
			 mData = null;
		}
	}
	/**
	 * Page counter used only in filter mode.
	 */
	private int curPageNumber = 1;
	/**
	 * A refresh restarts at page 1, and each bottom load goes one page further: 1, then 2, then 3.
	 * The reply arrives as api 206 and, in filter mode, a refresh reply replaces mData.
	 */
	public void onLoadFilterData(boolean isRefresh){
		if (selectedYear != 0 && selectedMonth != 0&&mDomainUser!=null) {
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(8);
			if (!isRefresh) {
				++curPageNumber;
			}else {
				curPageNumber = 1;
			}
			params.add(new ApiParam<String>("limit", "18"));
			params.add(new ApiParam<Long>("target_id", mDomainUser.account_id));
			params.add(new ApiParam<Boolean>("smart_flag", true));
			params.add(new ApiParam<String>("d_t", DashboardType.getSupportedTypes()));
			params.add(new ApiParam<Integer>("year", selectedYear));
			params.add(new ApiParam<Integer>("month", selectedMonth));
			params.add(new ApiParam<Integer>("now_page", curPageNumber));
			DoveboxClient.requestSync(UserDomain.this, null,206,
					mApiResultHandler, params);
			mPullList.setRefreshing();
		}
	}
	/**
	 * Does nothing until the api 903 reply has set the years. Stored months are 1-based, so 1 is
	 * subtracted for Calendar. defaultDate is the same object as maxdate, so the dialog opens on
	 * the latest month.
	 */
	private void showTimelineFilterDialog() {
		if (startYear == 0 || endYear == 0)
			return;
		if (mTimelineFilterDialog != null)
			mTimelineFilterDialog = null;
		final Calendar mindate = Calendar.getInstance();
		mindate.set(Calendar.YEAR, startYear);
		mindate.set(Calendar.MONTH, startMonth - 1);
		final Calendar maxdate = Calendar.getInstance();
		maxdate.set(Calendar.YEAR, endYear);
		maxdate.set(Calendar.MONTH, endMonth - 1);
		final Calendar defaultDate = maxdate;
		ConfigWrapper.put(TIMELINE_FILTER_TIP, true);
		mTimelineFilterDialog = new MonthYearDateSlider(
				UserDomain.this, mMonthYearSetListener,
				defaultDate, mindate, maxdate);
		mTimelineFilterDialog.show();
	}
	/**
	 * 月份年的选择监听器
	 */
	private DateSlider.OnDateSetListener mMonthYearSetListener = new DateSlider.OnDateSetListener() {
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			/**清掉以前的数据*/
			clearUserDomainData();
			// Calendar months start at 0, so 1 is added for the 1-based month the request uses.
			selectedYear = selectedDate.get(Calendar.YEAR);
			selectedMonth = selectedDate.get(Calendar.MONTH) + 1;
			// %tY prints the four-digit year and %tB the locale's full month name.
			findViewById(R.id.userdomain_filter).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.userdomain_filter_text)).setText(String.format("%tY\u5e74 %tB", selectedDate, selectedDate));
			onLoadFilterData(true);
			isFilterState = true;
		}
	};
}
