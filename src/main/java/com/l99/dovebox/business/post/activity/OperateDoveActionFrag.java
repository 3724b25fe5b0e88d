/*
 * A screen for either re-posting a dashboard entry or replying to an entry or a comment, chosen by
 * the "operate_dove_type" argument: 10 re-posts, 0 replies to an entry, and 20 replies to a
 * comment. onCreateView reads the arguments and fills in the target preview, the @-user box and
 * the thumbnail strip. onActivityResult then fills mAtUsers and mImgThumbnails from the picker and
 * editor screens. publishAction builds the request parameters, picks an API code, starts the
 * request, shows a "sending" notification and closes the screen. The response handler later
 * updates that notification and, on success, passes the created comment to every registered
 * IOperateDoveResult.
 */
package com.l99.dovebox.business.post.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.EditImageActivity;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.activity.SelectAt;
import com.l99.dovebox.base.activity.fragment.BaseResultFrag;
import com.l99.dovebox.base.adapter.AtViewAdapter;
import com.l99.dovebox.business.chat.utils.NotificationUtil;
import com.l99.dovebox.business.post.adapter.ThumbAdapter;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.dialog.ImageSelectDialogListener;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.widget.AdaptiveLayout;
import com.l99.dovebox.common.widget.AtView;
import com.l99.dovebox.util.Utility;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.SystemSupport;
import com.l99.utils.Utils;
import com.l99.widget.AdapterView;
import com.l99.widget.GlideView;
import com.l99.widget.WebLimitImageView;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 动态再揭，评论回复界面 Fragment
 */
public class OperateDoveActionFrag  extends BaseResultFrag<Response> implements View.OnClickListener, AdapterView.OnItemClickListener, AdaptiveLayout.OnAdaptiveItemClickListener {

    // 操作再揭，回复的接口
	private WeakHashMap<IOperateDoveResult, String> mOperateDoveListeners;
	
	// 动态操作（再揭，回复）类型
	private int mOperateDoveType = 10;

	// 转载动态源
	private Dashboard mDashboard;

	// 根视图
	private View mView;

	/**
	 * Photo source dialog, created on the first photo click and reused afterwards; it is only
	 * shown again when it is not already showing.
	 */
	private Dialog mPostPhotoDialog;

	// AT
	private AtViewAdapter mAtAdapter;

	/**
	 * Users to @-mention. They go to SelectAt under the keys "at0", "at1" and so on, and come back
	 * under "num0", "num1" and so on.
	 */
	private ArrayList<NYXUser> mAtUsers;

	// 照片
	private ThumbAdapter mImgAdapter;

	/**
	 * Paths of the images to attach. Only index 0 is ever uploaded, and onClick refuses to add
	 * another once one is present.
	 */
	private ArrayList<String> mImgThumbnails;
	/**
	 * Camera output path. It is kept in the saved state under "key" so the camera result can still
	 * find the file after the fragment is recreated.
	 */
	private String mTakePhotoAbsPath;

	// title string
	private String mTitleStr;
	
	// 定义Notification通知id
	private int hashCode;

	// 动态再揭，回复成功通知 String
	private String notifySuccessMsg;
	
	// 动态再揭，回复失败通知 String
	private String notifyFailtureMsg;
	
	// 系统返回错误信息
	private String errMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_operate_dove_action, null);
		
        // The fragment's identity hash is used as the notification id, so the "sending" notice and
        // the later success or failure notice replace each other.
        hashCode = hashCode();
		if (savedInstanceState != null) {
			mTakePhotoAbsPath = savedInstanceState.getString("key");
		}
		// Type 10 gets the re-post title, and types 0 and 20 get the reply title; the notification
		// texts below are built from that title.
		mOperateDoveType = getArguments().getInt("operate_dove_type");
		if(mOperateDoveType == 10){
			mTitleStr = getString(R.string.title_singledove_redove);
			((TextView)mView.findViewById(R.id.layout_operate_title_tv)).setText(mTitleStr);
		} else if(mOperateDoveType == 0 || mOperateDoveType == 20){
			mTitleStr = getString(R.string.title_singledove_reply);
			((TextView)mView.findViewById(R.id.layout_operate_title_tv)).setText(mTitleStr);
		}
		notifySuccessMsg  = mTitleStr.concat(getString(R.string.success));
		notifyFailtureMsg = mTitleStr.concat(getString(R.string.failure));
		// errMsg starts as the generic failure text and is overwritten by the server's msg when a
		// failure response carries one.
		errMsg            = mTitleStr.concat(getString(R.string.failure));
		
		// This must run before anything reads mDashboard or mCommentId, because publishAction
		// depends on the values it loads.
		initTargetView();

		initAdaptiveLayout();

		initImgGlideView();
		
		setClickListener();
				
		setSuperView(getActivity(),mView);

		return mView;
	}
	
	// 添加动态操作回调接口
	public void addOperateDoveListener(IOperateDoveResult l){
		// The WeakHashMap is used as a weak set: listeners are not kept alive by this fragment,
		// the "" value is unused, and adding the same listener twice keeps one entry.
		if (mOperateDoveListeners == null){
		    mOperateDoveListeners = new WeakHashMap<OperateDoveActionFrag.IOperateDoveResult, String>(1);
		}
		if (l != null){
		    mOperateDoveListeners.put(l, "");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInsanceState) {
		super.onSaveInstanceState(savedInsanceState);
		// The path is only written when a camera path exists, so a restore without it leaves
		// mTakePhotoAbsPath null until the next photo click.
		if (mTakePhotoAbsPath != null) {
			savedInsanceState.putString("key", mTakePhotoAbsPath);
		}
	}
	
	
	private void initTargetView() {
		// Types 10 and 0 preview the dashboard passed as "dashboard"; type 20 first loads the
		// comment id and the target's avatar, name and title from the arguments.
		if (mOperateDoveType == 10 || mOperateDoveType == 0) {
			initRedoveTargetView(mView);			
		} else if (mOperateDoveType == 20) {
			initTargetData();
			initReplyCommentTargetView(mView);
		}
	}

	private void initTargetData() {
		mCommentId = getArguments().getLong("comment_id");
		
		mTargetAvatar = getArguments().getString("target_avatar");
		mTargetName   = getArguments().getString("target_name");
		mTargetTitle  = getArguments().getString("target_title");
	}

	/**
	 * AT
	 */
	private void initAdaptiveLayout() {
		mAtUsers = new ArrayList<NYXUser>();
		mAtAdapter = new AtViewAdapter(getActivity(), mAtUsers);
		((AtView) mView.findViewById(R.id.layout_operate_at_box)).setAdapter(mAtAdapter);
		((AtView) mView.findViewById(R.id.layout_operate_at_box)).setOnAdaptiveItemClickListener(this);
		mAtAdapter.notifyDataSetChanged();
	}

	private void initImgGlideView() {
		mImgAdapter = new ThumbAdapter(getActivity());
		// Each call installs a new adapter and an empty list, so any earlier selection is dropped.
		mImgThumbnails = new ArrayList<String>();

		((GlideView) mView.findViewById(R.id.layout_operate_img_gv)).setAdapter(mImgAdapter);
		((GlideView) mView.findViewById(R.id.layout_operate_img_gv)).setOnItemClickListener(this);
	}

	private void setClickListener() {
		((TextView) mView.findViewById(R.id.layout_operate_title_close_tv)).setOnClickListener(this);

		((TextView) mView.findViewById(R.id.layout_operate_title_confirm_tv)).setOnClickListener(this);

		((LinearLayout) mView.findViewById(R.id.layout_operate_post_at)).setOnClickListener(this);

		((LinearLayout) mView.findViewById(R.id.layout_operate_post_photo)).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.layout_operate_title_close_tv:
			getActivity().onBackPressed();
			break;
			
		case R.id.layout_operate_title_confirm_tv:
			publishAction();
			break;
			
		case R.id.layout_operate_post_at:
			// Already chosen users are passed to SelectAt so it opens with them preselected; the
			// request code 14 result replaces the whole list.
			Bundle extras = null;
			if (mAtUsers != null && mAtUsers.isEmpty() == false) {
				extras = new Bundle();
				for (int i = 0; i < mAtUsers.size(); i++) {
					extras.putSerializable("at" + i, mAtUsers.get(i));
				}
			}
			UmsAgent.onEvent(getActivity(),"At_l99");
			Intent intent = new Intent(getActivity(), SelectAt.class);
			if (extras != null) {
				intent.putExtras(extras);
			}
			startActivityForResult(intent, 14);
			break;
			
		case R.id.layout_operate_post_photo:
			// One image at most: if one is already attached, a prompt is shown instead of the
			// source dialog.
			if (mImgThumbnails != null && mImgThumbnails.size() >= 1) {
				Dialog dialog = DialogFactory.createDialog(getActivity(),
						android.R.drawable.ic_dialog_alert, R.string.prompt, android.R.string.cancel, R.string.operate_dove_photo_max);
				dialog.show();
				break;
			}
			// The path is created once and then reused, so the dialog's listener, the saved state
			// and toEditPhotoFromCamera all refer to the same file.
			if (TextUtils.isEmpty(mTakePhotoAbsPath)) {
				mTakePhotoAbsPath = getPath();
			}
			ImageSelectDialogListener dialogListener = new ImageSelectDialogListener(this, mTakePhotoAbsPath);
			if (mPostPhotoDialog == null) {
				mPostPhotoDialog = DialogFactory.createDialog(getActivity(),
						android.R.drawable.ic_menu_add, R.string.title_photo_from_source2, R.array.list_photoes, dialogListener);
			}
			if (mPostPhotoDialog.isShowing() == false){
				mPostPhotoDialog.show();	
			}			
			break;
		}
		
	}

	/**
	 * Builds the save-image directory plus "/" plus a generated file name.
	 */
	private String getPath() {
		StringBuffer sb = new StringBuffer();
		sb.append(DoveboxApp.getInstance().getSaveImagePath());
		sb.append("/").append(Utils.getTakephotoFileName());
		return sb.toString();
	}

	//------------发布动态（转播或评论，回复）------------
	private void publishAction(){
		// 指定操作ApiName
		int api = -1; 
		// 指定操作参数
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(6);
		// Types 10 and 0 target the dashboard by its id, and type 20 targets the comment by its
		// id.
		if (mOperateDoveType == 10 || mOperateDoveType == 0) {
			params.add(new ApiParam<Long>("dashboard_id", Long.valueOf(mDashboard.dashboard_id)));
		} else if (mOperateDoveType == 20) {
			params.add(new ApiParam<Long>("comment_id", Long.valueOf(mCommentId)));		
		}
		String content = ((EditText) mView.findViewById(R.id.layout_operate_edit_et)).getText().toString().trim();
		StringBuilder commentBuffer = new StringBuilder();

		// s_forOrlast places the typed text before or after the mentions. For example, with text
		// "hi" and users A and B, true gives "hi @A @B " and false gives "@A @B hi".
		if (DoveboxApp.getInstance().s_forOrlast) {
			commentBuffer.append(content).append(" ");
		}
		// AT 
		if (!mAtUsers.isEmpty()) {
			StringBuilder target_ids = new StringBuilder();
			for (User user : mAtUsers) {
				target_ids.append(user.account_id).append(",");
				commentBuffer.append("@").append(user.name).append(" ");
			}
			// Removes the trailing comma, so "1,2," becomes "1,2". The string is never empty here
			// because the list is not empty.
			target_ids.deleteCharAt(target_ids.length() - 1);

			params.add(new ApiParam<String>("target_ids", target_ids.toString().trim()));
		}
		if (!DoveboxApp.getInstance().s_forOrlast) {
			commentBuffer.append(content);
		}
		
		// 发布微博（文本+图片，文本）
		if(mOperateDoveType == 10){			
			// For a re-post, text selects 402 and an image overrides that with 401. Any other
			// value, including -1 when there is neither, falls to the default branch, which sends
			// 402.
			if (content != null && !content.equals("")) {
				params.add(new ApiParam<String>("reblog_content", content));
				api = 402;
			}
			if(mImgThumbnails != null && mImgThumbnails.size() > 0){
				api = 401;
			} 	
			switch (api) {
			case 401:
				DoveboxClient.uploadSync(getActivity(), 401, getApiResultHandler(), params, "file",
				    mImgThumbnails.get(0), false);
				break;
			default:
			    DoveboxClient.requestSync(getActivity(), null, 402, getApiResultHandler(), params, false);
				break;
			}
			
			if(mDashboard.like_flag){
				TimeShaft.onNoteChanged(true, true);
			} else {
				TimeShaft.onNoteChanged(true, true);
				TimeShaft.onNoteChanged(true, true);
			}
		} 
		// 评论回复微博，回复评论
		else {
			
			// The comment text sent includes the @names, but the API choice below looks only at
			// the raw typed content.
			if (!commentBuffer.toString().trim().equals("")) {
				params.add(new ApiParam<String>("comment_content", commentBuffer.toString()));
			}
			// For a reply, text selects 503 (type 0) or 504 (type 20); an image then overrides
			// this with 501 or 502.
			if (content != null && !content.equals("")) {
				if(mOperateDoveType == 0){
					api = 503;
				}
				if(mOperateDoveType == 20){
					api = 504;
				}				
			}
			if (mImgThumbnails != null && mImgThumbnails.size() > 0) {
				if(mOperateDoveType == 0){
					api = 501;
				}
				if(mOperateDoveType == 20){
					api = 502;
				}
			}
			switch (api) {
			// 发布评论回复（回复动态和回复评论）
			case 501:
				DoveboxClient.uploadSync(getActivity(), 501, mApiResultHandler, params, "file", mImgThumbnails.get(0), false);
				break;
			case 502:
				DoveboxClient.uploadSync(getActivity(), 502, mApiResultHandler, params, "file", mImgThumbnails.get(0), false);
				break;
			case 503:
			   DoveboxClient.requestSync(getActivity(), null, 503, mApiResultHandler, params, false);
				break;
			case 504:
				DoveboxClient.requestSync(getActivity(), null, 504, mApiResultHandler, params, false);
				break;
			default:
				// With neither text nor an image the API stays -1: a toast is shown and the method
				// returns before the notification, so the screen stays open. Mentions alone are
				// not enough to send.
				Toast.makeText(getActivity(), getString(R.string.alert_content_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			
			TimeShaft.onNoteChanged(false, true);
		}
		
		// 显示正在发送通知
		NotificationUtil.showNotification(hashCode, android.R.drawable.stat_sys_upload, getString(R.string.sending), getString(R.string.sending));
		// The screen closes at once, and the result arrives asynchronously in the handler from
		// getApiResultHandler.
		getActivity().onBackPressed();
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes: 7 is a camera result, 8 a gallery pick, 12 a multi-select list, 13 an
		// edited image and 14 the @-user selection.
		switch (requestCode) {
		
		case 7:
			if (resultCode == Activity.RESULT_OK) {
				toEditPhotoFromCamera();
			}
			break;
			
		case 8:
			// There is no resultCode check here; a cancelled pick without data is ignored inside
			// toEditPhotoFromMedia.
			toEditPhotoFromMedia(data);
			break;
		// Multi Select Photo callback
		case 12:
			if (data != null) {
				ArrayList<String> files = data.getStringArrayListExtra("photoes");
				if (files != null) {
					// The returned list replaces the current selection rather than being appended
					// to it.
					mImgThumbnails = files;
					mImgAdapter.updateData(mImgThumbnails);
				}
			}
			break;
			
		case 13:
			getEditPhoto(data);
			break;
		case 14:
			if(data != null){
				if (mAtUsers != null) {
					// The list is rebuilt from the extras "num0" to "num(size-1)", which relies on
					// every key in the bundle following that pattern.
					mAtUsers.clear();
				}
				Bundle b = data.getExtras();
				if (b != null && b.isEmpty() == false) {
					for (int i = 0; i < b.size(); i++) {
						mAtUsers.add((NYXUser) b.getSerializable("num" + i));
					}
				}
				mAtAdapter.setData(mAtUsers);
				mAtAdapter.notifyDataSetChanged();
			}
			break;
		}

	}

	private void getEditPhoto(Intent data) {
		if (data != null) {
			String path = data.getStringExtra("image_path");
			if (Utility.checkImage(getActivity(), path)) {
				// Re-initialising clears the list first, so the edited image becomes the only
				// attachment.
				initImgGlideView();
				mImgThumbnails.add(path);
				mImgAdapter.updateData(mImgThumbnails);
			}
		}
	}

	private void toEditPhotoFromMedia(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			String file = SystemSupport.getRealPathFromURI(getActivity(), uri);
			Intent intent = new Intent(getActivity(), EditImageActivity.class);
			intent.putExtra("image_path", file);
			intent.putExtra("image_select", true);
			startActivityForResult(intent, 13);
		}
	}

	private void toEditPhotoFromCamera() {
		File tempCameraFile = new File(mTakePhotoAbsPath);
		// A missing camera file is reported with the no-space message and no editor is opened.
		if (!tempCameraFile.exists()) {
			Toast.makeText(getActivity(), getString(R.string.no_space_string), Toast.LENGTH_SHORT).show();
		} else {
			// The editor start is queued on the view's message queue instead of being run inside
			// onActivityResult.
			mView.findViewById(R.id.layout_operate_title_rl).post(new Runnable() {
			   @Override
			   public void run() {
				  Intent intent = new Intent(getActivity(), EditImageActivity.class);
				  intent.putExtra("image_path", mTakePhotoAbsPath);
				  startActivityForResult(intent, 13);
			   }
			});
		}
	}

	//------------------------------点击事件

	@Override
	public void onAdaptiveItemClick(View view, int position) {
		// Tapping a mention chip removes that user by its position and refreshes the box.
		mAtUsers.remove(position);
		mAtAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the viewer on the tapped thumbnail, with the whole list passed in.
		PhotoesViewer.start(this, position, 0, mImgThumbnails, true);
	}
	
	//------------动态相关操作API回调接口------------
	private long mCommentId;
	/**
	 * These are set by initTargetData only for type 20 and used only for the comment preview.
	 */
	private String mTargetAvatar;
	private String mTargetName;
	private String mTargetTitle;
	
	@Override
    protected ApiResponseHandler<Response> getApiResultHandler() {
        // A new handler is returned on each call. Status 1 means success; -1 and 0 are treated as
        // failure.
        return new ApiResponseHandler<Response>() {
			@Override
			public void onResult(int api, byte status, Response response) {
				switch (status) {
				case -1:
				case 0:
					if (response.msg != null && !TextUtils.isEmpty(response.msg)) {
						errMsg = response.msg;
					}
					// 更新通知信息
	                NotificationUtil.showNotification(hashCode, android.R.drawable.stat_sys_upload, notifyFailtureMsg, notifyFailtureMsg);
	                // The notification is shown with the result text and then cleared with the
	                // same id.
	                NotificationUtil.clearNotification(hashCode);
					
					// The application context is used because the fragment has already closed
					// itself by the time the response arrives.
					Toast.makeText(DoveboxApp.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
					// On failure, 501, 503, 401 and 402 each call TimeShaft.onNoteChanged with
					// false as the second argument; 502 and 504 skip this.
					switch (api) {
					// 评论取消
					case 501:
					case 503:
						TimeShaft.onNoteChanged(true, false);
						break;
					// 取消再揭
					case 401:
					case 402:
						TimeShaft.onNoteChanged(false, false);
						TimeShaft.onNoteChanged(false, false);
						break;						
					default:
						break;
					}
					
					break;
					

				case 1:					
					// 更新通知信息
	                NotificationUtil.showNotification(hashCode, android.R.drawable.stat_sys_upload, notifySuccessMsg, notifySuccessMsg);
	                NotificationUtil.clearNotification(hashCode);
	                
	                Comment comment = null;
					// Only the reply types read a comment from the response; re-post listeners
					// receive null.
					if (mOperateDoveType == 0 || mOperateDoveType == 20) {
						comment = response.data.comment;
					}
					
					// 执行动态回调方法
					if(null != mOperateDoveListeners){
					    // The entries are read from the weak map, and any key that has been
					    // cleared is skipped.
					    Set<Map.Entry<IOperateDoveResult, String>> set = mOperateDoveListeners.entrySet();
					    for(Map.Entry<IOperateDoveResult, String> entry : set){
					    	if(entry.getKey() != null){
					    		entry.getKey().onOperateDoveSuccess(comment);	
					    	}				    	
					    }						
					}				

				}
			}
		};
	}
	
	public static interface IOperateDoveResult {
		void onOperateDoveSuccess(Comment comment);
	}

	//------------父动态信息------------

	private void initRedoveTargetView(View view) {
		// If no dashboard was passed, the preview stays empty.
		mDashboard = (Dashboard) getArguments().getSerializable("dashboard");
		if(null != mDashboard){
			setTargetAvatar(mDashboard.account.photo_path, view);
			setTargetTitle(mDashboard, view);
	
			// 父动态发布人 Name
			((TextView) view.findViewById(R.id.layout_operate_target_name1_tv)).setText(mDashboard.account.name);

			// Without a parent account, the second name and the re-post label are hidden.
			if (mDashboard.parent_account != null) {
				((TextView) view.findViewById(R.id.layout_operate_target_name2_tv)).setText(mDashboard.parent_account.name);
			} else {
				((TextView) view.findViewById(R.id.layout_operate_target_redove_tv)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.layout_operate_target_name2_tv)).setVisibility(View.GONE);
			}
		}		
	}

	/**
	 * The dashboard title is preferred; without one, the dashboard content is shown after
	 * DashboardPattern.clear.
	 */
	private void setTargetTitle(Dashboard dashboard, View view) {
		// 设置Content
		if (!TextUtils.isEmpty(mDashboard.dashboard_title)) {
			((TextView) view.findViewById(R.id.layout_operate_target_title_tv)).setText(mDashboard.dashboard_title);
		} else {
			((TextView) view.findViewById(R.id.layout_operate_target_title_tv)).setText(DashboardPattern.clear(dashboard.dashboard_content));
		}
	}

	/**
	 * The avatar is loaded only when a path exists, at the size chosen by DoveboxAvatar.avatar50.
	 */
	private void setTargetAvatar(String photoPath, View view) {
		// 加载目标头像
		if (photoPath != null) {
			((WebLimitImageView) view.findViewById(R.id.layout_operate_target_avatar_iv)).loadWebImage(DoveboxAvatar.avatar50(photoPath));
		}
	}

	/**
	 * The comment preview has no re-post chain, so the label is hidden, and the title is set only
	 * when one was passed.
	 */
	private void initReplyCommentTargetView(View view) {
		// 隐藏此TextView，再揭时显示
		((TextView) view.findViewById(R.id.layout_operate_target_redove_tv)).setVisibility(View.GONE);

		setTargetAvatar(mTargetAvatar, view);

		// 评论者Name
		((TextView) view.findViewById(R.id.layout_operate_target_name1_tv)).setText(mTargetName);

		if (mTargetTitle != null) {
			((TextView) view.findViewById(R.id.layout_operate_target_title_tv)).setText(mTargetTitle);
		}
	}
}
