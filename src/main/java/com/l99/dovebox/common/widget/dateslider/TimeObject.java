package com.l99.dovebox.common.widget.dateslider;

/**
 * Stores an object containing the text to display and the corresponding
 * start and end times for it (for a TimeView object to use to set its 
 * values)
 */
public class TimeObject {

	/**
	 * The fields are final, so each time range needs a new object.
	 */
	public final CharSequence text;
	public final long startTime;
	public final long endTime;

	public TimeObject(CharSequence cs, long startTime, long endTime){
		this.text = cs;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
