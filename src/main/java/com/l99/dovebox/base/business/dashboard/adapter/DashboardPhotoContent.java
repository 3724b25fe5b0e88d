/*
 * Uses the base constructor for the dashboard and returns the inherited mListData unchanged, with
 * no parsing of its own.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import com.l99.dovebox.common.data.dao.AbsDashboard;

import java.util.List;

public class DashboardPhotoContent extends AbsDashboardContent {
    public DashboardPhotoContent(AbsDashboard data) {
        super(data);
    }

@Override
public List<DashboardItemData> getItemListData() {
	return mListData;
}

}
