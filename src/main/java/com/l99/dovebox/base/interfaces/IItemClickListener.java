package com.l99.dovebox.base.interfaces;

/**
 * Click callback that identifies the clicked item only by an int.
 */
public interface IItemClickListener {
	void onItemClick(int who);
}
