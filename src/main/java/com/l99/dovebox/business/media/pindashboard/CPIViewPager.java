package com.l99.dovebox.business.media.pindashboard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.l99.dovebox.Main;
import com.l99.dovebox.common.data.dao.PinDashboard;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;

/**
 * Header carousel of the media page: one swipeable page per item showing its picture. A tap opens
 * the item's dashboard. It is gone while it has no items.
 */
public class CPIViewPager extends FrameLayout {

	private final ViewPager mPager;
	private ArrayList<PinDashboard> mData = new ArrayList<PinDashboard>();

	public CPIViewPager(Context context) {
		this(context, null);
	}

	public CPIViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void bindData(ArrayList<PinDashboard> data) {
		mData = data != null ? data : new ArrayList<PinDashboard>();
		mPager.setAdapter(new HeaderAdapter());
		setVisibility(mData.isEmpty() ? GONE : VISIBLE);
	}

	private class HeaderAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PinDashboard item = mData.get(position);
			WebLimitImageView image = new WebLimitImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.loadWebImage(PhotoAppend.appendDashboardUrl(item.image));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Main) getContext()).startDashboardFromMedia(item.dashboard_id);
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
