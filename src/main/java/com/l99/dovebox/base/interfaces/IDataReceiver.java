package com.l99.dovebox.base.interfaces;

import java.util.List;

public interface IDataReceiver<DATA> {
	/**
	* called when data has been received .
	*/
	public void onDataReceive(List<DATA> dataList);
}
