package com.l99.dovebox.base.interfaces;

/**
 * Argument-free callback signalling that a re-login has finished.
 */
public interface IReLogining {
	void onReLogined();
}
