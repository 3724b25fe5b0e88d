/*
 * Chooses the content builder for a dashboard record by its dashboard_type code and returns that
 * builder's rows. Codes 10, 20, 21 and 30 select text, single photo, multiple photos and video.
 * Any other code throws IllegalAccessError, so callers must pass only these four types.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import com.l99.dovebox.common.data.dao.AbsDashboard;

import java.util.List;

public class AnalysisDashboardData {
	
	public List<DashboardItemData> analysisListData(AbsDashboard d){
		AbsDashboardContent abstractDashboard = null;
		switch (d.dashboard_type) {
		case 10: // text
			abstractDashboard = new DashboardTextContent(d);
			break;
		case 20: // single photo
			abstractDashboard = new DashboardPhotoContent(d);
			break;
		case 21: // multiple photos
			abstractDashboard = new DashboardPhotosContent(d);
			break;
		case 30: // video
			abstractDashboard = new DashboardVedioContent(d);
			break;
		default:
			throw  new IllegalAccessError("Not found Dashboard Type!!!");
		}
		return abstractDashboard.getItemListData();
	}
}
