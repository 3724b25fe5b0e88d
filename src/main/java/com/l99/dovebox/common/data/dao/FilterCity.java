/*
 * Holds one location choice in an album filter, with the constructor filling f, a, p and n from
 * flag, areaId, provinceId and name, plus coordinates.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

/**
 * 专辑中地点筛选分类
 * 
 */

public class FilterCity implements Serializable {
	private static final long serialVersionUID = 2081456766547791775L;
	// 选中状态
	public int f;
	// 区id
	public int a;
	// 省id
	public int p;
	// 名字
	public String n;
	public float lng;
	public float lat;

	public FilterCity(int flag, int areaId, int provinceId, String name, float lng, float lat) {
		this.f = flag;
		this.a = areaId;
		this.p = provinceId;
		this.n = name;
		this.lng = lng;
		this.lat = lat;
	}
}
