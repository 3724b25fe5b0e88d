/*
 * Immutable serializable holder that pairs a URL with two board ids, all set once by the
 * constructor and read through public final fields.
 */
package com.l99.dovebox.base.business.dashboard.dao;

import java.io.Serializable;

public class AppUrl implements Serializable{

	private static final long serialVersionUID = 3237013523054399827L;
	public final long boardId;
	public final long currBoardId;
	public final String url;

	public AppUrl(long boardId, long currBoardId, String url) {
		this.boardId = boardId;
		this.currBoardId = currBoardId;
		this.url = url;
	}

}
