package com.l99.dovebox.base.interfaces;

import android.view.View;

/**
 * Callback fired with the View involved when the media type changes.
 */
public interface IMediaTypeChanged {
	void mediaTypeChange(View view);
}
