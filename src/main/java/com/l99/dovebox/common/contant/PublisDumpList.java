/*
 * Holds a copy of a PublishDump list; the constructor copies _data, which must not be null, into a
 * new ArrayList.
 */
package com.l99.dovebox.common.contant;

import java.util.ArrayList;

public class PublisDumpList {
	public static final String KEY = "com.l99.dovebox.app.PublisDumpList";
	public final ArrayList<PublishDump> mData;

	public PublisDumpList(ArrayList<PublishDump> _data) {
		ArrayList<PublishDump> newTData = new ArrayList<PublishDump>();
		newTData.addAll(_data);
		mData = newTData;
	}

}
