/*
 * Overrides the per-kind hooks of MultiPhotosLayout to add one timeline Dashboard entry's images
 * as child views. Text, video-logo and photo entries each add a single image through addImg. Photo
 * sets of up to three become stacked full-size items. Larger sets show the first photo large and
 * the rest in a grid of 160-pixel cells, sized from the screen width by caculateLayoutParams.
 * getGridView then trims that grid to full rows and edits the size array it was given.
 */
package com.l99.dovebox.business.timeline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.business.dashboard.adapter.MultiPhotosLayout;
import com.l99.dovebox.base.business.dashboard.dao.Photo;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.dovebox.common.widget.UnClickAdaptiveLayout;

import java.util.ArrayList;

public class MPTimeLineLayout extends MultiPhotosLayout {
	private final int SPACE = 6;
	/**
	 * Height cap for the large first photo of a set: 800 when DoveboxApp.screenWidth exceeds 480,
	 * otherwise 480.
	 */
	private int MAX_HEIGHT_PHOTOS_FIRST;

	public MPTimeLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (DoveboxApp.screenWidth > 480) {
			MAX_HEIGHT_PHOTOS_FIRST = 800;
		} else {
			MAX_HEIGHT_PHOTOS_FIRST = 480;
		}

	}

	public MPTimeLineLayout(Context context) {
		this(context, null);
	}

	protected String getTextPhotoUrl(Dashboard dashboard) {
		return PhotoAppend.getTimeLinePhotoUrl(dashboard.source_image,
				dashboard.width, dashboard.height);
	}

	protected String getPhotoUrl(Dashboard dashboard) {
		// A zero local_dashboard_id gets a sized timeline URL built from big_path, and any other
		// id uses big_path as it is.
		return dashboard.local_dashboard_id == 0 ? PhotoAppend
				.getTimeLinePhotoUrl(dashboard.big_path, dashboard.width,
						dashboard.height) : dashboard.big_path;
	}

	@Override
	protected void addVedio(Dashboard dashboard) {
		if (!TextUtils.isEmpty(dashboard.video_logo))
			addImg(dashboard, dashboard.video_logo);
	}

	@Override
	protected void addPhoto(Dashboard dashboard) {
		String url = getPhotoUrl(dashboard);
		if (!TextUtils.isEmpty(url))
			addImg(dashboard, url);
	}

	@Override
	protected void addText(Dashboard dashboard) {
		String url = getTextPhotoUrl(dashboard);
		if (!TextUtils.isEmpty(url))
			addImg(dashboard, url);
	}

	private void addImg(final Dashboard dashboard, String url) {
		PhotosItemTimeLine photosItemTimeLine = new PhotosItemTimeLine(
				getContext());
		// Stores the dashboard on the item, and the item's image-load callback reads it later.
		photosItemTimeLine.setLayoutParams(dashboard);
		if (dashboard.dashboard_type == 30)
			photosItemTimeLine.loadPhoto(dashboard.width, dashboard.height, url,true);
		else
			photosItemTimeLine.loadPhoto(dashboard.width, dashboard.height, url);
		addView(photosItemTimeLine);
	}

	@Override
	protected void addPhotos(Dashboard dashboard) {
		if (dashboard == null || dashboard.photos == null
				|| dashboard.photos.isEmpty())
			return;
		final int sum = dashboard.photos.size();
		if (sum > 3) {
			// First photo is shown large, the rest go into a grid below it
			boolean isFrist = true;
			ArrayList<String> photos = new ArrayList<String>();
			// The grid is sized for every photo after the first, before entries with an empty
			// big_path are skipped.
			int[] lp = caculateLayoutParams(sum - 1);
			for (Photo item : dashboard.photos) {
				if (TextUtils.isEmpty(item.big_path))
					continue;
				if (isFrist) {
					isFrist = false;
					// The large photo is 12 pixels narrower than the grid, so a 486-pixel grid
					// gives a 474-pixel-wide photo.
					int m = lp[0] - 12;
					addPhotosFrist(item, m, item.width, item.height);
				} else {
					photos.add(PhotoAppend.getTimeLinePhotosUrl(item.big_path));
				}
			}

			if (photos == null || photos.size() == 0)
				return;
			addView(getGridView(photos, dashboard, lp));
		} else {
			for (Photo item : dashboard.photos) {
				if (TextUtils.isEmpty(item.big_path))
					continue;
				int width = PhotoAppend.getPhotoWidth(item.width, item.height);
				addOnePhoto(item, width, PhotoAppend.getPhotoHeight(width,
						item.width, item.height));
			}
		}
	}

	private View getGridView(ArrayList<String> photos, Dashboard dashboard,
			int[] lp) {
		int sum = photos.size();
		// Recovers the column count from the grid width: (486 - 6) / 160 = 3.
		int max_col_num = (lp[0] - 6) / 160;
		if (sum > max_col_num) {
			// Drop the incomplete last row and shrink the grid height by one row
			int a = sum % max_col_num;
			if (a > 0) {
				// With 5 photos in 3 columns, a = 2, so the last 2 photos are dropped and the
				// height goes from 326 to 166; this also changes the caller's lp array.
				lp[1] -= (154 + 6);
				for (int i = 0; i < a; i++) {
					photos.remove(sum - 1 - i);
				}
			}
		}

		UnClickAdaptiveLayout imgViews = new UnClickAdaptiveLayout(
				getContext());
		imgViews.setHorizontalSpacing(SPACE);
		imgViews.setVerticalSpacing(SPACE);
		imgViews.setLayoutParams(new LinearLayout.LayoutParams(lp[0], lp[1]));
		ItemGridAdapter adapter = new ItemGridAdapter(getContext());
		imgViews.setAdapter(adapter);
		adapter.updateData(photos);
		return imgViews;
	}

	private void addPhotosFrist(Photo photo, int toWidth, int width, int height) {
		int toHeight = 0;
		if (width > 0) {
			toHeight = (toWidth * height) / width;
		}

		// A non-positive photo width leaves toHeight at 0, which passes this check. A 1000x1500
		// photo at 474 wide gives 711, which is kept under the 800 cap but cut to 480 on narrow
		// screens.
		if ((toHeight < 0) || (MAX_HEIGHT_PHOTOS_FIRST < toHeight)) {
			toHeight = MAX_HEIGHT_PHOTOS_FIRST;
		}

		PhotosItemTimeLine photosItemTimeLine = new PhotosItemTimeLine(
				getContext());
		photosItemTimeLine.loadPhoto(toWidth, toHeight,
				PhotoAppend.getTimeLinePhotosFirstUrl(photo.big_path, toWidth,
						toHeight));
		// The item is SPACE taller than the image and padded SPACE at the bottom, which leaves a
		// gap below it.
		photosItemTimeLine.setItemWidthHeight(toWidth, toHeight + SPACE);
		photosItemTimeLine.setPadding(0, 0, 0, SPACE);
		photosItemTimeLine.setPhotosBackGround(false);
		addView(photosItemTimeLine);
	}

	private void addOnePhoto(Photo photo, int width, int height) {
		PhotosItemTimeLine photosItemTimeLine = new PhotosItemTimeLine(
				getContext());
		photosItemTimeLine.loadPhoto(width, height,
				PhotoAppend.getTimeLinePhotoUrl(photo.big_path, width, height));
		photosItemTimeLine.setItemWidthHeight(width, height + SPACE);
		photosItemTimeLine.setPadding(0, 0, 0, SPACE);
		photosItemTimeLine.setPhotosBackGround(false);
		addView(photosItemTimeLine);
	}

	private int[] caculateLayoutParams(int size) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Usable width is the screen width less 50 density-scaled pixels, so 720 pixels at density
		// 2 leaves 620, and 620 / 160 = 3 columns.
		int width = (int) (dm.widthPixels - 50 * dm.density);
		int row, col;
		int max_col_num = width / 160;
		// Fewer photos than columns fit in one row, otherwise the row count rounds up. For
		// example, 5 photos in 3 columns take 2 rows, giving a grid 326 high and 486 wide.
		if (size < max_col_num) {
			row = 1;
			col = size;
		} else {
			col = max_col_num;
			row = (int) Math.ceil((float) size / col);
		}
		int heught = 160 * row + SPACE;
		width = 160 * col + SPACE;
		return new int[] { width, heught };
	}

}
