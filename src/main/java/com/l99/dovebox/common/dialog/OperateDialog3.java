/*
 * Builds a full-screen overlay menu of up to six icon buttons at fixed spots (top, bottom, left,
 * right and the two upper corners) and shows it in an AnimDialog. The class extends View, but the
 * displayed layout is the inflated dialog_operate2 tree held in fahter. Callers must call
 * initOperateView for each button and then showOperate. A tap on a button reports to mListener and
 * then dismisses dialog_ope, which only showOperate assigns.
 */
package com.l99.dovebox.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dialog.AnimDialog;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.IOperateDialogListener;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.widget.WebLimitImageView;

public class OperateDialog3 extends View {
	
	private Context mContext;
	/**
	 * Position codes passed as type to initOperateView. They are mutable statics shared by all
	 * instances, and both placement and click dispatch compare against them.
	 */
	public static int mTop = 1;
	public static int mBottom = 2;
	public static int mLeft = 3;
	public static int mRight = 4;
	public static int mLeftTop = 5;
	public static int mRightTop = 6;
	/**
	 * Root of the inflated layout; an ACTION_DOWN that reaches its touch listener closes the
	 * dialog.
	 */
	protected RelativeLayout fahter;
	/**
	 * Background container that receives each button built by initOperateView.
	 */
	protected RelativeLayout view;
	public AnimDialog dialog_ope;
	public IOperateDialogListener mListener;
	private int imageSize;


	public OperateDialog3(Context context,IOperateDialogListener iListener) {
		this(context, null,iListener);
	}

	public OperateDialog3(Context context, AttributeSet attrs,IOperateDialogListener iListener) {
		super(context, attrs);
		mContext = context;
		fahter = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_operate2, null);
		view = (RelativeLayout) this.fahter
				.findViewById(R.id.operate_dialog_background);
		this.mListener = iListener;
		// Icon edge in pixels: 90 when DoveboxApp.screenHeight exceeds 800, otherwise 60. Avatars
		// use the same threshold to choose between DoveboxAvatar.avatar90 and avatar50.
		if (DoveboxApp.screenHeight > 800){
			imageSize = 90;
		}else{
			imageSize = 60;
		}
	}

	/**
	 * Builds one button as a vertical LinearLayout. It holds either a single web avatar with no
	 * label, or an icon from imageId above a one-line, white, centred label from stringId. imageId
	 * and stringId are ignored for an avatar, and avatar_url is ignored otherwise.
	 */
	public LinearLayout getLinearLayout(boolean avatar,String avatar_url,int imageId,int stringId) {
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(1);
		if (avatar){
			WebLimitImageView image = new WebLimitImageView(getContext());
			image.setImageResource(R.drawable.default_avatar);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					imageSize, imageSize);
			image.setLayoutParams(layoutParams);
			if (DoveboxApp.screenHeight > 800)
				image.loadWebImage(DoveboxAvatar.avatar90(avatar_url));
			else 
				image.loadWebImage(DoveboxAvatar.avatar50(avatar_url));
			linearLayout.addView(image);
		}
		else{
			ImageView image = new ImageView(getContext());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					imageSize, imageSize);
			image.setLayoutParams(layoutParams);
			image.setImageResource(imageId);
			linearLayout.addView(image);
			TextView textView = new TextView(getContext());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setTextColor(Color.WHITE);
			textView.setText(stringId);
			linearLayout.addView(textView);
		}
		return linearLayout;
	};

	public void initOperateView(final int type,boolean isAvatar,String avatar_url,int imageID,int stringID) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final LinearLayout linearLayout = getLinearLayout(isAvatar,avatar_url,imageID,stringID);
		// The corner positions also get padding, 20 px from the side and 60 px from the top. An
		// unknown type gets no rule, so RelativeLayout places it at the top-left.
		if (type == mBottom) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (type == mTop) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (type == mLeft) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		} else if (type == mRight) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		} else if (type == mLeftTop) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			linearLayout.setPadding(20, 60, 0, 0);
		} else if (type == mRightTop) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			linearLayout.setPadding(0, 60, 20, 0);
		}
		linearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is forwarded for the matching position, and the dialog is then dismissed
				// in every case, including an unknown type.
				if (type == mBottom) {
					mListener.onBottom();
				} else if (type == mTop) {
					mListener.onTop();
				} else if (type == mLeft) {
					mListener.onLeft();
				}else if (type == mRight) {
					mListener.onRight();
				}else if (type == mLeftTop) {
					mListener.onLeftTop();
				}else if (type == mRightTop) {
					mListener.onRightTop();
				}
				dialog_ope.dismiss();
			}
		});
		view.addView(linearLayout, layoutParams);
	}

	public void showOperate() {
		// An ACTION_DOWN that reaches the root, meaning no clickable button consumed it, dismisses
		// the dialog; returning true claims the gesture.
		fahter.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean returnvalue = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (dialog_ope != null)
						dialog_ope.dismiss(); //点击廊弹控制按钮的浮层
					returnvalue = true;
					break;
				}
				return returnvalue;
			}
		});

		// Each call builds a new AnimDialog around fahter with fade-in and fade-out animations and
		// replaces the one that the handlers dismiss.
		dialog_ope = DialogFactory.createAnimDialog(mContext,
				0, fahter, android.R.anim.fade_in,
				android.R.anim.fade_out);
		dialog_ope.show();
	}
}
