/*
 * Mutable serializable bean with public fields. The no-argument constructor leaves them at 0 and
 * null, and the other constructor sets all four.
 */
package com.l99.dovebox.base.business.dashboard.dao;

import java.io.Serializable;

/**
 * 资源跳转信息
 *
 */
public class Meta implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id;
	public String text;
	public long longNO;
	public String name;

	public Meta() {

	}

	public Meta(long id, String text, long longNO, String name) {
		this.id = id;
		this.text = text;
		this.longNO = longNO;
		this.name = name;
	}

}
