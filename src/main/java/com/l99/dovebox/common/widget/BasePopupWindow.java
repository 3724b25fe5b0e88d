package com.l99.dovebox.common.widget;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup whose content a subclass builds in initContentView, which runs inside this constructor.
 * showAsDropDownHorizontalCenter centres it on the screen below the anchor and points the top
 * arrow at the anchor's centre.
 */
public abstract class BasePopupWindow extends PopupWindow {

	protected Activity mContext;
	/** the popup itself, for subclasses that address it by this field */
	protected PopupWindow mPopupWindow;
	protected DisplayMetrics mOutMetrics;

	public BasePopupWindow(Activity context) {
		super(context);
		mContext = context;
		mPopupWindow = this;
		mOutMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(mOutMetrics);
		setContentView(initContentView());
	}

	public abstract View initContentView();

	/** offsetX: the anchor's centre, in px from the popup's left edge */
	public abstract void resetTopArrowLocation(int offsetX);

	public void showAsDropDownHorizontalCenter(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int x = (mOutMetrics.widthPixels - getWidth()) / 2;
		resetTopArrowLocation(location[0] + anchor.getWidth() / 2 - x);
		showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, location[1] + anchor.getHeight());
	}
}
