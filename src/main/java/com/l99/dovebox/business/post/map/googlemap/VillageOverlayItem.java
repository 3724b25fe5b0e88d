/*
 * Wraps a village as a map marker at the village's coordinates, with its name as title and address
 * as snippet, and keeps the village so focus handlers can get it back.
 */
package com.l99.dovebox.business.post.map.googlemap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.l99.dovebox.base.interfaces.IVillage;

public class VillageOverlayItem extends OverlayItem {
	private IVillage mVillage;

	public VillageOverlayItem(IVillage village) {
		// String degrees become integer microdegrees by scaling by 1E6 and truncating; a
		// non-numeric string makes Double.valueOf throw NumberFormatException.
		super(new GeoPoint((int) (Double.valueOf(village.getLat()) * 1E6),
				(int) (Double.valueOf(village.getLng()) * 1E6)), village
				.getName(), village.getAddress());
		mVillage = village;
	}

	public IVillage getVillage() {
		return mVillage;
	}

	@Override
	public boolean equals(Object o) {
		// Two items are equal when their villages share an id; null and other types never are.
		return o != null && o instanceof VillageOverlayItem
				&& ((VillageOverlayItem) o).getVillage().getId() == mVillage
						.getId();
	}
}
