package com.l99.dovebox.base.interfaces;

public interface IDataSelected<DATA> {
	/**
	 * called when the data has been selected
	 * 
	 * @param data
	 */
	public void onDataSelected(DATA data);
}
