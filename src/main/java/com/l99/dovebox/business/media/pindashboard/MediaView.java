/*
 * Lays out a feed of PinDashboard items in three columns and manages which item images stay in
 * memory as the user scrolls. bindData takes the items three at a time. It pairs the shortest item
 * of each group with the tallest column and the tallest item with the shortest column. Each item
 * then goes through an add*View/add*Cache pair, which records the item, its bottom edge and the
 * new column height. findThreeIndex maps a scroll offset to the item at that offset in each column
 * using those bottom edges, releases bitmaps outside a small window and queues loads through
 * ImageLoadFacade. reSet clears every list, counter and index so a later bind starts from an empty
 * layout.
 */
package com.l99.dovebox.business.media.pindashboard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.common.data.dao.PinDashboard;
import com.l99.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片自适应布局
 *
 */
public class MediaView extends LinearLayout {
	/**
	 * Pager that bindHeadData fills; it takes no part in the three-column layout.
	 */
	private CPIViewPager mCPIViewPager;
	private final static int ARRAY_SIZE=1000;
	/**
	 * Gap in pixels placed under every item; static, so it is computed from 7dp on the first add
	 * and then shared by every MediaView.
	 */
	public static int SPACE_HEIGHT=0;
	private final static int SPACE_INIT_VALUE=7;  //7dp
	private LinearLayout mLeftLayout, mMidLayout, mRightLayout;
	/**
	 * Items added to any column since the last reSet; findThreeIndex releases off-window bitmaps
	 * only once this exceeds 18.
	 */
	public int mPinDashboardCount;

	/**
	 * 重置变量
	 */
	public void reSet() {
		//如果有PinDashboard在图片加载就强制停止
		removeAllViewsAndDrawables();
		// The release of views and drawables above runs before the current indices are zeroed,
		// because removeCurrentDrawables reads them; pending load commands are then cleared.
		ImageLoadFacade.getInstance().removeAllCmd();
		mLeftLayoutH=0;
		mMidLayoutH=0;
		mRightLayoutH=0;
		if(mLeftCache!=null) mLeftCache.clear();
		if(mMidCache!=null) mMidCache.clear();
		if(mRightCache!=null) mRightCache.clear();
		mPinDashboardCount=0;
		// The height arrays are dropped rather than cleared, and initDataContainer allocates new
		// ones on the next bind.
		mLeftH=null;
		mMidH=null;
		mRightH=null;
		mLeftHIndex=0;
		mMidHIndex=0;
		mRightHIndex=0;
		mLeftCacheSize=0;
		mMidCacheSize=0;
		mRightCacheSize=0;
		// These indices are static, so this zeroes them for every MediaView.
		mCurrentLeftIndex=0;
		mCurrentMidIndex=0;
		mCurrentRightIndex=0;
		//刷新标示
		media_frist_id=0;
	}


	/**
	 * Column identifier passed to MediaItem.loadImg together with the item's index in that column.
	 */
	public enum EnumLayout {
		LEFT, MIDDLE, RIGHT
	}

	public MediaView(Context context) {
		this(context, null);
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Inflates layout_pindashboard into this view and looks up the pager and the three column
	 * layouts that the add*View methods append to; called from the constructor, so the columns
	 * exist before any bind.
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		LayoutInflater.from(getContext()).inflate(R.layout.layout_pindashboard,
				this);

		mCPIViewPager=(CPIViewPager) findViewById(R.id.main_media_rlayout_header);
		mLeftLayout = (LinearLayout) findViewById(R.id.lLayout1);
		mMidLayout = (LinearLayout) findViewById(R.id.lLayout2);
		mRightLayout = (LinearLayout) findViewById(R.id.lLayout3);
	}

	//绑定头数据
	public void bindHeadData(ArrayList<PinDashboard> dats){
		mCPIViewPager.bindData(dats);
	}

	public int mLayoutWidth;
	/**
	 * Running height of each column in pixels, including the gap after its last item; bindData
	 * compares these to pick columns.
	 */
	private int mLeftLayoutH, mMidLayoutH, mRightLayoutH;
	public int mLeftCacheSize,mMidCacheSize,mRightCacheSize;
	public ArrayList<MediaItem> mLeftCache, mMidCache, mRightCache;
	/**
	 * Per-column bottom edges: mLeftH[i] is the column height just after item i was added, before
	 * its gap, so item i spans from mLeftH[i] minus its height up to mLeftH[i]. Only the first
	 * 1000 items of a column are recorded.
	 */
	public int[] mLeftH, mMidH, mRightH;
	private int mLeftHIndex,mMidHIndex,mRightHIndex;
	/**
	 * Index of the item found at the last scroll offset in each column; static, so shared by every
	 * instance.
	 */
	public static int mCurrentLeftIndex, mCurrentMidIndex, mCurrentRightIndex;

	/**
	 * 上拉刷新刷新的临时标示
	 */
	private long media_frist_id;

	/**
	 * 图片列表数据在3列中的自适应布局
	 * @param allDatas 图片列表数据
	 * @param isUpRefresh 是否为上拉刷新
	 */
	public void bindData(ArrayList<PinDashboard> allDatas,boolean isUpRefresh) {
		//绑定数据
		int fix_bind_size = Integer.parseInt("18");
		// While media_frist_id is still 0 this is the whole list; after that it is only a tail of
		// it (see getSubList).
		List<PinDashboard> datas=getSubList(allDatas, fix_bind_size);

		// On pull-up, an unchanged first id returns without binding. A changed one clears
		// everything, and because reSet zeroes media_frist_id, the second getSubList returns the
		// whole list.
		if(isUpRefresh){
			//上拉刷新
			if(media_frist_id!=0 && datas!=null && !datas.isEmpty()){
				if(allDatas.get(0).media_id==media_frist_id){
					return;
				}else{
					reSet();
					datas=getSubList(allDatas, fix_bind_size);
				}
			}
		}

		// Runs before the empty check so the caches and arrays exist even when nothing is bound.
		initDataContainer();

		if(datas==null || datas.isEmpty()){
			return;
		}

		int len=datas.size();

		// Items are placed in groups of three; a short final group uses 0 for the missing heights.
		for(int c=0;c<len;c+=3){

			//记录第一个id作为刷新标示
			if(c==0 && media_frist_id==0){
				// The id of the list's first item becomes the marker that the next pull-up
				// compares against.
				media_frist_id=datas.get(0).media_id;
			}

			int value1=datas.get(c).height;
			int value2=c+1<len?datas.get(c+1).height:0;
			int value3=c+2<len?datas.get(c+2).height:0;

			// Example: column heights 300, 100, 200 give maxLayout 0, minLayout 1, midLayout 2.
			// Item heights 50, 120, 80 give maxValue 1, minValue 0, midValue 2. So item c goes
			// left, item c+1 to the middle and item c+2 right, which keeps the columns close in
			// height.
			int maxLayout=caculateMaxValuePosition(mLeftLayoutH, mMidLayoutH, mRightLayoutH);
			int minLayout=caculateMinValuePostion(mLeftLayoutH, mMidLayoutH, mRightLayoutH);
			int midLayout=caculateMidValuePostion(maxLayout, minLayout);

			int maxValue=caculateMaxValuePosition(value1, value2, value3);
			int minValue=caculateMinValuePostion(value1, value2, value3);
			int midValue=caculateMidValuePostion(maxValue, minValue);

			// A 0 standing in for a missing item can make minValue point past the end of the list;
			// this check skips that slot.
			if (c + minValue < len) {
				MediaItem minItem=new MediaItem(getContext());
				minItem.loadData(datas.get(c+minValue), mLayoutWidth);
				boolean isNeedImg=true;
				// Items at list index 0 through 18 pass true for loadImgNow; later ones pass
				// false.
				if(c+minValue <=fix_bind_size) isNeedImg=true; else isNeedImg=false;
				if(maxLayout==0){
					addLeftView(minItem, mLayoutWidth,isNeedImg);
				}else if(maxLayout==1){
					addMidView(minItem, mLayoutWidth,isNeedImg);
				}else if(maxLayout==2){
					addRightView(minItem, mLayoutWidth,isNeedImg);
				}
			}

			// The tallest item of the group goes to the shortest column.
			if (c + maxValue < len) {
				MediaItem maxItem=new MediaItem(getContext());
				maxItem.loadData(datas.get(c+maxValue), mLayoutWidth);
				boolean isNeedImg=true;
				if(c+maxValue <=fix_bind_size) isNeedImg=true; else isNeedImg=false;
				if(minLayout==0){
					addLeftView(maxItem, mLayoutWidth,isNeedImg);
				}else if(minLayout==1){
					addMidView(maxItem, mLayoutWidth,isNeedImg);
				}else if(minLayout==2){
					addRightView(maxItem, mLayoutWidth,isNeedImg);
				}
			}

			// The remaining item goes to the column of middle height.
			if (c + midValue < len) {
				MediaItem midItem=new MediaItem(getContext());
				midItem.loadData(datas.get(c+midValue), mLayoutWidth);
				boolean isNeedImg=true;
				if(c+midValue <=fix_bind_size) isNeedImg=true; else isNeedImg=false;
				if(midLayout==0){
					addLeftView(midItem, mLayoutWidth,isNeedImg);
				}else if(midLayout==1){
					addMidView(midItem, mLayoutWidth,isNeedImg);
				}else if(midLayout==2){
					addRightView(midItem, mLayoutWidth,isNeedImg);
				}
			}
		}
	}

	/**
	 *
	 * 获取一组新鲜事的排序列表
	 * @param list 图片的列表
	 * @param max 每次刷新的个数
	 */
	public List<PinDashboard> getSubList(ArrayList<PinDashboard> list,int max){
		List<PinDashboard> result = list;
		// Example with max 18: 40 items give the last 4 (40 % 18), 36 items give the last 18, and
		// 10 items give all 10. Before media_frist_id is recorded, the whole list is returned. A
		// subList is a view backed by the given list.
		if (media_frist_id != 0) {
			int sz = list.size();
			if (sz > max) {
				int mod = sz % max;
				if (mod == 0) {
					result = list.subList(sz - max, sz);
				} else {
					result = list.subList(sz - mod, sz);
				}
			}
		}
		return result;
	}

	/**
	 * 初始化数组
	 */
	private void initDataContainer() {
		// getWidth is 0 until the column has been laid out, so the width is read again on each
		// bind until it is non-zero.
		if (mLayoutWidth == 0) {
			mLayoutWidth = mLeftLayout.getWidth();
		}
		if (mLeftCache == null) {
			mLeftCache = new ArrayList<MediaItem>();
		}
		if (mRightCache == null) {
			mRightCache = new ArrayList<MediaItem>();
		}
		if (mMidCache == null) {
			mMidCache = new ArrayList<MediaItem>();
		}
		// Arrays are fixed at ARRAY_SIZE entries; bottom edges past that index are not recorded.
		if(mLeftH==null){
			mLeftH=new int[ARRAY_SIZE];
		}
		if(mMidH==null){
			mMidH=new int[ARRAY_SIZE];
		}
		if(mRightH==null){
			mRightH=new int[ARRAY_SIZE];
		}
	}

	/**
	 * Returns the one position among 0, 1 and 2 that is neither max nor min, so it needs the two
	 * to differ. The max helper checks position 0 first and the min helper checks position 2
	 * first, so three equal values give 0, 2 and then 1 here.
	 */
	private int caculateMidValuePostion(int maxPostion,int minPostion){
		int position=0;
		if(maxPostion==0){
			if(minPostion==1){
				position=2;
			}else{
				position=1;
			}
		}else if(maxPostion==1){
			if(minPostion==2){
				position=0;
			}else{
				position=2;
			}
		}else if(maxPostion==2){
			if(minPostion==1){
				position=0;
			}else{
				position=1;
			}
		}
		return position;
	}

	/**
	 * Ties resolve to the lowest position: 5, 5, 3 gives 0.
	 */
	private int caculateMaxValuePosition(int value1,int value2,int value3){
		int maxValue=value1;
		if(value1>value2){
			maxValue=value1;
		}else{
			maxValue=value2;
		}
		if(maxValue<value3){
			maxValue=value3;
		}
		int position=0;
		if(maxValue==value1){
			position=0;
		}else if(maxValue==value2){
			position=1;
		}else if(maxValue==value3){
			position=2;
		}
		return position;
	}

	/**
	 * 获取最小值的postion
	 * @param value1
	 * @param value2
	 * @param value3
	 * @return 最小值的位置
	 */
	private int caculateMinValuePostion(int value1, int value2, int value3){
		int minValue=value1;
		if(value1<value2){
			minValue=value1;
		}else{
			minValue=value2;
		}
		if(minValue>value3){
			minValue=value3;
		}
		int position=0;
		// Ties that include value3 resolve to 2; otherwise position 0 wins over 1. So 4, 4, 4
		// gives 2 and 2, 2, 6 gives 0.
		if(minValue==value3){
			position=2;
		}else if(minValue==value1){
			position=0;
		}else if(minValue==value2){
			position=1;
		}
		return position;
	}

	/**
	 * Adds the item to the right column's list once and starts its image load with its index in
	 * that column, then extends the running height; addMidCache and addLeftCache do the same for
	 * their columns.
	 */
	private void addRightCache( MediaItem item,int layoutWidth,boolean loadImgNow) {
		// The contains check keeps a repeated item from getting a second index or being counted
		// twice.
		if(!mRightCache.contains(item)){
			mRightCache.add(item);
			item.loadImg(mRightCacheSize,EnumLayout.RIGHT, this,loadImgNow);
			mPinDashboardCount++;
			mRightCacheSize++;
		}
		// Example: running height 0, item 200 high, gap 10: mRightH[0] becomes 200 and the running
		// height 210, so the next item starts at 210.
		mRightLayoutH += item.getLayoutHeight();
		if(mRightHIndex<mRightH.length){
			mRightH[mRightHIndex]=mRightLayoutH;
			mRightHIndex++;
		}
		// addRightView sizes its spacer from SPACE_HEIGHT right after this call, so the value must
		// be set here first.
		if(SPACE_HEIGHT==0){
			SPACE_HEIGHT=Utils.dip2px(getContext(), SPACE_INIT_VALUE);
		}
		mRightLayoutH+=SPACE_HEIGHT;
	}

	private void addMidCache(MediaItem item,int layoutWidth,boolean loadImgNow) {
		if(!mMidCache.contains(item)){
			mMidCache.add(item);
			item.loadImg(mMidCacheSize,EnumLayout.MIDDLE, this,loadImgNow);
			mPinDashboardCount++;
			mMidCacheSize++;
		}
		mMidLayoutH += item.getLayoutHeight();
		if(mMidHIndex<mMidH.length){
			mMidH[mMidHIndex]=mMidLayoutH;
			mMidHIndex++;
		}
		if(SPACE_HEIGHT==0){
			SPACE_HEIGHT=Utils.dip2px(getContext(), SPACE_INIT_VALUE);
		}
		mMidLayoutH+=SPACE_HEIGHT;
	}

	private void addLeftCache(MediaItem item,int layoutWidth,boolean loadImgNow) {
		if(!mLeftCache.contains(item)){
			mLeftCache.add(item);
			item.loadImg(mLeftCacheSize,EnumLayout.LEFT, this,loadImgNow);
			mPinDashboardCount++;
			mLeftCacheSize++;
		}
		mLeftLayoutH += item.getLayoutHeight();
		if(mLeftHIndex<mLeftH.length){
			mLeftH[mLeftHIndex]=mLeftLayoutH;
			mLeftHIndex++;
		}
		if(SPACE_HEIGHT==0){
			SPACE_HEIGHT=Utils.dip2px(getContext(), SPACE_INIT_VALUE);
		}
		mLeftLayoutH+=SPACE_HEIGHT;
	}

	private void addRightView(MediaItem item, int layoutWidth,boolean loadImgNow) {
		// Bookkeeping runs first so SPACE_HEIGHT is set before the spacer's size is taken from it;
		// then the item and an empty spacer view are appended to the column.
		addRightCache( item, layoutWidth,loadImgNow);
		// 设置内容视图
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				layoutWidth, item.getLayoutHeight());
		mRightLayout.addView(item, lllp);
		// 添加间隔
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
				layoutWidth, SPACE_HEIGHT);
		View spaceView=new View(getContext());
		mRightLayout.addView(spaceView, spaceParams);
	}

	private void addMidView(MediaItem item, int layoutWidth,boolean loadImgNow) {
		addMidCache( item, layoutWidth,loadImgNow);
		// 设置内容视图
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				layoutWidth, item.getLayoutHeight());
		mMidLayout.addView(item, lllp);
		// 添加间隔
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
				layoutWidth, SPACE_HEIGHT);
		View spaceView=new View(getContext());
		mMidLayout.addView(spaceView, spaceParams);
	}

	private void addLeftView(MediaItem item, int layoutWidth,boolean loadImgNow) {
		addLeftCache( item, layoutWidth,loadImgNow);
		// 设置内容布局
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				layoutWidth, item.getLayoutHeight());
		mLeftLayout.addView(item, lllp);
		// 添加间隔
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
				layoutWidth, SPACE_HEIGHT);
		View spaceView=new View(getContext());
		mLeftLayout.addView(spaceView, spaceParams);
	}

	/**
	 * Recycles the bitmap behind the image, then clears the view so it no longer draws it; a null
	 * view is ignored, and a drawable that is not a BitmapDrawable fails the cast.
	 */
	private void removeImagViewDrawable(ImageView mediaImg){
		if (mediaImg != null) {
			if (mediaImg.getDrawable()!= null) {
				((BitmapDrawable)mediaImg.getDrawable()).getBitmap().recycle();
			}

			mediaImg.setImageDrawable(null);
		}
	}



	//清空图片数据
	private void removeRightSpaceDrawable(int maxLength){
		for (int i = 0; i < maxLength; i++) {
			if(i<mRightCacheSize){
				// Keeps the current item and the three after it. With mCurrentRightIndex 5, items
				// 0 to 4 and 9 onward are released while 5 to 8 keep their images; the size check
				// is needed because maxLength is the longest of the three columns.
				if(mCurrentRightIndex>i || i-mCurrentRightIndex>3){ 
					ImageView mediaImg=mRightCache.get(i).mImg;
					removeImagViewDrawable(mediaImg);
				}
			}
		}
	}

	/**
	 * Same window as removeRightSpaceDrawable, for the middle column.
	 */
	private void removeMidSpaceDrawable(int maxLength){
		for (int i = 0; i < maxLength; i++) {
			if (i < mMidCacheSize
					&& (mCurrentMidIndex > i  || i - mCurrentMidIndex > 3  )) 
			{
				ImageView mediaImg = mMidCache.get(i).mImg;
				removeImagViewDrawable(mediaImg);
			}
		}
	}

	private void removeLeftSpaceDrawable(int maxLength){
		for (int i = 0; i < maxLength; i++) {
			if (i < mLeftCacheSize
					&& (mCurrentLeftIndex > i  || i - mCurrentLeftIndex > 3  )) 
			{
				ImageView mediaImg = mLeftCache.get(i).mImg;
				removeImagViewDrawable(mediaImg);
			}
		}
	}

	/**
	 * Returns the largest of the three values by way of the position helper.
	 */
	private int caculateMaxValue(int value1,int value2,int value3){
		int maxPostion=caculateMaxValuePosition(value1, value2, value3);
		int maxValue=0;
		if(maxPostion==0){
			maxValue=value1;
		}else if(maxPostion==1){
			maxValue=value2;
		}else if(maxPostion==2){
			maxValue=value3;
		}
		return maxValue;
	}

	private int caculateMinValue(int value1,int value2,int value3){
		int minPostion=caculateMinValuePostion(value1, value2, value3);
		int minValue=0;
		if(minPostion==0){
			minValue=value1;
		}else if(minPostion==1){
			minValue=value2;
		}else if(minPostion==2){
			minValue=value3;
		}
		return minValue;
	}


	/**
	 * For each column, finds the first item whose span from top to bottom edge contains scrollY.
	 * For each column whose item changed, it releases images outside the window and queues a load
	 * for the new item. A column whose offset falls in a gap or past its end keeps its previous
	 * index.
	 */
	public void findThreeIndex(int scrollY){
		int leftIndex=0,midIndex=0,rightIndex=0;
		boolean isLeftFind=false,isMidFind=false,isRightFind=false;

		int maxLength=caculateMaxValue(mLeftCacheSize, mMidCacheSize, mRightCacheSize);

		// The bottom-edge arrays hold 1000 entries, so longer columns are not searched at all.
		if(maxLength>1000) return;

		for (int i = 0; i < maxLength; i++) {
			if(!isLeftFind){
				if(i<mLeftCacheSize){
					// Example: left items 200 and 150 high with a 10 px gap give mLeftH 200 and
					// 360. scrollY 250 matches item 1 (210 to 360), while scrollY 205 falls in the
					// gap and finds nothing.
					if(mLeftH[i]>=scrollY){
						if(mLeftH[i]-mLeftCache.get(i).getLayoutHeight()<=scrollY){
							leftIndex=i;
							isLeftFind=true;
						}
					}
				}
			}
			if(!isMidFind){
				if(i<mMidCacheSize){
					if(mMidH[i]>=scrollY){
						if(mMidH[i]-mMidCache.get(i).getLayoutHeight()<=scrollY){
							midIndex=i;
							isMidFind=true;
						}
					}
				}
			}
			if(!isRightFind){
				if(i<mRightCacheSize){
					if(mRightH[i]>=scrollY){
						if(mRightH[i]-mRightCache.get(i).getLayoutHeight()<=scrollY){
							rightIndex=i;
							isRightFind=true;
						}
					}
				}
			}
			if(isLeftFind && isMidFind && isRightFind) break;
		}
		
		
		//添加左列图片加载
		if(isLeftFind){
			// The new index is stored first so removeLeftSpaceDrawable keeps the window starting
			// at it; then a load for that item is queued.
			if(mCurrentLeftIndex!=leftIndex){
				mCurrentLeftIndex=leftIndex;
				//移除图片
				if(mPinDashboardCount>Integer.parseInt("18")){
					removeLeftSpaceDrawable(maxLength);
				}
				ImageLoadFacade.getInstance().addLeftItemCmd(leftIndex, this,false);
			}
		}
		//添加中列图片加载
		if(isMidFind){
			if(mCurrentMidIndex!=midIndex){
				mCurrentMidIndex=midIndex;
				//移除图片
				if(mPinDashboardCount>Integer.parseInt("18")){
					removeMidSpaceDrawable(maxLength);
				}
				ImageLoadFacade.getInstance().addMidItemCmd(midIndex, this,false);
			}
		}
		//添加右列图片加载
		if(isRightFind){
			if(mCurrentRightIndex!=rightIndex){
				mCurrentRightIndex=rightIndex;
				//移除图片
				if(mPinDashboardCount>Integer.parseInt("18")){
					removeRightSpaceDrawable(maxLength);
				}
				ImageLoadFacade.getInstance().addRightItemCmd(rightIndex, this,false);
			}
		}
	}

	/**
	 * Loads images for up to three items from each column's current index, passing true for
	 * loadImgNow.
	 */
	public void addCurrentDrawables(){
		// If any column's current index is at or past its size, nothing is loaded in any column.
		if(mLeftCache==null || mLeftCacheSize<=mCurrentLeftIndex) return;
		if(mMidCache==null || mMidCacheSize<=mCurrentMidIndex) return;
		if(mRightCache==null || mRightCacheSize<=mCurrentRightIndex) return;

		// Example: current index 4 with 5 items gives a bound of 5, so only item 4 loads.
		int leftLength=Math.min(mCurrentLeftIndex+3, mLeftCacheSize);
		int midLength=Math.min(mCurrentMidIndex+3, mMidCacheSize);
		int rightLength=Math.min(mCurrentRightIndex+3, mRightCacheSize);
		for (int i = mCurrentLeftIndex; i < leftLength; i++) {
			mLeftCache.get(i).loadImg(i,EnumLayout.LEFT, this,true);
		}
		for (int i = mCurrentMidIndex; i < midLength; i++) {
			mMidCache.get(i).loadImg(i,EnumLayout.MIDDLE, this,true);
		}
		for (int i = mCurrentRightIndex; i < rightLength; i++) {
			mRightCache.get(i).loadImg(i,EnumLayout.RIGHT, this,true);
		}
	}

	public void removeCurrentDrawables(){
		int maxLength=caculateMaxValue( mCurrentLeftIndex,  mCurrentMidIndex,  mCurrentRightIndex);
		int minLength=caculateMinValue( mCurrentLeftIndex,  mCurrentMidIndex,  mCurrentRightIndex);
		// Releases images at indices from the smallest current index up to, but not including, the
		// largest, in each column that has them. Indices 2, 5, 3 release 2, 3 and 4; equal indices
		// release nothing.
		for(int i=minLength;i<maxLength;i++){
			if(i<mLeftCacheSize){
				ImageView mediaImg=mLeftCache.get(i).mImg;
				removeImagViewDrawable(mediaImg);
			}
			if(i<mMidCacheSize){
				ImageView mediaImg=mMidCache.get(i).mImg;
				removeImagViewDrawable(mediaImg);
			}
			if(i<mRightCacheSize){
				ImageView mediaImg=mRightCache.get(i).mImg;
				removeImagViewDrawable(mediaImg);
			}
		}
	}

	private void removeAllViewsAndDrawables(){
		removeCurrentDrawables();
		removeAllLayoutViews();
	}

	private void removeAllLayoutViews(){
		mLeftLayout.removeAllViews();
		mMidLayout.removeAllViews();
		mRightLayout.removeAllViews();
	}
}
