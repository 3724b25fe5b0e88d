/*
 * Renders one timeline entry for a Dashboard post and handles the actions on it. After inflation,
 * initResource caches the child views and sets click listeners. bindData then stores the Dashboard
 * and the TimeLineAdapter, and initView hides every optional panel before showing the ones the
 * data needs: reblog layers, title, content, photos, pin state, reply count and upload state.
 * Clicks open the user page or the post detail, open an OperateDoveActionFrag to reblog or reply,
 * or send a pin request. The item also listens for publish results, note changes, deletions and
 * edits, and updates the shared mData and the adapter's list in place.
 */
package com.l99.dovebox.business.timeline.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.LeftRightSlidingAct;
import com.l99.dovebox.Main;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.dashboard.adapter.DashboardImageView;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.INoteChangeListener;
import com.l99.dovebox.business.post.activity.OperateDoveActionFrag;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.dovebox.common.httpclient.uploader.Uploader;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.MediaFile;
import com.l99.support.Start;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements five listener interfaces so the uploader and the bound Dashboard can call back into
 * this item once it has registered itself.
 */
public class TimeLineItem extends LinearLayout implements
		View.OnClickListener, Uploader.IPublishResultListener, INoteChangeListener,
		Dashboard.IDeleteDashboardListener,
		Dashboard.IDashboardChangeListener{
	private WebLimitImageView mHeadPhoto;
	private TextView mNameTv;
	private TextView mSecondNameTv;
	private TextView mTime;
	/**
	 * Holds the post's own photos, which loadPhotos clears and refills on every bind.
	 */
	private MPTimeLineLayout mDovImgLayout;
	private RelativeLayout mRedovLayout;
	private RelativeLayout mSecondRedovLayout;
	private TextView mRedoveContent;
	private TextView mSecondRedoveContent;
	private DashboardImageView mRedovePhoto;
	private DashboardImageView mSecondRedovePhoto;
	private ImageView mRedoveGif;
	private ImageView mSecondRedoveGif;
	private View mEmptyView;
	/**
	 * The Dashboard currently bound. Click handlers and callbacks read and mutate it directly, so
	 * changes to its counts and flags are seen by whoever else holds the same object.
	 */
	private Dashboard mData;
	private TextView mDoveTitle;
	private TextView mDoveContent;
	private TextView mRepleyNumber;
	private ImageView mDoveQuote;
	private TextView mDovePublisher;
	/**
	 * Adapter whose backing list changeDashboard and deleteDashboard edit in place before asking
	 * it to refresh.
	 */
	private TimeLineAdapter mAdapter;
	private LinearLayout mSource;
	/**
	 * Cut-off length used by trimName. A name longer than this keeps only NAME_MAX_LEN - 1
	 * characters.
	 */
	public static int NAME_MAX_LEN = 7;

	public TimeLineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeLineItem(Context context) {
		this(context, null);
	}

	/**
	 * Must run before bindData, since every view field stays null until here. The layout must
	 * already contain all of these ids.
	 */
	public void initResource() {
		mHeadPhoto = (WebLimitImageView) findViewById(R.id.avatar);
		mNameTv = (TextView) findViewById(R.id.name);
		mTime = (TextView) findViewById(R.id.time);
		mRedovLayout = (RelativeLayout) findViewById(R.id.redove_root);
		mRedoveContent = (TextView) findViewById(R.id.redove_content);
		mRedovePhoto = (DashboardImageView) findViewById(R.id.redove_photo);
		mRedoveGif = (ImageView) findViewById(R.id.redove_gif);
		mEmptyView = findViewById(R.id.empty_view);
		mSecondRedovLayout = (RelativeLayout) findViewById(R.id.second_redove);
		mSecondRedoveContent = (TextView) findViewById(R.id.second_redove_content);
		mSecondNameTv = (TextView) findViewById(R.id.secondRedoveName);
		mSecondRedovePhoto = (DashboardImageView) findViewById(R.id.second_redove_photo);
		mSecondRedoveGif = (ImageView) findViewById(R.id.second_redove_gif);
		mDoveQuote = (ImageView) findViewById(R.id.dove_quote);
		mDoveTitle = (TextView) findViewById(R.id.dove_title);
		mDovePublisher = (TextView) findViewById(R.id.dove_source_publisher);
		mDoveContent = (TextView) findViewById(R.id.dove_content);
		mDovImgLayout = (MPTimeLineLayout) findViewById(R.id.dove_photo_root);
		mRepleyNumber = (TextView) findViewById(R.id.number_reply);
		mSource = (LinearLayout) findViewById(R.id.source);
		mHeadPhoto.setOnClickListener(this);
		findViewById(R.id.timeline_right_item).setOnClickListener(this);
		findViewById(R.id.timeline_action_redove).setOnClickListener(this);
		findViewById(R.id.timeline_action_reply).setOnClickListener(this);
		findViewById(R.id.timeline_action_pin).setOnClickListener(this);
		findViewById(R.id.reSendBtn).setOnClickListener(this);
		findViewById(R.id.delBtn).setOnClickListener(this);
	}

	/**
	 * A null Dashboard is ignored, so the item keeps showing and acting on whatever was bound
	 * before.
	 */
	public void bindData(Dashboard data, TimeLineAdapter adapter) {
		if (data != null) {
			this.mData = data;
			this.mAdapter = adapter;
			initView(data);
		}
	}

	/**
	 * Colours the characters from start up to end in the given colour and replaces the TextView's
	 * text. start and end must lie within str, or setSpan throws.
	 */
	private void changeTextStyle(String str, int start, int end, int color,
			TextView tv) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(style);
	}

	/**
	 * Null becomes an empty string. With NAME_MAX_LEN of 7, a 10-character name is cut to its
	 * first 6 characters, while a 7-character name is kept whole.
	 */
	private String trimName(String name) {
		if (name == null) {
			name = "";
		} else if (name.length() > NAME_MAX_LEN) {
			name = name.substring(0, NAME_MAX_LEN - 1);
		}
		return name;
	}

	private void initView(Dashboard data) {
		// Resets every optional panel to GONE first, so an item bound a second time does not keep
		// panels shown for earlier data.
		initViewGone(data);
		// Only items with a nonzero local id register for publish results, which then arrive in
		// onPublishResultSuccess or onPublishResultFailed.
		if (mData.local_dashboard_id != 0) {
			mData.addPublishListener(this, mData.local_dashboard_id);
		}
		setDefaultHead();
		// Plain account name by default. In the reblog branch it is replaced by a formatted label
		// built from both trimmed names.
		String name = data.account.name;
		if (data.rebolg_flag) {
			mRedovLayout.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(data.dashboard_image)) {
				mRedovePhoto.setVisibility(View.VISIBLE);
			}
			mDoveQuote.setVisibility(View.VISIBLE);
			mDovePublisher.setVisibility(View.VISIBLE);
			String firstName = trimName(data.account.name);
			String secondName = trimName(data.parent_account.name);
			String source_name = data.source_account.name;
			// A null source name throws at the length call after the publisher text is already
			// set, so only the colouring is skipped.
			try {
				name = this.getContext().getString(
						R.string.label_comment_reblog, firstName, secondName);
				String source = this.getContext().getString(
						R.string.label_source_publiser, source_name);
				mDovePublisher.setText(source);
				// The colour span starts at an offset equal to the raw source name's length and
				// runs to the end of the formatted text.
				int start = source_name.length();
				changeTextStyle(source, start, source.length(), 0xff909090,
						mDovePublisher);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			setRedoveContent(data);
			setRedovePhoto(data);
			// A third layer appears only when the reblog level is at least 3. It shows the parent
			// account's label, content and image.
			if (data.rebolg_level >= 3) {
				String second = data.parent_account.name;
				mSecondRedovLayout.setVisibility(View.VISIBLE);
				mSecondNameTv.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(data.reblog_image)) {
					mSecondRedovePhoto.setVisibility(View.VISIBLE);
				}
				// If formatting throws, second keeps the raw parent account name, and the span
				// below still starts at that name's length.
				try {
					second = this
							.getContext()
							.getString(R.string.label_comment_second_reblog,
									data.parent_account.name);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				mSecondNameTv.setText(second);
				int start = data.parent_account.name.length();
				changeTextStyle(second, start, second.length(), 0xff909090,
						mSecondNameTv);
				setSecondRedoveContent(data);
				setSecondRedovePhoto(data);
			}
		}
		// Any reblog deeper than one level gets the frame background. Otherwise it is cleared,
		// because this view may carry the frame from an earlier bind.
		if (data.rebolg_level > 1) {
			Drawable d = getContext().getResources().getDrawable(
					R.drawable.frame);
			mSource.setBackgroundDrawable(d);
		} else {
			mSource.setBackgroundDrawable(null);
		}
		// Replaces the default avatar set just above with the 50-pixel version of the account
		// photo.
		mHeadPhoto.loadWebImage(DoveboxAvatar.avatar50(data.account.photo_path));
		mNameTv.setText(name);
		if (data.rebolg_flag) {
			// the label shows the trimmed account name, so the span starts after it
			int start = trimName(data.account.name).length();
			// For example, a trimmed name of length 5 colours indices 5 through 8 of the label.
			changeTextStyle(name, start, start + 4, 0xff909090, mNameTv);
		}
		// A zero dashboard_id means the server has not assigned an id. The time slot then shows
		// either the uploading text or the send-failed text, depending on isUploading.
		if (mData.dashboard_id != 0) {
			if (!TextUtils.isEmpty(data.dashboard_time)) {
				mTime.setText(Utils.formatToDoveBoxDate(getContext(),
						data.dashboard_time));
			}
		} else {
			if (mData.isUploading) {
				mTime.setText(this.getContext().getString(R.string.uploadering));
			} else {
				mTime.setText(this.getContext().getString(
						R.string.timeshaft_send_failed));
			}
		}
		// The argument means "hide", so the send-failed row is visible only when isSendFailed is
		// true.
		showSendFailedActionItem(!mData.isSendFailed);
		if (!TextUtils.isEmpty(data.dashboard_title)) {
			mDoveTitle.setVisibility(View.VISIBLE);
			mDoveTitle.setText(DashboardPattern.clear(data.dashboard_title));
		}
		if (!TextUtils.isEmpty(data.source_content)) {
			mDoveContent.setVisibility(View.VISIBLE);
			mDoveContent.setText(DashboardPattern.clear(data.source_content));
		}
		loadPhotos(data);
		TextView pinItem = (TextView) this
				.findViewById(R.id.timeline_action_pin_text);
		// Chooses the pinned or unpinned icon from like_flag. onNoteChaged later updates it when a
		// pin succeeds locally.
		if (mData.like_flag) {
			pinItem.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_action_pined, 0, 0, 0);
		} else {
			pinItem.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_action_pin, 0, 0, 0);
		}
		setReplyNumber(data.notes_num);
	}

	private void setDefaultHead() {
		mHeadPhoto.setVisibility(View.VISIBLE);
		mHeadPhoto.setImageResource(R.drawable.default_avatar_26);
	}

	/**
	 * The data argument is not read. The same fixed set of views is hidden on every call.
	 */
	private void initViewGone(Dashboard data) {
		mRedovLayout.setVisibility(View.GONE);
		mRedovePhoto.setVisibility(View.GONE);
		mRedoveGif.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mDoveTitle.setVisibility(View.GONE);
		mDoveContent.setVisibility(View.GONE);
		mRedoveContent.setVisibility(View.GONE);
		mSecondRedovLayout.setVisibility(View.GONE);
		mSecondRedovePhoto.setVisibility(View.GONE);
		mSecondRedoveGif.setVisibility(View.GONE);
		mSecondRedoveContent.setVisibility(View.GONE);
		mSecondNameTv.setVisibility(View.GONE);
		mDoveQuote.setVisibility(View.GONE);
		mDovePublisher.setVisibility(View.GONE);
	}

	private void setRedoveContent(Dashboard data) {
		if (!TextUtils.isEmpty(data.dashboard_content)) {
			mRedoveContent.setVisibility(View.VISIBLE);
			mRedoveContent.setText(DashboardPattern
					.clear(data.dashboard_content));
		}
	}

	/**
	 * GIFs load from their raw URL and show the GIF badge. Other images go through
	 * PhotoAppend.getTimeLinePhotoUrl(url, 0, 0) first. A placeholder thumbnail is shown until the
	 * load completes.
	 */
	private void setRedovePhoto(Dashboard data) {
		if (!TextUtils.isEmpty(data.dashboard_image)) {
			mRedovePhoto.setImageResource(R.drawable.default_image_thumbnail);
			mRedovePhoto.setVisibility(View.VISIBLE);
			String imgUrl = data.dashboard_image;
			if (MediaFile.isGifFileType(data.dashboard_image)) {
				mRedoveGif.setVisibility(View.VISIBLE);
			} else {
				imgUrl = PhotoAppend.getTimeLinePhotoUrl(imgUrl, 0, 0);
			}
			mRedovePhoto.loadDashboardImage(imgUrl, false);
		}
	}

	private void setSecondRedoveContent(Dashboard data) {
		if (!TextUtils.isEmpty(data.reblog_content)) {
			mSecondRedoveContent.setVisibility(View.VISIBLE);
			mSecondRedoveContent.setText(DashboardPattern
					.clear(data.reblog_content));
		}
	}

	/**
	 * Same flow as setRedovePhoto, but for the second layer's reblog_image and its own GIF badge.
	 */
	private void setSecondRedovePhoto(Dashboard data) {
		if (!TextUtils.isEmpty(data.reblog_image)) {
			mSecondRedovePhoto
					.setImageResource(R.drawable.default_image_thumbnail);
			mSecondRedovePhoto.setVisibility(View.VISIBLE);
			String imgUrl = data.reblog_image;
			if (MediaFile.isGifFileType(data.reblog_image)) {
				mSecondRedoveGif.setVisibility(View.VISIBLE);
			} else {
				imgUrl = PhotoAppend.getTimeLinePhotoUrl(imgUrl, 0, 0);
			}
			mSecondRedovePhoto.loadDashboardImage(imgUrl, false);
		}
	}

	/**
	 * Clears old child views before adding this dashboard's photos, so views from a previous bind
	 * are not kept.
	 */
	private void loadPhotos(Dashboard data) {
		mDovImgLayout.removeAllViews();
		mDovImgLayout.addDashboard(data);
	}

	/**
	 * Each branch casts the Context to Activity, FragmentActivity or Main, so the item must be
	 * hosted by such an activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar: {
			NYXUser user = mData.account;
			Bundle b = new Bundle();
			b.putSerializable("user", user);
			Start.start((Activity) getContext(), UserDomain.class, b, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			break;
		}
		case R.id.timeline_right_item:
			// Without a server id the detail page cannot be opened, so the user only gets the
			// data_uploading toast.
			if (mData.dashboard_id == 0) {
				Toast.makeText(getContext(), getContext().getString(R.string.data_uploading), Toast.LENGTH_SHORT).show();
				break;
			}
			// Registers for delete and edit callbacks before leaving for the detail page. The
			// helpers do this only when the logged-in user owns the post.
			addDeleteListeren();
			addDashboardChangeListeren();
			// Only dashboard types 10, 20 and 21 open DashboardContent. Any other type shows the
			// other_notify toast, where a duration of 0 is Toast.LENGTH_SHORT.
			if (mData.dashboard_type == 10 || mData.dashboard_type == 20
					|| mData.dashboard_type == 21) {
				Bundle b = new Bundle();
				b.putLong("dashboard_id", mData.dashboard_id);
				b.putInt("dashboard_type", 0);
				b.putLong("dashboard_data", 0);
				TimeShaft.addNoteItem(this);
				// Detaches the current tab's fragment right before the detail activity starts.
				detachFragment();
				Start.start((Activity) getContext(), DashboardContent.class, b, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			} else {
				Toast.makeText(getContext(), R.string.other_notify, 0).show();
			}
			break;
		case R.id.reSendBtn:
			// Shows the uploading text at once, then asks the timeline tab's fragment, cast to
			// TimeShaft, to resend by local id.
			mTime.setText(this.getContext().getString(R.string.uploadering));
			((TimeShaft) Main.mTabs.get("timeline").fragment)
					.sendSendedDump(mData.local_dashboard_id);
			break;
		case R.id.delBtn:
			// Hides the send-failed row, then removes this item's own dashboard from the adapter
			// list through the same path used for delete callbacks.
			showSendFailedActionItem(true);
			deleteDashboard(mData);
			break;
		case R.id.timeline_action_redove:
			// Reblog, reply and pin all need a logged-in user from getUser_2(). Without one, each
			// shows its own toast instead.
			if (DoveboxApp.getInstance().getUser_2() != null) {
				TimeShaft.addNoteItem(this);
				redove();
			} else {
				Toast.makeText(getContext(), this.getContext().getString(R.string.media_toast_reply),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.timeline_action_reply:
			if (DoveboxApp.getInstance().getUser_2() != null) {
				TimeShaft.addNoteItem(this);
				reply();
			} else {
				Toast.makeText(getContext(), this.getContext().getString(R.string.media_toast),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.timeline_action_pin:
			if (DoveboxApp.getInstance().getUser_2() != null) {
				pin();
			} else {
				Toast.makeText(getContext(), this.getContext().getString(R.string.media_toast_pin),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Opens OperateDoveActionFrag in reblog mode, passing operate_dove_type 10 and the whole
	 * Dashboard as a Serializable.
	 */
	private void redove() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("dashboard", mData);
		bundle.putInt("operate_dove_type", 10);
		Fragment f = new OperateDoveActionFrag();
		f.setArguments(bundle);
		FragmentManager fragmentManager = ((FragmentActivity) getContext())
				.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(
				0, 0,
				com.l99.R.anim.slide_in_from_bottom,
				com.l99.R.anim.hold);

		ViewGroup wEntrance = (ViewGroup) ((Activity) getContext()).getWindow()
				.getDecorView();
		// A first decor child with id -1 (View.NO_ID) has no usable container, so the fragment
		// replaces android.R.id.content instead. Otherwise it is added on top of that child's id.
		int id = wEntrance.getChildAt(0).getId();
		if (id == -1) {
			id = android.R.id.content;
			ft.replace(id, f);
		} else {
			ft.add(id, f);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Added to the back stack so Back pops it. executePendingTransactions runs the commit
		// immediately instead of on a later loop pass.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		((FragmentActivity) getContext()).getSupportFragmentManager()
				.executePendingTransactions();
	}

	/**
	 * When comment_flag is set, replies are refused with a toast. Otherwise it opens the same
	 * fragment as redove, with operate_dove_type 0.
	 */
	private void reply() {
		if (mData.comment_flag) {
			Toast.makeText(getContext(),
					this.getContext().getString(R.string.comment_flag_string),
					Toast.LENGTH_SHORT).show();
		} else {
			Bundle b = new Bundle();
			b.putSerializable("dashboard", mData);
			b.putInt("operate_dove_type", 0);
			Fragment f = new OperateDoveActionFrag();
			f.setArguments(b);
			FragmentManager fragmentManager = ((FragmentActivity) getContext())
					.getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(
					0, 0,
					com.l99.R.anim.slide_in_from_bottom,
					com.l99.R.anim.hold);
			ViewGroup wEntrance = (ViewGroup) ((Activity) getContext())
					.getWindow().getDecorView();
			int id = wEntrance.getChildAt(0).getId();
			if (id == -1) {
				id = android.R.id.content;
				ft.replace(id, f);
			} else {
				ft.add(id, f);
			}
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			((FragmentActivity) getContext()).getSupportFragmentManager()
					.executePendingTransactions();
		}
	}

	/**
	 * Does nothing once like_flag is set. Otherwise it updates the UI optimistically through
	 * onNoteChaged(true, true), which also raises notes_num by one, and then calls API 506 with
	 * the dashboard_id.
	 */
	private void pin() {
		if (!mData.like_flag) {
			onNoteChaged(true, true);
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
			params.add(new ApiParam<Long>("dashboard_id", mData.dashboard_id));
			DoveboxClient.requestSync((Activity) getContext(), null,
					506,
					new ApiResponseHandler<Response>() {

						@Override
						public void onResult(int api, byte status,
								Response obj) {
							switch (api) {
							case 506: {
								switch (status) {
								// Statuses -1 and 0 are both handled as failure. Every other
								// status keeps the optimistic state.
								case -1:
								case 0: {
									// the pin request failed, undo the optimistic update
									onNoteChaged(false, false);
									break;
								}
								default:
									break;
								}
								break;
							}
							default:
								break;
							}
						}
					}, params, false);
		}

	}

	/**
	 * Only acts when the Context is Main and the last tab has a fragment. It stores the current
	 * tab index through ConfigWrapper and commits that, then detaches the fragment, executing the
	 * detach at once.
	 */
	private void detachFragment() {
		if (this.getContext() instanceof Main) {
			Main main = (Main) this.getContext();
			LeftRightSlidingAct.TabManager.TabInfo mLastTab = main.mTabManager.mLastTab;
			if (mLastTab != null && mLastTab.fragment != null) {
				ConfigWrapper.put("tab", main.mTabHost.getCurrentTab());
				ConfigWrapper.commit();
				FragmentTransaction ft = main.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(mLastTab.fragment);
				ft.commitAllowingStateLoss();
				main.getSupportFragmentManager().executePendingTransactions();
			}
		}
	}
	/**
	 * Registers for edit callbacks only when the logged-in user's long_no matches the post
	 * author's.
	 */
	private void addDashboardChangeListeren(){
		if (DoveboxApp.getInstance().getUser_2() != null
				&& mData.account.long_no == DoveboxApp.getInstance()
						.getUser_2().long_no) {
			mData.addOnDashboardChangeListeren(this,mData);
		}
	}
	/**
	 * Replaces the adapter entry with the same dashboard_id by the edited copy at the same index.
	 * If nothing matches, position ends equal to the list size, so the copy is appended. For
	 * example, a match at index 1 of 3 removes index 1 and inserts at 1.
	 */
	@Override
	public void changeDashboard(Dashboard dashboardChange) {
		if ((mAdapter == null) || (mAdapter.getData().isEmpty()))
			return;
		int position = 0;
		for (ListIterator<Dashboard> iterator = mAdapter.getData().listIterator(); iterator
				.hasNext();) {
			Dashboard dashboard = iterator.next();
			if (dashboard.dashboard_id == dashboardChange.dashboard_id) {
				iterator.remove();
				break;
			}
			position++;
		}
		mAdapter.getData().add(position,dashboardChange);
		mAdapter.updateData(mAdapter.getData());
	}
	/**
	 * Same ownership check as addDashboardChangeListeren, but registers for delete callbacks.
	 */
	private void addDeleteListeren() {
		if (DoveboxApp.getInstance().getUser_2() != null
				&& mData.account.long_no == DoveboxApp.getInstance()
						.getUser_2().long_no) {
			mData.addOnDeleteDashboard(this, mData);
		}
	}

	/**
	 * Matches on either a nonzero server id or a nonzero local id, so unsent local posts can be
	 * removed too. Only the first match is removed, its local id is zeroed, and the adapter
	 * refreshes only when something was removed.
	 */
	@Override
	public void deleteDashboard(Dashboard dashboardDelete) {
		if ((mAdapter == null) || (mAdapter.getData() == null)
				|| mAdapter.getData().isEmpty())
			return;
		boolean isEaaValuate = false;
		for (ListIterator<Dashboard> iterator = mAdapter.getData()
				.listIterator(); iterator.hasNext();) {
			Dashboard dashboard = iterator.next();
			if ((dashboard.dashboard_id != 0 && dashboard.dashboard_id == dashboardDelete.dashboard_id)
					|| (dashboard.local_dashboard_id != 0 && dashboard.local_dashboard_id == dashboardDelete.local_dashboard_id)) {
				iterator.remove();
				dashboard.local_dashboard_id = 0;
				isEaaValuate = true;
				break;
			}
		}
		if (isEaaValuate) {
			mAdapter.updateData(mAdapter.getData());
		}
	}

	/** Publish Listener **/
	@Override
	public void onPublishResultSuccess(long local_dashboard_id,
			long dashboard_id) {
		((Main) this.getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Nothing changes unless dashboard_time is set. When it is, the real time replaces
				// the status text, the adapter refreshes, and the failed row and flag are cleared.
				if (!TextUtils.isEmpty(mData.dashboard_time)) {
					mTime.setText(Utils.formatToDoveBoxDate(getContext(),
							mData.dashboard_time));
					mAdapter.notifyDataSetChanged();
					showSendFailedActionItem(true);
					mData.isSendFailed = false;
				}
			}
		});
	}

	/**
	 * The toast uses the application context. The view and flag updates are posted to the UI
	 * thread through Main.
	 */
	@Override
	public void onPublishResultFailed(long local_dashboard_id) {
		Toast.makeText(
				getContext().getApplicationContext(),
				this.getContext().getString(R.string.toast_publish_failed),
				Toast.LENGTH_SHORT).show();
		((Main) this.getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTime.setText(TimeLineItem.this.getContext().getString(
						R.string.timeshaft_send_failed));
				showSendFailedActionItem(false);
				mData.isSendFailed = true;
			}
		});
	}

	/**
	 * isHide true sets the send-failed row to GONE, and false sets it to VISIBLE.
	 */
	private void showSendFailedActionItem(boolean isHide) {
		findViewById(R.id.sendFailedItem).setVisibility(
				isHide ? View.GONE : View.VISIBLE);
	}

	// 更新评论数目和置顶状态
	@Override
	public void onNoteChaged(boolean isPin, final boolean add) {
		// The count change is posted to the reply view's queue, so it runs later on the UI thread,
		// while like_flag below changes at once. add true raises notes_num by one and false lowers
		// it by one.
		mRepleyNumber.post(new Runnable() {
			@Override
			public void run() {
				if (add) {
					mData.notes_num = mData.notes_num + 1;
				} else {
					mData.notes_num = mData.notes_num - 1;
				}
				setReplyNumber(mData.notes_num);
			}
		});
		// Only isPin with add marks the post as pinned and swaps the icon. Only the opposite pair,
		// used by the failed pin path, clears like_flag, and it leaves the icon as is.
		if (isPin && add) {
			mData.like_flag = true;
			TextView pinItem = (TextView) this
					.findViewById(R.id.timeline_action_pin_text);
			pinItem.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_action_pined, 0, 0, 0);
		}
		if (!isPin && !add) {
			mData.like_flag = false;
		}
	}

	/**
	 * Builds the number, a space and the localized reply label, so 3 gives "3 " followed by
	 * title_singledove_reply2, and always makes the view visible.
	 */
	private void setReplyNumber(int num) {
		StringBuilder replyNum = new StringBuilder();
		replyNum.append(String.valueOf(num))
				.append(" ")
				.append(this.getContext().getString(
						R.string.title_singledove_reply2));
		mRepleyNumber.setVisibility(View.VISIBLE);
		mRepleyNumber.setText(replyNum.toString());
	}
}
