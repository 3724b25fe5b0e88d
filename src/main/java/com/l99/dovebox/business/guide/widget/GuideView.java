/*
 * A swipeable first-run guide that shows one full-screen image per page. After constructing it,
 * call initView, which builds the pages, inflates the layout and attaches the pager adapter and
 * page listener. The start button appears only on the last page, and clicking it calls the confirm
 * callback. isShowGuide decides once per app version whether the guide should be shown.
 */
package com.l99.dovebox.business.guide.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.util.Utility;
import com.l99.support.ConfigWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页导航指南
 */
public class GuideView extends LinearLayout {

	/**
	 * The page views, shared with the adapter, which adds and removes these same objects.
	 */
	private List<View> mViews;
	private Activity mContext;
	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	private OnConfirmListener mCallBack;
	private int mPageCount;
	private Button mStartBtn;
	private int[] mIndicatorList;

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideView(Context context) {
		super(context);
	}
	
	/**
	 * Must be called before the view is used. mContext has to be set before getGuideViews creates
	 * ImageViews with it, and mPageCount before init, because iniView reads it.
	 */
	public void initView(Activity context, OnConfirmListener callBack){
		mContext = context;
		mViews = getGuideViews();
		mCallBack = callBack;
		mPageCount = mViews.size();
		init();
	}
	
	/**
	 * 初始化数据
	 */
	private void init() {
		mInflater = mContext.getLayoutInflater();
		// 初始化界面
		iniView();
		// 初始化导航Pager
		iniViewPager();
	}

	/**
	 * 初始化页面
	 */
	private void iniView() {
		// The layout is inflated without a parent and then added, which makes it a child of this
		// LinearLayout.
		View view = mInflater.inflate(R.layout.layout_index_guide, null);
		addView(view);
		mViewPager = (ViewPager) view
				.findViewById(R.id.layout_index_guide_pager);
		mStartBtn = (Button) view.findViewById(R.id.layout_index_guide_startBtn);
		
		// The button state for the first page is set here; with a single page, that page is also
		// the last one.
		if(mPageCount == 1) {
			mStartBtn.setVisibility(View.VISIBLE);
		} else {
			mStartBtn.setVisibility(View.GONE);
		}
		
		mStartBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCallBack != null)
					mCallBack.confirmListener();
			}
		});

	}

	/**
	 * 初始化可滑动导航小点
	 */
	private void iniViewPager() {
		mViewPager.setAdapter(new GuidePagerAdapter());
		mViewPager.setOnPageChangeListener(new GuidePagerChangeListener());
	}

	/**
	 * 构造导航样式View
	 */
	private List<View> getGuideViews() {
		// Two images give mPageCount 2, so the start button appears only at position 1.
		int[] guideImgs = { R.drawable.guide1, R.drawable.guide2 };
		List<View> guideViews = new ArrayList<View>();

		for (int i = 0; i < guideImgs.length; i++) {
			ImageView imgView = new ImageView(mContext);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imgView.setLayoutParams(params);
			imgView.setBackgroundResource(guideImgs[i]);
			guideViews.add(imgView);
		}
		return guideViews;
	}

	/**
	 * 判断是否需要滑动导航,若版本有跟新则需要导航
	 */
	public static boolean isShowGuide(DoveboxApp context) {
		// On the first call after an install or version change it stores the current version and
		// returns true; later calls return false, even if the guide was never displayed.
		String versionCode = ConfigWrapper.get(
				"com.l99.dovebox.guide_flag_version", null);
		if (versionCode == null
				|| !versionCode.equals(Utility.getVersion(context))) {
			ConfigWrapper.put("com.l99.dovebox.guide_flag_version",
					Utility.getVersion(context));
			ConfigWrapper.commit();
			return true;
		}
		return false;
	}

	/**
	 * 翻页滑动适配器
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		/**
		 * Removes the page from the pager but keeps it in mViews, so instantiateItem can add it
		 * again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		/**
		 * The page view itself serves as the key, which isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no page state.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private class GuidePagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// The indicator changes only when mIndicatorList is set and has an entry for this
			// position.
			if(mIndicatorList != null && mIndicatorList.length > position) {
				findViewById(R.id.layout_index_guide_indicator).setBackgroundResource(mIndicatorList[position]);
			}
			// With 2 pages, selecting position 1 shows the button and swiping back to 0 hides it
			// again.
			if(position == mPageCount - 1) {
				mStartBtn.setVisibility(View.VISIBLE);
			} else {
				mStartBtn.setVisibility(View.GONE);
			}
		}

	}

}
