package com.l99.dovebox.base.interfaces;

/**
 * Callback that triggers an animation, selected by an integer code.
 */
public interface IAnimationListener {
	public void callAnimation(int what);
}
