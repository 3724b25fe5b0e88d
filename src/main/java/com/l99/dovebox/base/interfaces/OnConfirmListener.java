package com.l99.dovebox.base.interfaces;

public interface OnConfirmListener {

	/**
	 * user press confirm to perform actions
	 */
	void confirmListener();
}
