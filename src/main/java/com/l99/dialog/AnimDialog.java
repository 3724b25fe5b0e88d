package com.l99.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

/**
 * A dialog showing content full screen: show() plays animIn on the content, dismiss() plays
 * animOut and dismisses when it ends.
 */
public class AnimDialog extends Dialog {

	private RelativeLayout	mContent;
	private int				mAnimIn;
	private int				mAnimOut;
	private boolean			mDismissing;

	public AnimDialog(Context context, int theme, RelativeLayout content, int animIn, int animOut) {
		super(context, theme);
		mContent = content;
		mAnimIn = animIn;
		mAnimOut = animOut;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(content);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void show() {
		mDismissing = false;
		super.show();
		mContent.startAnimation(AnimationUtils.loadAnimation(getContext(), mAnimIn));
	}

	@Override
	public void dismiss() {
		if (mDismissing || !isShowing()) {
			return;
		}
		mDismissing = true;
		Animation out = AnimationUtils.loadAnimation(getContext(), mAnimOut);
		out.setFillAfter(true);
		mContent.startAnimation(out);
		// dismissed once the animation has run its course
		mContent.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimDialog.super.dismiss();
			}
		}, out.getDuration());
	}
}
