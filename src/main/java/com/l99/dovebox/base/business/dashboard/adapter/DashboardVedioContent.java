/*
 * Returns null instead of a list, so callers have to handle a null result.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import com.l99.dovebox.common.data.dao.AbsDashboard;

import java.util.List;

public class DashboardVedioContent extends AbsDashboardContent {

    public DashboardVedioContent(AbsDashboard data) {
        super(data);
    }

    @Override
    public
    List<DashboardItemData> getItemListData() {
        return null;
    }

}
