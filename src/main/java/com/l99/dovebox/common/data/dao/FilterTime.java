/*
 * Holds one year choice, the top of a FilterTime→FilterMonth→FilterCity nesting, with helpers that
 * scan the month list.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;
import java.util.List;

/**
 * 时间筛选器实体类
 * 
 */

public class FilterTime implements Serializable {
	private static final long serialVersionUID = 3673845181981819757L;
	// 选中状态
	public int f;
	// 区id
	public int a;
	// 省id
	public int p;
	// 年
	public int y;
	// 月份列表
	public List<FilterMonth> ma;

	public FilterTime(int flag, int areaId, int provinceId, int year, List<FilterMonth> months) {
		super();
		this.f = flag;
		this.a = areaId;
		this.p = provinceId;
		this.y = year;
		this.ma = months;
	}

	/**
	 * Returns 0 for a null or empty list; otherwise the smallest m, so months 3, 7 and 5 give 3.
	 */
	public int getMinMonth() {
		int minM = 0;
		if (ma != null && ma.size() != 0) {
			minM = Integer.MAX_VALUE;
			for (int i = 0; i < ma.size(); i++) {
				FilterMonth fm = ma.get(i);
				if (fm.m < minM) {
					minM = fm.m;
				}
			}
		}
		return minM;
	}

	/**
	 * Starts from 0, so it returns 0 for an empty list or when no m is positive; months 3, 7 and 5
	 * give 7.
	 */
	public int getMaxMonth() {
		int maxM = 0;
		if (ma != null && ma.size() != 0) {
			for (int i = 0; i < ma.size(); i++) {
				FilterMonth fm = ma.get(i);
				if (fm.m > maxM) {
					maxM = fm.m;
				}
			}
		}
		return maxM;
	}

}
