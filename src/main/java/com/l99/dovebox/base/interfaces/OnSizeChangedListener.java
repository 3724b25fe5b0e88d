package com.l99.dovebox.base.interfaces;

public interface OnSizeChangedListener {
	
	/**
	 * size has been changed
	 * 
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
	void onSizeChanged(int w, int h, int oldw, int oldh);
}
