// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib, not served by any registry): a
// content view with a left (primary) and a right (secondary) menu, built on support-v4's DrawerLayout.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

// isShown() stays View's own: Main asks it with an empty back stack to show its exit dialog on the home screen.
public class SlidingMenu extends DrawerLayout {

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The content goes first, so the menus lie above it. */
	public void setContent(View view) {
		addView(view, 0, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		addView(view, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public void setSecondaryMenu(View view) {
		addView(view, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	/** DrawerLayout 19.1.0 always animates, so animate is not used by the show methods. */
	public void showMenu(boolean animate) {
		closeDrawers();
		openDrawer(Gravity.LEFT);
	}

	public void showSecondaryMenu(boolean animate) {
		closeDrawers();
		openDrawer(Gravity.RIGHT);
	}

	public void showContent(boolean animate) {
		closeDrawers();
	}

	public boolean isMenuShowing() {
		return isDrawerOpen(Gravity.LEFT) || isDrawerOpen(Gravity.RIGHT);
	}

	/** Locking keeps a closed menu from being dragged open; showMenu still opens it. */
	public void setSlidingEnabled(boolean enabled) {
		setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED);
	}
}
