package com.l99.dovebox.base.interfaces;

public interface OnCancelListener {

	/**
	 * user press cancel to cancel a dialog
	 */
	void cancelListener();
}
