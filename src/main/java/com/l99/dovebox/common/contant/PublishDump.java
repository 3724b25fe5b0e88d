/*
 * Bundles two lists of request parameters and a list of file path strings under a numeric id
 * chosen once when the object is built.
 */
package com.l99.dovebox.common.contant;

import android.os.Parcel;
import android.os.Parcelable;

import com.l99.client.ApiParam;

import java.util.ArrayList;
import java.util.UUID;

public final class PublishDump implements Parcelable {

	/**
	 * The value is the low 64 bits of a fresh random UUID, so each instance gets its own id at
	 * construction and keeps it.
	 */
	public final long dumpId = UUID.randomUUID().getLeastSignificantBits();
	public final ArrayList<ApiParam<?>> mPData;
	public final ArrayList<ApiParam<?>> mOData;
	public final ArrayList<String> mFiles;

	/**
	 * The three lists are stored as given, not copied, so later changes the caller makes to them
	 * show through here.
	 */
	public PublishDump(ArrayList<ApiParam<?>> photo_data, ArrayList<ApiParam<?>> other_data, ArrayList<String> files) {
		mPData = photo_data;
		mOData = other_data;
		mFiles = files;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static final Creator<PublishDump> CREATOR = new Creator<PublishDump>() {

		@Override
		public PublishDump createFromParcel(Parcel source) {
			return null;
		}

		@Override
		public PublishDump[] newArray(int size) {
			return null;
		}

	};

}
