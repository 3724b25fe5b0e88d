/*
 * Builds the pop-up action menu for one Dashboard item on top of OperateDialog3, acting as its own
 * listener. A caller sets the item with setDashboard and then calls initView, which places four
 * buttons and shows the dialog. OperateDialog3 routes each tap to onTop, onBottom, onLeft or
 * onRight and then dismisses the dialog. Reply and redove open OperateDoveActionFrag in the
 * hosting activity, share opens a cached share dialog, and pin sends a request through
 * DoveboxClient.
 */
package com.l99.dovebox.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.base.interfaces.IOperateDialogListener;
import com.l99.dovebox.business.post.activity.OperateDoveActionFrag;
import com.l99.dovebox.business.timeline.activity.fragment.TimeShaft;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The Context given here must be a FragmentActivity, because the reply, redove and share handlers
 * cast it to one.
 */
public class DoveDialog extends OperateDialog3 implements IOperateDialogListener {

	/**
	 * Must be set before initView, which reads like_flag, and before any handler runs.
	 */
	private Dashboard mDashboard;
	private Context mContext;
	/**
	 * Created on the first share tap and reused afterwards, so it keeps the Dashboard that was
	 * current at that moment.
	 */
	private Dialog mShareDialog;

	public DoveDialog(Context context) {
		// The listener is set after super returns because Java does not allow this in an argument
		// to an explicit superclass constructor call.
		super(context, null);
		mContext = context;
		mListener = this;
	}

	public void initView() {
		initOperateView(mTop, false, "", R.drawable.btn_comment_reply,
				R.string.btn_reply);
		initOperateView(mBottom, false, "", R.drawable.btn_comment_share,
				R.string.title_singledove_share);
		initOperateView(mLeft, false, "", R.drawable.btn_comment_redove,
				R.string.title_singledove_redove);
		// The right button shows the pined icon and label when the item is already liked, and pin
		// otherwise. showOperate then creates and shows the dialog.
		if (mDashboard.like_flag)
			initOperateView(mRight, false, "", R.drawable.btn_comment_pined,
					R.string.title_singledove_pined);
		else
			initOperateView(mRight, false, "", R.drawable.btn_comment_pin,
					R.string.title_singledove_pin);
		showOperate();
	}

	public void setDashboard(Dashboard dashboard) {
		mDashboard = dashboard;
	}

	/**
	 * initView places no view at mLeftTop or mRightTop, so this handler and the next are never
	 * reached from this class.
	 */
	@Override
	public void onLeftTop() {
	}

	@Override
	public void onRightTop() {
	}

	@Override
	public void onTop() {
		// A reply is refused with a toast when comment_flag is set.
		if (mDashboard.comment_flag == true) {
			Toast.makeText(mContext,
					mContext.getString(R.string.comment_flag_string),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle argument = new Bundle();
		argument.putSerializable("dashboard", mDashboard);
		// onLeft opens the same fragment with 10 instead of 0; that value is the only difference
		// between the two handlers.
		argument.putInt("operate_dove_type", 0);
		OperateDoveActionFrag fragment = new OperateDoveActionFrag();
		fragment.setArguments(argument);
		FragmentTransaction fragmentTransaction = ((FragmentActivity) getContext())
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(0, 0,
				com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.hold);
		// The container is the first child of the window's decor view. If that child has no id
		// (-1), the fragment replaces android.R.id.content; otherwise it is added on top of that
		// child's id.
		View vPopView = ((Activity) getContext()).getWindow().getDecorView();
		View contentView = ((ViewGroup) vPopView).getChildAt(0);
		int contentViewId = contentView.getId();
		if (contentViewId == -1) {
			contentViewId = android.R.id.content;
			fragmentTransaction.replace(contentViewId, fragment);
		} else {
			fragmentTransaction.add(contentViewId, fragment);
		}
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		// Allowing state loss and then executing pending transactions shows the fragment at once,
		// even after the activity has saved its state.
		fragmentTransaction.commitAllowingStateLoss();
		((FragmentActivity) getContext()).getSupportFragmentManager()
				.executePendingTransactions();
	}

	@Override
	public void onBottom() {
		// Built once and then reused; show is skipped while the dialog is already visible, so
		// repeated taps do not stack it.
		if (mShareDialog == null)
			mShareDialog = DialogFactory.createShareDialog((Activity) mContext,
					mDashboard);
		if (!mShareDialog.isShowing())
			mShareDialog.show();
	}

	@Override
	public void onLeft() {
		Bundle argument = new Bundle();
		argument.putSerializable("dashboard", mDashboard);
		argument.putInt("operate_dove_type", 10);
		OperateDoveActionFrag fragment = new OperateDoveActionFrag();
		fragment.setArguments(argument);
		FragmentTransaction fragmentTransaction = ((FragmentActivity) getContext())
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(0, 0,
				com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.hold);
		View vPopView = ((Activity) getContext()).getWindow().getDecorView();
		View contentView = ((ViewGroup) vPopView).getChildAt(0);
		int contentViewId = contentView.getId();
		if (contentViewId == -1) {
			contentViewId = android.R.id.content;
			fragmentTransaction.replace(contentViewId, fragment);
		} else {
			fragmentTransaction.add(contentViewId, fragment);
		}
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
		((FragmentActivity) getContext()).getSupportFragmentManager()
				.executePendingTransactions();
	}

	@Override
	public void onRight() {
		// Acts only when the item is not yet liked; a tap on an already pinned item does nothing.
		if (!mDashboard.like_flag) {
			// TimeShaft is notified with (true, true) before the request. If API 506 answers with
			// status -1 or 0, the handler calls it again with (false, false); other statuses
			// trigger no further call.
			TimeShaft.onNoteChanged(true, true);
			List<ApiParam<?>> likeParams = new ArrayList<ApiParam<?>>(5);
			likeParams.add(new ApiParam("dashboard_id", Long
					.valueOf(mDashboard.dashboard_id)));
			DoveboxClient.requestSync((Activity) mContext, null,
					506,
					new ApiResponseHandler<Response>() {
						@Override
						public void onResult(int api, byte status, Response response) {
							switch (api) {
							case 506:
								switch (status) {
								case -1:
								case 0:
							        TimeShaft.onNoteChanged(false,false);
									break;
								}
								break;
							}
						}
					}, likeParams, false);
		}
	}

}
