/*
 * Immutable serializable check-in record that other code reads as an IVillage, through getters
 * that map its fields onto that interface. Coordinates and time are kept as strings, and check_id
 * is what the interface reports as the id.
 */
package com.l99.dovebox.base.business.dashboard.dao;

import com.l99.dovebox.base.interfaces.IVillage;

import java.io.Serializable;

public class CheckLocal implements Serializable, IVillage{
	
	private static final long serialVersionUID = 7715511089565907884L;
	public final long check_id;
	public final long check_local;
	public final String check_local_name;
	public final String content;
	public final String check_time;
	public final String lat;
	public final String lng;
	public final int check_status;
	public final String client;
	
	public CheckLocal(long check_id, long check_local, String check_local_name, String content, String check_time, 
			String lat, String lng, int check_status, String client){
		this.check_id = check_id;
		this.check_local = check_local;
		this.check_local_name = check_local_name;
		this.content = content;
		this.check_time = check_time;
		this.lat = lat;
		this.lng = lng;
		this.check_status = check_status;
		this.client = client;
	}

	@Override
	public String getLat() {
		return lat;
	}

	@Override
	public String getLng() {
		return lng;
	}

	@Override
	public long getId() {
		return check_id;
	}

	@Override
	public String getName() {
		return check_local_name;
	}

	/**
	 * No separate address field is kept, so the address reported is the place name, the same value
	 * getName returns.
	 */
	@Override
	public String getAddress() {
		return check_local_name;
	}

	/**
	 * No category image is stored, so callers must cope with null here.
	 */
	@Override
	public String getCatImage() {
		return null;
	}
}
