package com.l99.dovebox.base.interfaces;

/**
 * Dialog callbacks, one for each position: left, right, both top corners, top and bottom.
 */
public interface IOperateDialogListener {
	void onLeft();
	void onRight();
	void onLeftTop();
	void onRightTop();
	void onTop();
	void onBottom();
}
