/*
 * Shows one dashboard post inside a DashboardContent activity, with an author header, a content
 * header view and a paged comment list below it. The post identifiers come from the fragment
 * arguments or from a new intent. initData builds the list once and then either requests the post
 * with API 202 or redraws from the cached fields. One shared handler from getApiResultHandler
 * routes the results: 202 loads the post and then starts the author lookup (NYX API 79) and the
 * first comment page (API 508), 505 handles deletion, 506 handles pinning and 508 handles comment
 * pages. Tapping a comment opens an OperateDialog3 whose slots call back into onTop, onBottom,
 * onLeft and related methods, which all act on itemComment.
 */
package com.l99.dovebox.base.business.dashboard.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.fragment.BaseFragment;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.dashboard.adapter.CommentAdapter2;
import com.l99.dovebox.base.business.dashboard.adapter.DashboardItem;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IOperateDialogListener;
import com.l99.dovebox.business.post.activity.OperateDoveActionFrag;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dao.Village;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.dialog.OperateDialog3;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;
import com.l99.support.Start;
import com.l99.widget.WebLimitImageView;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The class acts as its own click, item-click and dialog listener, so every action on the page
 * runs through methods of this one instance and shares its fields.
 */
public class DashboardcontentFragment2 
		extends BaseFragment<DashboardContent , DoveboxApp, Response>
		implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener, IOperateDialogListener{
	/**
	 * Holds the last page returned by API 508; isShowLoadMore checks its size to decide whether
	 * another page may exist.
	 */
	private List<Comment> comment = new ArrayList<Comment>();
	/**
	 * An id of 0 makes requestData query by dashboard_type and dashboard_data instead; a
	 * successful 202 result overwrites it with the server's id.
	 */
	public long dashboard_id;
	public int dashboard_type;
	public long dashboard_data;
	private Dashboard mDashboard;
	private Village mVillage;
	/**
	 * Backing list for mAdapter2, created lazily by initCommentList. Locally added comments go in
	 * at index 0, and list positions are shifted by one because of the header view.
	 */
	private ArrayList<Comment> mComments;// 回清单
	public NYXUser nyxUsers;
	/**
	 * Kept across onCreateView calls so the inflated layout and its listeners are reused instead
	 * of rebuilt.
	 */
	private View view;
	private CommentAdapter2 mAdapter2;
	
	private DashboardItem item_content;
	/**
	 * When true, onLoadData sends start_id and the 508 handler appends the page; when false, the
	 * page replaces the whole list.
	 */
	private boolean mLoadMore;
	private View footview;
	/**
	 * Comment total shown in the header. It goes up on a pin (506), on updateComment and in
	 * data(), and goes down after a delete (505).
	 */
	public int count = 0;
	private Dialog mShareDialog;
	private ListView mDashboardListview;
	
	
	/**
	 * Drops the cached post, village and user so that initData sends a fresh request instead of
	 * redrawing the old post. Missing extras default to 0; with all three at 0, requestData takes
	 * the type/data branch and sends 0 and 0.
	 */
	public void onNewIntent(Intent intent){
		if(intent != null){
			mDashboard = null;
			mVillage = null;
			nyxUsers = null;
			
			dashboard_id = intent.getLongExtra("dashboard_id", 0L);
			dashboard_type = intent.getIntExtra("dashboard_type", 0);
			dashboard_data = intent.getLongExtra("dashboard_data", 0L);
			mDashboardListview.setSelection(0);	
			// Clears the old avatar, name and comments before the new request so they are not
			// shown while it is pending.
			clearView();
			initData();
		}
	}
	private void clearView() {
		WebLimitImageView uerava = (WebLimitImageView) view
				.findViewById(R.id.useravatar);
		uerava.setImageResource(R.drawable.default_avatar);
		TextView username_board = (TextView) view.findViewById(R.id.username_board);
		username_board.setText("");
		TextView dashboard_ids = (TextView) view.findViewById(R.id.dashboard_ids);
		dashboard_ids.setText("");
		item_content.resetResource();
		count = 0;
		if(mComments!=null){
			mComments.clear();
			if(mAdapter2!=null){
				mAdapter2.updateData(mComments);
			}
		}
	}
	
	
	/**
	 * Without arguments the three fields keep whatever values they already held.
	 */
	public void getDashbaordValue() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			dashboard_id = bundle.getLong("dashboard_id");
			dashboard_type = bundle.getInt("dashboard_type");
			dashboard_data = bundle.getLong("dashboard_data");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the cached layout must be detached from its old
		// parent before it is added to the new container.
		if (view != null) {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null){
				vg.removeAllViews();
			}
			container.addView(view);
			// the cached view is attached to the container directly
			return null;
		} else {
			view = inflater.inflate(R.layout.layout_dashboard, null);
			view.findViewById(R.id.dashbaord_tv_back).setOnClickListener(
					this);
			view.findViewById(R.id.tabbar_share).setOnClickListener(this);
			view.findViewById(R.id.tabbar_reply).setOnClickListener(this);
			view.findViewById(R.id.tabbar_redove).setOnClickListener(this);
			view.findViewById(R.id.dashboard_customeview_head)
					.setOnClickListener(this);

			// Inflated here but attached to the list only in initListView; tapping it calls
			// loadMore.
			footview = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_dashboard_footview, null);
			footview.findViewById(R.id.layout_dashboard_foot)
					.setOnClickListener(this);

			// This view becomes the list header; the back reference lets it call into this
			// fragment.
			item_content = new DashboardItem(mActivity);
			item_content.setFragment(this);
			
			super.setSuperView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must be read before initData so that requestData has the ids.
		getDashbaordValue();
		initData();
	}
	private void initCommentList(){
		if (mComments == null) {
			mComments = new ArrayList<Comment>();
		}
	}
	/**
	 * initListView runs first so that mAdapter2 exists before setViewByComments calls updateData
	 * on it.
	 */
	private void initData(){
		initListView();
		if(mVillage!=null){
			item_content.setVillage(mVillage);
		}
		// A null mDashboard means nothing is loaded yet (first creation or after onNewIntent), so
		// a request is sent; otherwise the page is redrawn from the cached post.
		if (mDashboard == null) {
			requestData();
		} else {
			setViewByDashboard();
			if(mComments==null||mComments.isEmpty()){
				setViewByComments();
			}
		}
		if(nyxUsers!=null){
			setViewByUser();
		}
	}
	private void setViewByComments(){
		// Repeats the guard so that mAdapter2 is never null here, even if this is called before
		// initData.
		initListView();
		mAdapter2.updateData(mComments);
		item_content.setComment(mComments);
	}
	private void setViewByDashboard(){
		view.findViewById(R.id.request_progress_linear).setVisibility(
				View.GONE);
		showDashboardHead();
		showDashboardContent();
		if(mVillage != null){
			item_content.setVillage(mVillage);
		}
	}
	private void setViewByUser(){
		showUser(nyxUsers);
	}
	/**
	 * Both branches call API 202 with the same handler. For example, id 42 with type 0 and data 0
	 * sends dashboard_id=42, while id 0 sends dashboard_type and dashboard_data.
	 */
	private void requestData() {
		if (0 == dashboard_id || dashboard_type != 0 || dashboard_data != 0) {
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
			params.add(new ApiParam<Integer>("dashboard_type", dashboard_type));
			params.add(new ApiParam<Long>("dashboard_data", dashboard_data));
			if(getActivity()!= null){
				DoveboxClient.requestSync(getActivity(), null, 202, mApiResultHandler,
						params, false);
			}
		} else { // boardid直接根据boardid去请求
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
			params.add(new ApiParam<Long>("dashboard_id", dashboard_id));
			if(getActivity()!= null){
				DoveboxClient.requestSync(getActivity(), null, 202, mApiResultHandler,
						params, false);
			}	
		}
		
	}
	@Override
	public void onClick(View v) {
		// Every branch below needs the hosting activity, so clicks are ignored while the fragment
		// is detached.
		if (getActivity() == null){
			return ;
		}
		switch (v.getId()) {
		case R.id.dashbaord_tv_back:
			if (getActivity() != null) {
				((DashboardContent) getActivity()).onBackPressed();
			}
			break;
		case R.id.dashboard_customeview_head:
			if (mDashboard != null) {
				Bundle extras = new Bundle();
				if (mDashboard.account != null) {
					extras.putSerializable("user", mDashboard.account);
				}
				Start.start(mActivity, UserDomain.class, extras);
				mActivity.overridePendingTransition(com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
			}
			break;
		case R.id.tabbar_share:
			// Share, reply, repost and pin all require getUser_2() to be non-null; otherwise only
			// a toast appears.
			if (mApp.getUser_2()!=null) {
				// A new dialog is built unless one is already showing, so each share uses the
				// current mDashboard and a visible dialog is not replaced.
				if (mShareDialog == null || !mShareDialog.isShowing()) {
					mShareDialog = DialogFactory.createShareDialog(getActivity(), mDashboard);
				}
				if (!mShareDialog.isShowing()) {
					mShareDialog.show();
				}
			} else {
				Toast.makeText(mApp, getString(R.string.media_toast_share), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tabbar_reply:
			if (mApp.getUser_2()!=null) {
				reply();
			} else {
				Toast.makeText(mApp, getString(R.string.media_toast), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tabbar_redove:
			if (mApp.getUser_2()!=null) {
				redove();
			} else {
				Toast.makeText(mApp, getString(R.string.media_toast_reply), Toast.LENGTH_SHORT).show();
			}
			break;
		// This id receives clicks only after isPin sets the listener; isZhengPin removes it again.
		case R.id.tabbar_pin:
			if (mApp.getUser_2()!=null) {
				pin();
			} else {
				Toast.makeText(mApp, getString(R.string.media_toast_pin), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_dashboard_foot:
			loadMore();
			break;
		}
	}
	
	/**
	 * Shows the loading label and spinner, then sets mLoadMore so that the request continues after
	 * the last held comment. mDashboard must already be loaded because its id is read directly.
	 */
	private void loadMore() {
		footview.findViewById(R.id.dashboard_foot_loadmore).setVisibility(View.VISIBLE);
		footview.findViewById(R.id.dashboard_foot_pro).setVisibility(View.VISIBLE);
		TextView loadmore = (TextView) footview.findViewById(R.id.dashboard_foot_loadmore);
		loadmore.setText(getString(R.string.loading));
		mLoadMore = true;
		onLoadData(mDashboard.dashboard_id);
	}

	private void showDashboardHead() {
		WebLimitImageView uerava = (WebLimitImageView) view
				.findViewById(R.id.useravatar);
		// Without an account the avatar, name and number keep the defaults set by clearView. For
		// example, long_no 12345 is shown as "[12345]".
		if (mDashboard.account != null) {
			uerava.loadWebImage(DoveboxAvatar.avatar50(mDashboard.account.photo_path));

			TextView username = (TextView) view
					.findViewById(R.id.username_board);
			username.setText(mDashboard.account.name);
			
			TextView dashboard_ids = (TextView) view
					.findViewById(R.id.dashboard_ids);
			dashboard_ids.setText("[" + mDashboard.account.long_no + "]");
		}
	}
	private void showUser(NYXUser nyxuesr){
		if (nyxuesr != null) {
			item_content.bindUser(nyxuesr);
		}
	}
	
	/**
	 * The activity's pinStatus of 2 means pinned, which shows the pinned label and disables the
	 * pin button; any other value offers the pin action. The footer is made visible in both cases.
	 */
	private void showDashboardContent() {
		item_content.bindData(mDashboard);
		item_content.isMe();
		if (((DashboardContent) getActivity()).pinStatus == 2) {
			view.findViewById(R.id.dashboard_foot).setVisibility(View.VISIBLE);
			isZhengPin();
		} else {
			view.findViewById(R.id.dashboard_foot).setVisibility(View.VISIBLE);
			isPin();
		}
		if(mVillage != null){
			item_content.setVillage(mVillage);
		}
	}
	private void isPin(){
		view.findViewById(R.id.tabbar_pin).setOnClickListener(this);
		((TextView)view.findViewById(R.id.text_pin)).setText(R.string.title_singledove_pin);
		((ImageView)view.findViewById(R.id.image_pin)).setImageResource(R.drawable.btn_pin);
	}
	private void isZhengPin(){
		((TextView)view.findViewById(R.id.text_pin)).setText(R.string.title_singledove_pined);
		((ImageView)view.findViewById(R.id.image_pin)).setImageResource(R.drawable.btn_pined);
		view.findViewById(R.id.tabbar_pin).setOnClickListener(null);
	}
	/**
	 * Hides only the spinner; isShowLoadMore decides whether the label stays.
	 */
	private void viewGone(){
		if(getActivity() != null){
			footview.findViewById(R.id.dashboard_foot_pro).setVisibility(View.GONE);			
		}
	}
	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte flag, Response response) {
				// Results that arrive after the fragment is detached are dropped.
				if(getActivity() == null){
					return ;
				}
				switch (api) {
				case 202:// 获取dove详情
					switch(flag){
					case 0:
						// On failure, code 10004 shows a toast and closes the activity; other
						// failure codes leave the page unchanged.
						if (response.code == 10004) {// 没有数据
							Toast.makeText(getActivity(), getString(R.string.current_has_delete), Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
						break;
					case 1:
						view.findViewById(R.id.request_progress_linear).setVisibility(
								View.GONE);
						// On success the post and village are stored, dashboard_id takes the
						// server's id (so a page opened by type and data still pages comments by
						// id), and pinStatus becomes 2 when like_flag is true and 1 otherwise. The
						// author lookup and the first comment page then follow.
						mDashboard = response.data.dashboard;
						mVillage = response.data.village;
						if (mDashboard != null) {
							dashboard_id = mDashboard.dashboard_id;
							((DashboardContent) getActivity()).pinStatus = mDashboard.like_flag ? 2 : 1;
							showDashboardHead();
							showDashboardContent();
							getUserInfo();
							mLoadMore = false;
							onLoadData(dashboard_id);
							}
						break;
					}
					break;
				// After a delete, the header count drops by one and the first page is reloaded
				// from scratch instead of removing the comment locally.
				case 505:
					if (getActivity() != null) {
						Toast.makeText(mActivity,
								getActivity().getString(R.string.msg_deleted), Toast.LENGTH_SHORT)
								.show();
						count--;
						item_content.setCommentNum(count);
						mLoadMore = false;
						onLoadData(dashboard_id);
					}
					break;
				// After a pin, the count is raised and the comment returned by the server is
				// inserted at the top of the list.
				case 506:
					addPinCount();
					((DashboardContent) getActivity()).pinStatus = 2;
					if(response != null&&getActivity() != null){
						mComments.add(0,response.data.comment);
						mAdapter2.updateData(mComments);

					}
					break;
				
				case 508:// 回清单
					if (getActivity() != null){
						viewGone();
						initCommentList();
						// The raw page is kept in comment so that isShowLoadMore can tell whether
						// this page was empty.
						comment = response.data.comments;
						if(mLoadMore){
							mComments.addAll(comment);
						}else{
							mComments.clear();
							mComments.addAll(response.data.comments);
						}
						
						mAdapter2.updateData(mComments);
						isShowLoadMore();
					}

					break;
				}
			}
		};
	}

	/**
	 * With count at 0 and no list, nothing changes. Otherwise, once a dashboard is loaded, count
	 * rises by one and the header shows the new count.
	 */
	private void addPinCount(){
		if (getActivity() != null) {
			if(count == 0 ){
				if (mComments == null){
					return;
				}
				item_content.setCommentNum(mComments.size());
			}
			if (mDashboard != null) {
				count++;
				item_content.setaddCommentLine();
				item_content.setCommentNum(count);
			}
		}
	}
	private void isShowLoadMore() {
		if (getActivity() != null) {
			// "Load more" shows only when fewer comments are held than count and the last page was
			// not empty. For example, with count 40, 18 held and 18 just received it is shown; an
			// empty last page hides it.
			if (mDashboard != null &&mComments!=null&&mComments.size() < count && comment.size() != 0) {
				TextView loadmore = (TextView) footview.findViewById(R.id.dashboard_foot_loadmore);
				loadmore.setText(getString(R.string.load_more_message));
				footview.findViewById(R.id.dashboard_foot_loadmore).setVisibility(View.VISIBLE);
			} else {
				footview.findViewById(R.id.dashboard_foot_loadmore).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The list is built only once. The header and footer are added before setAdapter, which older
	 * ListView versions require, and the header takes position 0.
	 */
	private void initListView() {
		if (mDashboardListview == null) {
			if (getActivity() != null) {
				mDashboardListview = (ListView) view
						.findViewById(R.id.dashboard_listview);
				mDashboardListview.setOnItemClickListener(this);
				mDashboardListview.addHeaderView(item_content);
				mDashboardListview.addFooterView(footview);
				initCommentList();
				mAdapter2 = new CommentAdapter2(getActivity());
				mDashboardListview.setAdapter(mAdapter2);
				mDashboardListview.setDivider(new ColorDrawable(0xFFFFFFFF));
				mDashboardListview.setOnItemClickListener(this);
			}
		}
	}
	
	// 获取发布者的用户信息
	private void getUserInfo() {
		// Sends target_id (the post author) and current_id (the logged-in user); with no logged-in
		// user no request is sent. Only a successful result (flag 1) with data updates nyxUsers
		// and the header.
		if(getActivity() != null ){
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>();
			if (mDashboard != null && mDashboard.account != null) {
				params.add(new ApiParam<Long>("target_id", mDashboard.account.account_id));
			}
			if(DoveboxApp.getInstance().getUser_2()!= null){
				params.add(new ApiParam<Long>("current_id", DoveboxApp.getInstance().getUser_2().account_id));
				NYXClient.requestSync(getActivity(), 79, new ApiResponseHandler<NYXResponse>() {
					@Override
					public void onResult(int api, byte flag, NYXResponse response) {
						if(getActivity() == null ){
							return ;
						}
						switch (flag) {
						case 1:
							if (response != null&&response.data != null) {
								nyxUsers = response.data.user;
								showUser(nyxUsers);
							}
							break;
						}
					}
				}, params);
			}
	  }
	}
	
	/**
	 * Requests 18 comments per page with smart_flag set. start_id is added only when loading more
	 * with a non-empty list; for example, if the last held comment has id 900, start_id=900.
	 */
	public void onLoadData(long dashboard_id) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(8);
		params.add(new ApiParam<Long>("dashboard_id", dashboard_id));
		params.add(new ApiParam<Boolean>("smart_flag",true));
		params.add(new ApiParam<String>("limit","18"));
		if (mComments != null && !mComments.isEmpty()) {// 加载更多时从最后一条评论开始
			if (mLoadMore) {
				if(mComments==null){
					return ;
				}
				params.add(new ApiParam<Long>("start_id", mComments.get(mComments.size() - 1).comment_id));
			}
		}
		if(getActivity() != null){
			DoveboxClient.requestSync(getActivity(), null, 508, mApiResultHandler, params);
		}
	}
	
	/**
	 * The comment most recently tapped in onItemClick; every dialog callback below reads it.
	 */
	private Comment itemComment;
	/**
	 * Sends API 505 with the comment's id; the handler then updates the count and reloads the
	 * first page.
	 */
	public void deleteComment() {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(3);
		if (itemComment != null) {
			params.add(new ApiParam<Long>("comment_id",itemComment.comment_id));
			if(getActivity() !=null){
				DoveboxClient.requestSync(getActivity(), null, 505, mApiResultHandler, params);
			}
		}
	}

	/**
	 * For a plain comment (status 0), the viewer's own comment is deleted and anyone else's gets a
	 * reply. For other statuses, this opens the comment's current_board_id as a new page with type
	 * and data 0, so requestData uses the id branch.
	 */
	@Override
	public void onTop() {
		if (itemComment.status == 0) {
			if(itemComment != null && itemComment.account.long_no == DoveboxApp.getInstance().getUser_2().long_no){
				deleteComment();
			}else{
				replys();
			}
		} else {
			Bundle extras = new Bundle();
			extras.putSerializable("dashboard_id",itemComment.current_board_id);
			extras.putSerializable("dashboard_type", 0);
			extras.putSerializable("dashboard_data", 0);
			Start.start(getActivity(), DashboardContent.class, extras,
					com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
		}
	}
	private void forwordUserDomain(User user) {
		Bundle extras = new Bundle();
		extras.putSerializable("user", user);
		Start.start(getActivity(), UserDomain.class, extras);
		getActivity().overridePendingTransition(com.l99.R.anim.slide_in_from_right,
				com.l99.R.anim.slide_out_to_left);
	}

	/**
	 * 显示用户
	 */
	@Override
	public void onLeftTop() {
		// replies_account is the user being replied to, shown in the upper-left slot by
		// showRecomment.
		forwordUserDomain(itemComment.replies_account);
	}

	@Override
	public void onRightTop() {
		forwordUserDomain(itemComment.account);

	}
	/**
	 * 评论回复某个编辑留言信息
	 */
	private void replys() {
		// The activity's isClickOperation flag is checked and then set, so while it stays set,
		// further taps do not open another composer.
		if(!((DashboardContent)getActivity()).isClickOperation){
			((DashboardContent)getActivity()).isClickOperation = true;
			Bundle extras = new Bundle();
			// Type 20 opens the composer as a reply to a single comment; forwordReply uses 0 for a
			// post reply and 10 for a repost.
			extras.putInt("operate_dove_type", 20);
			extras.putLong("comment_id", itemComment.comment_id);
			extras.putString("target_name", itemComment.account.name);
			extras.putString("target_title", DashboardPattern.clear(itemComment.content));
			extras.putString("target_avatar", itemComment.account.photo_path);
			
			 OperateDoveActionFrag frag = new OperateDoveActionFrag();
			 frag.setArguments(extras);
			 ((DashboardContent)getActivity()).onCreateFragment(frag,com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		}
	}

	@Override
	public void onBottom() {
		// Statuses 11 and 1 put delete or reply in the bottom slot, status 0 puts the author
		// avatar there (so it opens that profile), and any other status replies.
		if (itemComment.status == 11) {
			if(itemComment.account.long_no == DoveboxApp.getInstance().getUser_2().long_no){
				deleteComment();
			}else{
				replys();
			}
		}else if(itemComment.status == 0){
			if(itemComment != null && itemComment.account.long_no == DoveboxApp.getInstance().getUser_2().long_no){
				forwordUserDomain(itemComment.account);
			}else{
				forwordUserDomain(itemComment.account);
			}
		}else if(itemComment.status == 1){
			if(itemComment != null && itemComment.account.long_no == DoveboxApp.getInstance().getUser_2().long_no){
				deleteComment();
			}else{
				replys();
			}
		}else{
			replys();
		}
	}

	/**
	 * 回复的用户界面
	 */
	@Override
	public void onLeft() {
		forwordUserDomain(itemComment.replies_account);
	}

	@Override
	public void onRight() {
		// An account id of 0 gets a toast instead of opening a profile.
		if(itemComment.account.account_id == 0){
			Toast.makeText(mActivity, getString(R.string.no_youke), Toast.LENGTH_SHORT).show();
		}else{
			forwordUserDomain(itemComment.account);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and positions past the list size are the footer, so both are
		// ignored. For example, position 3 selects mComments.get(2).
		if (mComments != null && position > 0 && position <= mComments.size()) {
			itemComment = mComments.get(position - 1);
			if (mApp.getUser_2() != null) {
				if(itemComment.account.account_id == 0){
					Toast.makeText(mActivity, getString(R.string.no_youke), Toast.LENGTH_SHORT).show();
				}else{
					// The status chooses the dialog layout: 0 for a comment, 1 for a reply, 11 for
					// a repost, and 12 opens the profile directly; other statuses do nothing.
					switch (itemComment.status) {
					case 0:
						showComment();// 评论点开dove界面
						break;
					case 1:
						showRecomment();// 回复点开dove界面
						break;
					case 11:
						showReblog();// 转发点开dove界面
						break;
					case 12:
						forwordUserDomain(itemComment.account);
						break;
					}
				}
				
			} else {
				Toast.makeText(mApp, getString(R.string.media_toast_comment), Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * The top slot ("view") leads to onTop, which opens the repost's board. The bottom slot
	 * deletes or replies, the right slot shows the author, and the left slot shows the replied-to
	 * user only when that user is different from the author.
	 */
	private void showReblog() {
		OperateDialog3 operatereblog = new OperateDialog3(getActivity(), this);
		operatereblog.initOperateView(OperateDialog3.mTop, false, "", R.drawable.btn_comment_look, R.string.btn_view);
		if (itemComment.account.long_no == DoveboxApp.getInstance().getUser_2().long_no) {
			operatereblog.initOperateView(OperateDialog3.mBottom, false,"", R.drawable.btn_comment_delete,R.string.btn_delete);
		} else {
			operatereblog.initOperateView(OperateDialog3.mBottom, false,"", R.drawable.btn_comment_reply, R.string.btn_reply);
		}
		operatereblog.initOperateView(OperateDialog3.mRight, true,
				itemComment.account.photo_path, 0, 0);
		if(itemComment.account != null &&itemComment.replies_account != null){	
			if (itemComment.account.long_no != itemComment.replies_account.long_no) {
				operatereblog.initOperateView(OperateDialog3.mLeft, true,
						itemComment.replies_account.photo_path, 0, 0);
			}
		}
		operatereblog.showOperate();
	}

	/**
	 * The top slot deletes the viewer's own comment or replies to someone else's; the bottom slot
	 * is the author avatar, and onBottom opens that profile.
	 */
	private void showComment() {
		OperateDialog3 operatereply = new OperateDialog3(getActivity(),
				this);
		if (itemComment.account.long_no == DoveboxApp.getInstance().getUser_2().long_no) {
			operatereply.initOperateView(OperateDialog3.mBottom, true,
					itemComment.account.photo_path, 0, 0);
			operatereply.initOperateView(OperateDialog3.mTop, false,
					"", R.drawable.btn_comment_delete,R.string.btn_delete);
		} else {
			operatereply.initOperateView(OperateDialog3.mTop, false,
					"", R.drawable.btn_comment_reply,R.string.btn_reply);
			operatereply.initOperateView(OperateDialog3.mBottom, true,
					itemComment.account.photo_path, 0, 0);
		}
		operatereply.showOperate();
	}

	/**
	 * The bottom slot is delete or reply, the upper-right slot is the author, and the upper-left
	 * slot is the replied-to user only when that user differs from the author.
	 */
	private void showRecomment() {
		OperateDialog3 operaterecomment = new OperateDialog3(getActivity(),this);
		if (itemComment.account.long_no == DoveboxApp.getInstance().getUser_2().long_no) {
			if(itemComment.replies_account != null && itemComment.account.long_no != itemComment.replies_account.long_no){
				operaterecomment.initOperateView(OperateDialog3.mLeftTop, true,
						itemComment.replies_account.photo_path, 0, 0);
			}
			operaterecomment.initOperateView(OperateDialog3.mRightTop, true,
					itemComment.account.photo_path, 0, 0);
			operaterecomment.initOperateView(OperateDialog3.mBottom, false,
					"", R.drawable.btn_comment_delete,R.string.btn_delete);
		}else {
			if(itemComment.account != null &&itemComment.replies_account != null){
				if (itemComment.account.long_no != itemComment.replies_account.long_no) {
					operaterecomment.initOperateView(OperateDialog3.mLeftTop, true,
							itemComment.replies_account.photo_path, 0, 0);// 角色图片
				}
			}
			operaterecomment.initOperateView(OperateDialog3.mBottom, false,
					"", R.drawable.btn_comment_reply,R.string.btn_reply);
			operaterecomment.initOperateView(OperateDialog3.mRightTop, true,
					itemComment.account.photo_path, 0, 0);
		}
		operaterecomment.showOperate();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 360 with result -1 (RESULT_OK) refreshes the cached user and reloads the author
		// info.
		case 360:// 修改个人信息
			if (resultCode == -1) {
				UserFull.onMyInfoChanged();
				getUserInfo();
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets touch events continue to the view's normal handling.
		return false;
	}

	private void reply() {
		UmsAgent.onEvent(getActivity(), "Reply_l99");
		forwordReply(mDashboard, 0);
	}

	private void forwordReply(Dashboard dashboard, int type) {
		if (dashboard == null){
			return;
		}
		// Shares the isClickOperation guard with replys, so only one composer opens at a time.
		if(!((DashboardContent)getActivity()).isClickOperation){
			((DashboardContent)getActivity()).isClickOperation = true;
			Bundle extras = new Bundle();
			extras.putSerializable("dashboard", dashboard);
			extras.putInt("operate_dove_type",type);
			OperateDoveActionFrag frag = new OperateDoveActionFrag();
			frag.setArguments(extras);
			((DashboardContent)getActivity()).onCreateFragment(frag,com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_bottom);
		}
	}

	private void redove() {
		UmsAgent.onEvent(getActivity(), "Redove_l99");
		forwordReply(mDashboard, 10);
	}

	private void pin() {
		// The pin is optimistic: pinStatus and the pinned look are set before request 506 is sent,
		// and TimeShaft is notified through onNoteChanged.
		if (mDashboard != null && ((DashboardContent) getActivity()).pinStatus != 2) {
			UmsAgent.onEvent(getActivity(), "Pin_l99");
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
			params.add(new ApiParam<Long>("dashboard_id",mDashboard.dashboard_id));
			((DashboardContent) getActivity()).pinStatus = 2;
			isZhengPin();
			if(getActivity() !=null){
				DoveboxClient.requestSync(getActivity(), null, 506, mApiResultHandler, params);
				TimeShaft.onNoteChanged(true, true);
			}
		}
	}

	/**
	 * Entry point for a newly posted comment: it is inserted at the top of the list and count is
	 * raised. The size branch runs only when count was -1 before the increment, and mComments must
	 * already exist.
	 */
	public void updateComment(Comment comment) {
		if (comment != null) {
			mComments.add(0, comment);
			mAdapter2.updateData(mComments);
			if (mDashboard != null) {
				count = count+1;
				item_content.setaddCommentLine();
				if(count == 0 ){
					if (mComments == null){
						return;
					}
					item_content.setCommentNum(mComments.size());
				}else{
					item_content.setCommentNum(count);
				}
			}

		}
	}
	/**
	 * Marks the post as pinned and reloads the first page. Count rises by 1 when pinStatus is
	 * already 2 and by 2 otherwise; for example, 5 becomes 7 when the post was not pinned.
	 */
	public void data(){
		isZhengPin();
		mLoadMore =false;
		onLoadData(dashboard_id);
		if(mDashboard!= null){
			if(((DashboardContent)getActivity()).pinStatus == 2){
				count = count+1;
				item_content.setaddCommentLine();
			}else{
				count = count+2;
				item_content.setaddCommentLine();
			}
		}
		if(mDashboard!=null && count == 0 ){
			if (mComments == null){
				return;
			}
			item_content.setCommentNum(mComments.size());
		}else{
			item_content.setCommentNum(count);
		}
	}

}
