package com.l99.dovebox.base.interfaces;

import com.l99.dovebox.common.data.dao.Dashboard;

/**
 * Callback that hands a Dashboard object to the implementer through onOpeData.
 */
public interface FlyInterface {
	public void onOpeData(Dashboard mData);
}
