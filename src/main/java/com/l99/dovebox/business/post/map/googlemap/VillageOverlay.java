/*
 * Holds village markers for a Google map, backing ItemizedOverlay with a plain list that the
 * overlay re-reads through size and createItem whenever populate runs.
 */
package com.l99.dovebox.business.post.map.googlemap;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.l99.dovebox.base.interfaces.IVillage;

import java.util.ArrayList;
import java.util.List;

public class VillageOverlay extends ItemizedOverlay<VillageOverlayItem> {
	protected List<VillageOverlayItem> items = new ArrayList<VillageOverlayItem>();

	public VillageOverlay(Drawable defaultMarker) {
		// boundCenterBottom sets the marker's bounds so its bottom centre sits on each village's
		// point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlayItem(IVillage village) {
		items.add(new VillageOverlayItem(village));
		populate();
	}

	public void addOverlayItems(List<IVillage> villages) {
		for (IVillage village : villages) {
			items.add(new VillageOverlayItem(village));
		}
		// populate must follow the additions so the overlay rebuilds its items; an empty list
		// still populates, to zero items.
		populate();
	}

	public void clearOverlayItems() {
		items.clear();
	}

	@Override
	protected VillageOverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
