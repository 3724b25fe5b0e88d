package com.l99.dovebox.base.activity;

import android.view.View;

import com.l99.base.BaseApplication;
import com.l99.client.ErrorResponse;

/**
 * com.l99.base.BaseActivity for the dovebox screens, which hand their root view to setSuperView.
 */
public abstract class BaseActivity<APP extends BaseApplication, T extends ErrorResponse> extends
		com.l99.base.BaseActivity<APP, T> {

	/**
	 * Empty hook, as in the fragments' base classes: the floating chat button is FloatService's
	 * window, shown over every screen.
	 */
	public void setSuperView(View content) {
	}
}
