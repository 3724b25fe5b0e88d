/*
 * ViewPager adapter that shows each photo URL in a WebImgRelativeLayout, loaded from local storage
 * or from the web according to the flag passed at construction. It keeps the last container it
 * received, so removeItem and destroy can work on pages outside the pager's own callbacks. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged makes the pager rebuild all of
 * its pages.
 */
package com.l99.dovebox.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

public class PhotoAdapter extends PagerAdapter {

	private List<String> mPhotoUrls;

	private ViewGroup mContainer;
	
	private boolean mPhotoLocal = false;
	
	public PhotoAdapter(Context context, List<String> urls,boolean isLocal) {
		mPhotoUrls = urls;
		mPhotoLocal = isLocal;
	}

	@Override
	public int getCount() {
		return mPhotoUrls != null ? mPhotoUrls.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
	
	@Override
    public int getItemPosition(Object object)  {  
        // Makes the pager drop and recreate pages after a removal, instead of keeping old views at
        // positions that have shifted.
        return POSITION_NONE;  
    }  
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (null != container) {
			mContainer = container;
		}
		WebImgRelativeLayout choose_imgLayout = new WebImgRelativeLayout(container.getContext());
		choose_imgLayout.loadImg(mPhotoLocal, mPhotoUrls.get(position));
		container.addView(choose_imgLayout, 0);

		return choose_imgLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// -10 is a signal sent only by destroy(); it asks for the whole container to be cleared
		// rather than a single page.
		if(position==-10){
			removeAll();
		} else {
			mContainer.removeView((View)object);
		}
	}

	private void removeView(int position) {
        if (mContainer.getChildAt(position) instanceof WebView) {
            ((WebView) mContainer.getChildAt(position)).setVisibility(View.GONE);
            ((WebView) mContainer.getChildAt(position)).destroy();
            mContainer.removeView(mContainer.getChildAt(position));
        }
    }
	
	public void removeItem(int position) {
		// The URL is dropped first, then the child at the same index is removed if it is a
		// WebView. The notification comes last, so the pager rebuilds from the shortened list.
		if (mPhotoUrls != null && !mPhotoUrls.isEmpty()) {
			mPhotoUrls.remove(position);
			removeView(position);
			notifyDataSetChanged();
		}
	}
	
	private void removeAll() {
		for (int i = 0, size = mContainer.getChildCount(); i < size; i++) {
			if (mContainer.getChildAt(i) instanceof WebView) {
	            ((WebView) mContainer.getChildAt(i)).setVisibility(View.GONE);
	            ((WebView) mContainer.getChildAt(i)).destroy();
	            mContainer.removeView(mContainer.getChildAt(i));
	        }
		}
	}
	
	public void destroy() {
		if (mContainer != null) {
			destroyItem(mContainer, -10, null);
		}
	}

}
