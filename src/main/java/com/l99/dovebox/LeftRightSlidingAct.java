package com.l99.dovebox;

import java.util.HashMap;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.base.activity.fragment.BaseFrag;
import com.l99.dovebox.base.activity.fragment.FriendFragment;
import com.l99.dovebox.base.activity.fragment.MyInfo;
import com.l99.dovebox.base.util.FloatService;
import com.l99.dovebox.business.chat.activity.fragment.RecentContactsFragment;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.media.activity.fragment.Media;
import com.l99.dovebox.business.post.activity.fragment.PublishFrag;
import com.l99.dovebox.business.register.fragment.RegisterFatherActivity;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.business.userinfo.activity.fragment.MyPin2;
import com.l99.dovebox.common.contant.RequestCode;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.support.Start;

/**
 * Main's shell: five tabs (request codes 50 to 54: timeline, media, publish, my pins, chat), MyInfo
 * in the left sliding menu (56) and FriendFragment in the right one (57). The publish tab puts
 * PublishFrag on the back stack over the tab shown, and the action bar menu comes from the
 * fragment shown. The floating chat button (FloatService) starts with the shell.
 */
public abstract class LeftRightSlidingAct extends BaseFragmentActivity<DoveboxApp, Response> {

	private static final String[] TAB_TAGS = { "timeline", "media", "publish", "mypin", "chat" };
	private static final Class<?>[] TAB_CLASSES = { TimeShaft.class, Media.class, null, MyPin2.class,
			RecentContactsFragment.class };
	private static final int TAB_PUBLISH = RequestCode.TAB_PUBLISH - RequestCode.TAB_TIMELINE;

	public static HashMap<String, TabManager.TabInfo> mTabs = new HashMap<String, TabManager.TabInfo>();
	/** 时间轴上的新动态数 */
	public static int mTime_num;
	public static boolean mIsFromPublish;

	public TabHost mTabHost;
	public TabManager mTabManager;
	public FriendFragment mFriendFrag;
	private MyInfo mMyInfoFrag;
	private SlidingMenu mSlidingMenu;
	private LinearLayout mTabBar;

	private ServiceConnection mFloatConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mApp.setFloatService(((FloatService.LocalBinder) service).getService());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mApp.setFloatService(null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setContent(getLayoutInflater().inflate(R.layout.layout_sliding_main, null));
		mSlidingMenu.setMenu(newMenuFrame(R.id.menu_frame));
		mSlidingMenu.setSecondaryMenu(newMenuFrame(R.id.secondary_menu_frame));
		// 菜单开关时换成菜单里的fragment的action bar菜单
		mSlidingMenu.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				invalidateOptionsMenu();
			}
		});
		setContentView(mSlidingMenu);

		mMyInfoFrag = new MyInfo();
		mFriendFrag = new FriendFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMyInfoFrag)
				.replace(R.id.secondary_menu_frame, mFriendFrag).commit();

		mTabs.clear();
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
		String[] labels = getResources().getStringArray(R.array.main_tabs);
		for (int i = 0; i < TAB_TAGS.length; i++) {
			mTabManager.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(labels[i]), TAB_CLASSES[i]);
		}
		// 第一个tab：TabHost在加第一个tab时已经切过去的话，这里什么也不做
		mTabManager.onTabChanged(mTabHost.getCurrentTabTag());
		// 底部的tab按钮：再点一次时间轴就刷新，发布打开发布页
		mTabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
		for (int i = 0; i < labels.length; i++) {
			final int idx = i;
			TextView tab = new TextView(this);
			tab.setText(labels[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (idx == 0 && mTabHost.getCurrentTab() == 0) {
						((TimeShaft) mTabs.get("timeline").fragment).onRefreshTab();
					} else {
						setCurrentTabAndDrawable(idx);
					}
				}
			});
			mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		mTabBar.getChildAt(0).setSelected(true);

		Intent floatIntent = new Intent(this, FloatService.class);
		startService(floatIntent);
		bindService(floatIntent, mFloatConn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(mFloatConn);
		super.onDestroy();
	}

	private FrameLayout newMenuFrame(int id) {
		FrameLayout frame = new FrameLayout(this);
		frame.setId(id);
		frame.setBackgroundColor(0xFFFFFFFF);
		return frame;
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * Takes a request code from 50 (timeline) to 54 (chat).
	 */
	public void setCurrentTab(int requestCode) {
		setCurrentTabAndDrawable(requestCode - RequestCode.TAB_TIMELINE);
	}

	public void setCurrentTabAndDrawable(int idx) {
		if (idx == TAB_PUBLISH) {
			showPublish();
		} else {
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			mTabHost.setCurrentTab(idx);
			for (int i = 0; i < mTabBar.getChildCount(); i++) {
				mTabBar.getChildAt(i).setSelected(i == idx);
			}
		}
	}

	/**
	 * 发布页压在当前tab上面，返回键回到tab
	 */
	private void showPublish() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mTabManager.mLastTab != null && mTabManager.mLastTab.fragment != null) {
			ft.hide(mTabManager.mLastTab.fragment);
		}
		ft.add(R.id.realtabcontent, new PublishFrag());
		ft.addToBackStack(null);
		ft.commit();
	}

	public void loginAct(int requestCode) {
		Start.start(this, Login.class, requestCode, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.hold);
	}

	public void registerAct(int requestCode) {
		Bundle extras = new Bundle();
		extras.putInt("key_registerfather", 0);
		Start.start(this, RegisterFatherActivity.class, extras, requestCode, com.l99.R.anim.slide_in_from_right,
				com.l99.R.anim.slide_out_to_left);
	}

	/**
	 * The action bar shows the menu of the open sliding menu's fragment, else the tab's; a fragment
	 * that shows no view (the timeline for a guest) has none.
	 */
	private BaseFrag getMenuFragment() {
		if (mSlidingMenu.isDrawerOpen(Gravity.LEFT)) {
			return mMyInfoFrag;
		}
		if (mSlidingMenu.isDrawerOpen(Gravity.RIGHT)) {
			return mFriendFrag;
		}
		return mTabManager.mLastTab != null ? (BaseFrag) mTabManager.mLastTab.fragment : null;
	}

	public void sendCreateMenu(Menu menu) {
		BaseFrag frag = getMenuFragment();
		if (frag != null && frag.getView() != null) {
			frag.onCreateMenu(menu, this);
		}
	}

	public void sendMenuSelected(int featureId, MenuItem item) {
		BaseFrag frag = getMenuFragment();
		if (frag != null) {
			frag.onMenuSelected(featureId, item);
		}
	}

	/**
	 * Shows one fragment per tab in the container: the tab left is detached, the new one attached
	 * (created on its first visit).
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
		private final FragmentActivity mActivity;
		private final TabHost mTabHost;
		private final int mContainerId;
		public TabInfo mLastTab;

		public static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			public Fragment fragment;

			TabInfo(String tag, Class<?> clss) {
				this.tag = tag;
				this.clss = clss;
			}
		}

		TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
			mActivity = activity;
			mTabHost = tabHost;
			mContainerId = containerId;
			mTabHost.setOnTabChangedListener(this);
		}

		void addTab(TabHost.TabSpec tabSpec, Class<?> clss) {
			tabSpec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(mActivity);
				}
			});
			TabInfo info = new TabInfo(tabSpec.getTag(), clss);
			info.fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tabSpec.getTag());
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}
			mTabs.put(tabSpec.getTag(), info);
			mTabHost.addTab(tabSpec);
		}

		@Override
		public void onTabChanged(String tabId) {
			TabInfo newTab = mTabs.get(tabId);
			if (mLastTab == newTab) {
				return;
			}
			FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
			if (mLastTab != null && mLastTab.fragment != null) {
				ft.detach(mLastTab.fragment);
			}
			if (newTab.fragment == null) {
				newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName());
				ft.add(mContainerId, newTab.fragment, newTab.tag);
			} else {
				ft.attach(newTab.fragment);
			}
			mLastTab = newTab;
			ft.commitAllowingStateLoss();
			mActivity.supportInvalidateOptionsMenu();
		}
	}
}
