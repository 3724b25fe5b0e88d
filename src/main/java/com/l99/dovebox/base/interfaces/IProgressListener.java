package com.l99.dovebox.base.interfaces;

/**
 * Callback invoked when a progress element is clicked, carrying no data.
 */
public interface IProgressListener {
	void onProgressClicked();
}
