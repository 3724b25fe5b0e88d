/*
 * An immutable serializable record for a category; every field is final and is set once by the
 * constructor, in the same order as its parameters.
 */
package com.l99.nyx.data.dto;

import java.io.Serializable;

public class Category implements Serializable {

	private static final long serialVersionUID = 7757761758034450447L;
	
	/**
	 * create_time is kept as a string; no parsing happens here.
	 */
	public Category(int type_id, String type_name, String description,
			String create_time, int template, int priority) {
		super();
		this.type_id = type_id;
		this.type_name = type_name;
		this.description = description;
		this.create_time = create_time;
		this.template = template;
		this.priority = priority;
	}
	public final int type_id;
	public final String type_name;
	public final String description;
	public final String create_time;
	public final int template;
	public final int priority;
	

}
