/*
 * Holds a serializable media type entry made of an id, a display name, a color string and a
 * mutable selected flag. The shared S_ALL entry uses id TYPE_ALL and takes its name from string
 * resources, so the class's static initializer calls DoveboxApp.getInstance() when the class is
 * first loaded.
 */
package com.l99.dovebox.common.data.dao;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;

import java.io.Serializable;

public class PinMediaType implements Serializable {
	public static final int   TYPE_ALL     = 0;
	public static final int   TYPE_INVALID = -1;

	private static final long serialVersionUID = -3431887359579833999L;

	/**
	 * S_ALL starts selected, and because it is one shared static instance, calling setSelected on
	 * it changes the state every holder of S_ALL sees.
	 */
	public final static PinMediaType S_ALL     = new PinMediaType(
			TYPE_ALL, DoveboxApp.getInstance().getString(R.string.title_toutiao), "#2089dc", true);

	public final int          media_type_id;
	public final String       media_type_name;
	/**
	 * Unlike the id and the name, the color is not final and can be reassigned after construction.
	 */
	public String             media_type_color;

	/** 用于记录选中状态 */
	private boolean           mSelected;

	public PinMediaType(int id, String name, String color) {
		this.media_type_id = id;
		this.media_type_name = name;
		this.media_type_color = color;
	}

	public PinMediaType(int id, String name, String color, boolean selected) {
		this(id, name, color);
		mSelected = selected;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

}
