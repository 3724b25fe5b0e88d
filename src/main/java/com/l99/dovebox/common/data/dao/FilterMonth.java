/*
 * Holds one month choice: the constructor maps flag, areaId, provinceId and month onto f, a, p and
 * m, and la keeps its FilterCity list.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;
import java.util.List;

/**
 * 专辑中月份筛选分类
 * 
 */

public class FilterMonth implements Serializable {
	private static final long serialVersionUID = -2971011833353015449L;
	// 选中状态
	public int f;
	// 区id
	public int a;
	// 省id
	public int p;
	// 月
	public int m;
	// 城市列表
	public List<FilterCity> la;

	public FilterMonth(int flag, int areaId, int provinceId, int month, List<FilterCity> cities) {
		super();
		this.f = flag;
		this.a = areaId;
		this.p = provinceId;
		this.m = month;
		this.la = cities;
	}

}
