/*
 * Holds Dashboard items; the copy constructor shares the source's list reference.
 */
package com.l99.dovebox.common.data.dto;

import com.l99.dovebox.common.data.dao.Dashboard;

import java.util.ArrayList;

public class Feed {
	public ArrayList<Dashboard> items;

	public Feed(Feed f) {
		items = f.items;
	}
}
