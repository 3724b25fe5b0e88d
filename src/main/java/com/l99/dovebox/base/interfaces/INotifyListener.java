package com.l99.dovebox.base.interfaces;

/**
 * Three notification callbacks, each passing a canLoop flag plus counts or a time_new value.
 */
public interface INotifyListener {
	public void onNotify(boolean canLoop, int following_num, int notify_num, int friendreq_num);
	public void onNotifyChat(boolean canLoop, int chat_num);
	public void onNotifyTime(boolean canLoop, int time_new);
}
