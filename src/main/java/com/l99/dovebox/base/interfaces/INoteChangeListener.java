package com.l99.dovebox.base.interfaces;

/**
 * Callback with two flags, one for active and one for passive additions.
 */
public interface INoteChangeListener {
	public void onNoteChaged(boolean isActiveAdded, boolean isPassiveAdded);
}
