package com.l99.dovebox.base.interfaces;

/**
 * Argument-free callback that signals a change and carries no data about it.
 */
public interface IMyChanged {
	public void onMyChangeListener();
}
