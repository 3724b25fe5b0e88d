package com.l99.dovebox.base.interfaces;

/**
 * Callback reporting through a single boolean whether a request completed.
 */
public interface RequestResultListener {
	public void onRequestResult(boolean complete);
}
