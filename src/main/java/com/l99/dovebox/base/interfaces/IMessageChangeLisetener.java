package com.l99.dovebox.base.interfaces;

/**
 * Callback that reports whether an appreciation was added, along with an appreciation count.
 */
public interface IMessageChangeLisetener {
	public void onMessageChanged(boolean isAppreciateAdded, int appreciateNum);
}
