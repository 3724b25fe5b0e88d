/*
 * Serializable holder for a single push_set string, fixed at construction and never changed
 * afterwards.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

public class Setting implements Serializable{

	private static final long serialVersionUID = 4952340380018964434L;

	public final String push_set;
	
	public Setting(String push_set) {
		this.push_set = push_set;
	}
	
}
