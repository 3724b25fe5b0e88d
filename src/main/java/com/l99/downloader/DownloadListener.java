/*
 * Declares five download callbacks (start, progress, end, error and cancel), each given an int
 * state and an int id, along with state constants running from -1 to 3.
 */
package com.l99.downloader;

public interface DownloadListener {

	public static final int STATE_ERROR = -1;
	public static final int STATE_START = 0;
	public static final int STATE_PROCESSING = 1;
	public static final int STATE_END = 2;
	public static final int STATE_CANCEL = 3;

	public void onDownloadStart(int state, int id);

	public void onDownloadProgress(int state, int id);

	public void onDownloadEnd(int state, int id);

	public void onDownloadError(int state, int id);

	public void onDownloadCancel(int state, int id);
}
