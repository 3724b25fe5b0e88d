/*
 * Wraps a copy of a list of searched users, with a fixed key string equal to the class's full
 * name.
 */
package com.l99.dovebox.common.contant;

import com.l99.nyx.data.dto.NYXUser;

import java.util.ArrayList;
import java.util.List;

public class SearchNameDumpList  {
	public static final String KEY = "com.l99.dovebox.common.contant.SearchNameDumpList";
	public final ArrayList<NYXUser> mData;
	
	/**
	 * Copies into a new list, so the caller's later edits do not show here; a null argument throws
	 * from addAll.
	 */
	public SearchNameDumpList(List<NYXUser> mUserSearch) {
		ArrayList<NYXUser> newTData = new ArrayList<NYXUser>();
		newTData.addAll(mUserSearch);
		mData = newTData;
	}
	public ArrayList<NYXUser> getmData() {
		return this.mData != null ? this.mData : null;
	}
	

}
