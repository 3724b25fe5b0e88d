package com.l99.dovebox.business.media.pindashboard;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.l99.utils.BitmapWorkerTask;

import java.util.List;

/**
 * Image loads of the waterfall's three columns, run on BitmapWorkerTask's queue. A command with
 * load true fetches that item's picture. One with load false says the column moved to index: the
 * items the column shows from its current index on (MediaView.mCurrentXIndex and the next three,
 * the ones MediaView keeps) are fetched. removeAllCmd drops the loads not yet shown.
 */
public class ImageLoadFacade {

	private static ImageLoadFacade s_instance;
	/** raised by removeAllCmd; a load started under an older value is dropped */
	private volatile int mGeneration;

	public static synchronized ImageLoadFacade getInstance() {
		if (s_instance == null) {
			s_instance = new ImageLoadFacade();
		}
		return s_instance;
	}

	private ImageLoadFacade() {
	}

	public void addLeftItemCmd(int index, MediaView view, boolean load) {
		addCmd(view.mLeftCache, MediaView.mCurrentLeftIndex, index, load);
	}

	public void addMidItemCmd(int index, MediaView view, boolean load) {
		addCmd(view.mMidCache, MediaView.mCurrentMidIndex, index, load);
	}

	public void addRightItemCmd(int index, MediaView view, boolean load) {
		addCmd(view.mRightCache, MediaView.mCurrentRightIndex, index, load);
	}

	public void removeAllCmd() {
		mGeneration++;
	}

	private void addCmd(List<MediaItem> column, int current, int index, boolean load) {
		if (column == null) return;
		if (load) {
			if (index < column.size()) loadItem(column.get(index));
			return;
		}
		// e.g. current 5: an item added at 7 is fetched, one at 12 waits for the column to get there
		for (int i = Math.max(index, current); i <= current + 3 && i < column.size(); i++) {
			loadItem(column.get(i));
		}
	}

	/** fetches the item's picture unless it already shows one */
	private void loadItem(final MediaItem item) {
		if (item.mPicUrl == null || item.mPicUrl.length() == 0 || item.mImg.getDrawable() != null) return;
		final int generation = mGeneration;
		BitmapWorkerTask.getInstance().load(item.mImg, item.mPicUrl, new BitmapWorkerTask.Callback() {
			@Override
			public Bitmap formatBitmap(Bitmap bitmap) {
				return bitmap;
			}

			@Override
			public boolean isContinue() {
				return generation == mGeneration;
			}

			@Override
			public void setImage(View view, Bitmap bitmap, String url) {
				if (bitmap == null) return;
				if (generation != mGeneration || ((ImageView) view).getDrawable() != null) {
					bitmap.recycle();
					return;
				}
				((ImageView) view).setImageBitmap(bitmap);
				item.pb.setVisibility(View.GONE);
			}
		}, false);
	}
}
