package com.l99.dovebox.base.activity.fragment;

import android.content.Context;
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
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IMessageChangeLisetener;
import com.l99.dovebox.base.interfaces.IMyChanged;
import com.l99.dovebox.base.interfaces.INotifyListener;
import com.l99.dovebox.base.interfaces.IReLogining;
import com.l99.dovebox.base.util.L99Helper;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.friends.activity.BlacklistActivity;
import com.l99.dovebox.business.friends.activity.Follow;
import com.l99.dovebox.business.login.layout.AbsLoginOverLap;
import com.l99.dovebox.business.login.layout.LoginOverLapLeftRight;
import com.l99.dovebox.business.timeline.adapter.OperateAdapter;
import com.l99.dovebox.business.userinfo.AboutDoveboxActivity2;
import com.l99.dovebox.business.userinfo.activity.About;
import com.l99.dovebox.business.userinfo.activity.BindWeiboActivity;
import com.l99.dovebox.business.userinfo.activity.NotificationActivity;
import com.l99.dovebox.business.userinfo.activity.Setting;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.utils.Log;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;
import java.util.List;

public class MyInfo extends BaseResultFrag<Response> implements
		AdapterView.OnItemClickListener, View.OnClickListener, IMessageChangeLisetener,
		INotifyListener, IReLogining, IMyChanged {

	public View root;
	public View head_root;
	public View foot_root;
	public OperateAdapter adapter;
	public static TextView tView;

	/**
	 * Static, so the running badge total is shared by every MyInfo instance and outlives any
	 * single view.
	 */
	public static int mNotify_num = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContainer = container;
		// Inflated with no parent, so layout params on the XML root are ignored. The overlay is
		// later added to mContainer, the container passed in here.
		root = inflater.inflate(R.layout.layout_myinfo, null);

		String[] operates = getActivity().getResources().getStringArray(R.array.list_myinfo);
		// Icons pair by index with the entries of R.array.list_myinfo, so the two must keep the
		// same order. The capacity of 4 is only an initial size; the list grows to hold five.
		List<Integer> rId = new ArrayList<Integer>(4);
		rId.add(R.drawable.icon_mysend);
		rId.add(R.drawable.icon_myreply);
		rId.add(R.drawable.btn_message);
		rId.add(R.drawable.other_pic);
		rId.add(R.drawable.setting_icon);

		adapter = new OperateAdapter(getActivity(), operates, rId, 1);
		ListView listview = (ListView) root.findViewById(R.id.myinfo_oper_list);

		final UserFull user = DoveboxApp.getInstance().getUser_2();
		UserFull.addMyChangeListener(this);
		UserFull.addLoginChangeListener(this);
		Notifies.getInstance().addNotifyListener(this);

		head_root = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_myinfo, null);

		if (user != null) {
			WebLimitImageView avatar = ((WebLimitImageView) head_root
					.findViewById(R.id.avatar_info));
			avatar.loadWebImage(DoveboxAvatar.avatar50(user.photo_path));
			((TextView) head_root.findViewById(R.id.username_info))
					.setText(user.name);
			((TextView) head_root.findViewById(R.id.long_no_info)).setText(
					getString(R.string.title_userright_number, user.long_no));
		}

		head_root.findViewById(R.id.user_avatar_click)
				.setOnClickListener(this);

		foot_root = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_mulitem, null);
		((RelativeLayout) foot_root.findViewById(R.id.tan_second))
				.setOnClickListener(this);
		((RelativeLayout) foot_root.findViewById(R.id.tan_forth))
				.setOnClickListener(this);
		((RelativeLayout) foot_root.findViewById(R.id.tan_five))
				.setOnClickListener(this);

		// On older Android versions, header and footer views must be added before setAdapter, or
		// ListView throws IllegalStateException.
		listview.addHeaderView(head_root);
		listview.addFooterView(foot_root);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		Notifies.getInstance().addMessageListener(this);
		return root;
	}

	/** A new view registers again, so the old one is let go here. */
	@Override
	public void onDestroyView() {
		UserFull.removeMyChangeListener(this);
		UserFull.removeLoginChangeListener(this);
		Notifies.getInstance().RemoveNotifyIM(this);
		super.onDestroyView();
	}

	private ViewGroup mContainer;
	private AbsLoginOverLap mOverLap;

	@Override
	public void onResume() {
		super.onResume();
		managerLoginOverlap();
	}

	/**
	 * Runs on every resume, so the login overlay tracks the current login state. It appears when
	 * no user is set and is removed once one is.
	 */
	private void managerLoginOverlap() {
		if (DoveboxApp.getInstance().getUser_2() == null) {
			addLoginOverLap();
		} else {
			removeLoginOverLap();
		}
	}

	private void addLoginOverLap() {
		// The guard keeps at most one overlay in the container, even across repeated resumes.
		if (mOverLap == null) {
			mOverLap = new LoginOverLapLeftRight(getActivity());
			((LoginOverLapLeftRight) mOverLap).setFragmentTag(56);
			mContainer.addView(mOverLap);
		}
	}

	public void removeLoginOverLap() {
		if (mOverLap != null) {
			mContainer.removeView(mOverLap);
			// Cleared so that a later logout builds and adds a fresh overlay.
			mOverLap = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((Main) getActivity()).invalidateOptionsMenu();
	}

	@Override
	public void onCreateMenu(Menu menu, SherlockFragmentActivity activity) {
		if (getActivity() != null) {
			// Items left by another fragment are cleared first. The three inflates then run in
			// order, so their items appear in that order.
			menu.clear();
			activity.getSupportMenuInflater().inflate(R.menu.menu_myinfo_left,
					menu);
			activity.getSupportMenuInflater().inflate(
					R.menu.menu_myinfo_refresh, menu);
			activity.getSupportMenuInflater().inflate(
					R.menu.menu_timeshaft_right, menu);

		}
	}

	@Override
	public void onMenuSelected(int featureId, MenuItem item) {

	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks can arrive after the fragment is detached. getActivity() is then null and the
		// click is ignored.
		if (getActivity() != null) {
			// Position 0 is the header view, so position 1 is the first adapter row, and positions
			// shift if headers are added.
			switch (position) {
			case 1:
				Bundle myinfo1 = new Bundle();
				myinfo1.putInt("myinfo", 1);
				Start.start(getActivity(), AboutDoveboxActivity2.class,
						myinfo1, com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				break;
			case 2:
				Bundle myinfo2 = new Bundle();
				myinfo2.putInt("myinfo", 2);
				Start.start(getActivity(), AboutDoveboxActivity2.class,
						myinfo2, com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
				break;
			case 3:
				Start.start(getActivity(), NotificationActivity.class,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				// Opening the notification list clears the unread badge at the same time.
				Notifies.getInstance().MessageChanged(false, 0);
				break;
			case 4:
				Bundle bundle = new Bundle();
				bundle.putBoolean("panduan", false);
				Start.start(getActivity(), BindWeiboActivity.class, bundle,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				break;
			case 5:
				Start.start(getActivity(), Setting.class, 123,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (getActivity() != null) {
			switch (v.getId()) {
			case R.id.user_avatar_click:
				Log.d("avatar_click", "avatar_click");
				Bundle extras = new Bundle();
				extras.putSerializable("user", DoveboxApp.getInstance()
						.getUser_2());
				Start.start(getActivity(), UserDomain.class, extras);
				getActivity().overridePendingTransition(
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				break;

			case R.id.tan_second:
				// Opens the chat screen in feedback mode, with an account built from L99Helper
				// values as the chat partner.
				NYXUser doveboxhelper = new NYXUser();
				doveboxhelper.long_no = L99Helper.longNO;
				doveboxhelper.account_id = L99Helper.accountId;
				doveboxhelper.name = L99Helper.getName(getActivity());
				doveboxhelper.photo_path = L99Helper.photoPath;
				doveboxhelper.friend_status = 1;
				Bundle b = new Bundle();
				b.putBoolean("feedback", true);
				b.putLong("account_id", doveboxhelper.account_id);
				b.putSerializable("nyx_account", doveboxhelper);
				Start.start(getActivity(), ChattingActivity.class, b,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

				break;
			case R.id.tan_forth:
				Start.start(getActivity(), About.class,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				break;
			case R.id.tan_five:
				Start.start(getActivity(), BlacklistActivity.class,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				break;
			}
		}
	}

	public void openFollow(int follow, View v) {
		Bundle extra = new Bundle();
		extra.putSerializable("user", DoveboxApp.getInstance().getUser_2());
		extra.putInt("follow", follow);
		Start.start(getActivity(), Follow.class, extra, 9,
				com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}

	@Override
	public void onNotify(boolean cover, final int following_num,
			final int notify_num, int friendreq_num) {

		// Both branches post to tView, so the badge changes run on the UI thread after anything
		// already queued for that view.
		final TextView tView = (TextView) root.findViewById(R.id.message_icon1);
		if (notify_num != 0 && root != null
				&& root.findViewById(R.id.message_icon1) != null) {
			// With cover set, the count replaces the badge value through
			// Notifies.MessageChanged(true, n) instead of being added to it.
			if (cover) {
				tView.post(new Runnable() {
					public void run() {
						Notifies.getInstance().MessageChanged(true, notify_num);
					}
				});
			} else {
				// Without cover, counts add up: if mNotify_num is 3 and notify_num is 2, the badge
				// shows 5 and mNotify_num becomes 5.
				tView.post(new Runnable() {
					public void run() {
						tView.setVisibility(View.VISIBLE);
						tView.setText(String.valueOf(notify_num
								+ mNotify_num));
						mNotify_num += notify_num;
					}
				});

			}
		} else if (notify_num == 0 && root != null
				&& root.findViewById(R.id.message_icon1) != null) {
			// A zero count hides the badge but keeps its layout space, since INVISIBLE is used
			// rather than GONE.
			tView.post(new Runnable() {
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
	 * 重新登录
	 */
	@Override
	public void onReLogined() {
	}

	@Override
	public void onMessageChanged(boolean flag, int num) {
		tView = (TextView) root.findViewById(R.id.message_icon1);
		if (flag) {
			tView.setVisibility(View.VISIBLE);
			tView.setText(String.valueOf(num));
		} else {
			// A hide request is ignored unless the badge is showing. The running total is cleared
			// only here, so the next non-cover notify starts again from zero.
			if (tView.getVisibility() == View.VISIBLE) {
				tView.setText("0");
				tView.setVisibility(View.INVISIBLE);
				mNotify_num = 0;
			}
		}
	}

	@Override
	public void onMyChangeListener() {
		if (DoveboxApp.getInstance().getUser_2() != null) {
			WebLimitImageView avatar = ((WebLimitImageView) head_root
					.findViewById(R.id.avatar_info));
			avatar.loadWebImage(DoveboxAvatar.avatar50(DoveboxApp.getInstance()
					.getUser_2().photo_path));
			((TextView) head_root.findViewById(R.id.username_info))
					.setText(DoveboxApp.getInstance().getUser_2().name);
			// getString needs an attached fragment, so the number line is updated only while
			// attached. The avatar and name are updated either way.
			if (getActivity() != null) {
				((TextView) head_root.findViewById(R.id.long_no_info)).setText(
						getString(R.string.title_userright_number,
								DoveboxApp.getInstance().getUser_2().long_no));
			}
		}
	}

	public static class MyInfoLeftTextProvider extends ActionProvider {

		TextView tView;
		private final Context mContext;

		public MyInfoLeftTextProvider(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public View onCreateActionView() {

			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.item_menu_left_text, null);
			final TextView blankView = (TextView) view
					.findViewById(R.id.menu_right_blank_view2);
			// Pads the left action item by 66dp, converted to device pixels.
			blankView.setWidth(Utils.dip2DeviceWidthPx(mContext, 66.00f));
			((TextView) view.findViewById(R.id.btn_actionbar_left_text))
					.setText("我");

			return view;
		}

		/**
		 * Returning true consumes the tap, so the item does nothing when pressed.
		 */
		@Override
		public boolean onPerformDefaultAction() {
			return true;
		}

	}

	public static class RefreshProvider extends ActionProvider {

		private final Context mContext;

		public RefreshProvider(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public View onCreateActionView() {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.item_refresh_actionbar, null);
			// The refresh icon is hidden but still takes up space, so the action bar layout keeps
			// its width.
			view.findViewById(R.id.refresh_icon).setVisibility(View.INVISIBLE);
			return view;
		}

		@Override
		public boolean onPerformDefaultAction() {
			return true;
		}
	}
}
