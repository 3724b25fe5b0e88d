/*
 * Renders one tile of a multi-column layout for a PinDashboard: loadData sets the title text,
 * works out the picture address and sizes the image from the item's stored dimensions, and records
 * the text and image heights. getLayoutHeight then reports the tile's total height, and loadImg
 * queues the picture with ImageLoadFacade for the left, middle or right column. Both read state
 * set by loadData, so loadData must run first. The line height and a 10dp padding are static, so
 * every tile shares them once set. A click opens the tile's dashboard through the hosting Main
 * activity.
 */
package com.l99.dovebox.business.media.pindashboard;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Main;
import com.l99.dovebox.business.media.activity.fragment.Media;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.PinDashboard;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.utils.Utils;

public class MediaItem extends RelativeLayout implements View.OnClickListener {
	
	 /**
	  * Characters assumed to fit on one title line; 15 characters give ceil(15/7) = 3 lines.
	  */
	 public static final int LINE_NUMBERS = 7;
	 /**
	  * Upper bound on image height as a multiple of the column width.
	  */
	 public static final int WIDTH_NUMBER = 6;
	 public static final int MAX_LINES = 3;
	
	/**
	 * Measured once from the first tile's text paint, then reused by every tile.
	 */
	public  static int TV_LINE_HEIGHT;
	
	public  ImageView mImg;
	public  TextView tv;
	public  ProgressBar pb;
	public  PinDashboard mPinDashboard;
	/**
	 * Kept between loadData calls and only looked up when still empty.
	 */
	public  String mPicUrl;

	public float mImgHeight;
	public float mImgWidth;
	public int mTvHeight;

	private int mTvCount = 1;
	
	public MediaItem(Context context) {
		this(context, null);
	}

	public MediaItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_pindashboard,
				this);
		mImg = (ImageView) findViewById(R.id.img);
		tv = (TextView) findViewById(R.id.text);
		pb = (ProgressBar) findViewById(R.id.progress);
	}

	/**
	 * layoutWidth is the column width in pixels; the image is drawn at that width.
	 */
	public void loadData(PinDashboard data,int layoutWidth) {
		mPinDashboard = data;
		pb.setVisibility(View.VISIBLE);
		String title = DashboardPattern.clear(mPinDashboard.title);
		if(!TextUtils.isEmpty(title)){
			tv.setText(title);
			getTvLineHeight(tv);
			tv.setHeight(getTvHeight(title));
			tv.setLines(mTvCount);
			tv.setAutoLinkMask(Linkify.WEB_URLS);
		}else{
			tv.setVisibility(View.GONE);
		}
		// The lookup may still give nothing, in which case the spinner is hidden and the image
		// keeps its inflated size.
		if(TextUtils.isEmpty(mPicUrl)){
			mPicUrl = PhotoAppend.getMediaPinterestPhotoUrl(data,Media.DisplayType.Pinterest);
		}
		if(TextUtils.isEmpty(mPicUrl)){
			pb.setVisibility(View.GONE);
		}else{
			mImg.setLayoutParams(getSwitcherLayoutParams(layoutWidth));
		}
		setOnClickListener(this);
		this.setBackgroundResource(R.drawable.dashboard_background);
	}
	
	/**
	 * The result is only current after loadData; a tile with no title contributes its last stored
	 * text height, initially 0.
	 */
	public int getLayoutHeight(){
		int height = (int)(mTvHeight + mImgHeight);
		if(EXTRA_HEIGHT ==0){
			EXTRA_HEIGHT = Utils.dip2px(getContext(),10);
		}
		return height+EXTRA_HEIGHT;
	}

	/**
	 * Tiles without a picture address queue nothing, so no image load is requested for them.
	 */
	public void loadImg(int index, MediaView.EnumLayout layout, MediaView pinDashboardView,boolean isNeedLoadImg) {
		switch (layout) {
		case LEFT:
			if (!TextUtils.isEmpty(mPicUrl)){
				ImageLoadFacade.getInstance().addLeftItemCmd(index, pinDashboardView,isNeedLoadImg);
			}
			break;
		case MIDDLE:
			if (!TextUtils.isEmpty(mPicUrl)){
				ImageLoadFacade.getInstance().addMidItemCmd(index, pinDashboardView,isNeedLoadImg);
			}
			break;
		case RIGHT:
			if (!TextUtils.isEmpty(mPicUrl)){
				ImageLoadFacade.getInstance().addRightItemCmd(index, pinDashboardView,isNeedLoadImg);
			}
			break;
		}
	}
	
	private int getTvLineHeight(TextView tv) {
		if (TV_LINE_HEIGHT == 0)
			TV_LINE_HEIGHT = (int) (tv.getPaint().getFontMetrics().descent
					- tv.getPaint().getFontMetrics().top + 2);
		return TV_LINE_HEIGHT;
	}

	private int getTvHeight(String title) {
		if (TextUtils.isEmpty(title))
			return mTvHeight;
		// A 30-character title gives ceil(30/7) = 5, which the next line caps to MAX_LINES, 3.
		mTvCount = (int) Math.ceil(title.toCharArray().length / (double)LINE_NUMBERS);
		mTvCount = mTvCount<=3?mTvCount:MAX_LINES;
		mTvHeight =mTvCount*getTvLineHeight(tv);
		return mTvHeight;
	}

	private RelativeLayout.LayoutParams getSwitcherLayoutParams(
			int baseLineWidth) {
		int height = setImgViewHeight(baseLineWidth);
		return new RelativeLayout.LayoutParams(baseLineWidth, height);
	}
	
	/**
	 * A zero stored width or height is replaced by the column width. With width 400, height 600
	 * and column 200 the image is 600/400*200 = 300 high; with height 0 it is 200/400*200 = 100.
	 */
	public int setImgViewHeight(int baseLineWidth){
		float height = mPinDashboard.height;
		float width = mPinDashboard.width;
		width = (width == 0) ? baseLineWidth : width;
		height = (height == 0) ? baseLineWidth : height;
		mImgWidth = width;
		mImgHeight = (height / mImgWidth) * baseLineWidth;
		if(baseLineWidth*WIDTH_NUMBER<mImgHeight){
			// cap the image height at WIDTH_NUMBER times the width
			mImgHeight = baseLineWidth*WIDTH_NUMBER;
		}
        return (int)mImgHeight;
	}

	/**
	 * The context must be a Main, or the cast throws.
	 */
	@Override
	public void onClick(View v) {
		 ((Main)getContext()).startDashboardFromMedia(mPinDashboard.dashboard_id);
	}
	
	/**
	 * Lazily set to 10dp on the first getLayoutHeight call and added below every tile.
	 */
	private static int EXTRA_HEIGHT = 0;
}
