/*
 * Contract for views showing one time range: start and end times, an out-of-bounds flag, display
 * text, and copying values from another source.
 */
package com.l99.dovebox.common.widget.dateslider.timeview;

import com.l99.dovebox.common.widget.dateslider.TimeObject;

/*
 * Interface for views that display a time range
 */
public interface TimeView {
	public long getStartTime();
	public long getEndTime();
	
	public void setOutOfBounds(boolean OOB);
	public boolean isOutOfBounds();
	
	public String getTimeText();
	
	public void setVals(TimeView tv);
	public void setVals(TimeObject to);
	 
}
