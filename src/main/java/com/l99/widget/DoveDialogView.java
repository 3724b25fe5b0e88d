/*
 * Draws up to four icons with centred labels beneath them, placed left, top, right and bottom
 * around the view's middle, and reports which one is tapped. init decodes the icons into a
 * weak-reference cache and makes one hit rectangle per icon. onDraw positions each bitmap and
 * stores its bounds in the matching rectangle. onTouchEvent tests an ACTION_UP point against those
 * rectangles and passes the index, icon id and label to the listener. init must run before the
 * view is drawn or touched, because both methods use the paint, lists and arrays it sets.
 */
package com.l99.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 鸽子蛋的弹出对话框
 * 
 */
public class DoveDialogView extends View {
    private static final String TAG ="com.example.viewtest.DialogView";
    
    /**
     * Set on ACTION_DOWN and cleared only by an ACTION_UP that hits no rectangle; the listener is
     * called only while it is true.
     */
    boolean mClicked=false;
	String[] mLabels;
	int[] mIcons;
	/**
	 * One weak reference per icon, in the same order as mIcons; getBitmap re-decodes an entry the
	 * collector has cleared.
	 */
	List<WeakReference<Bitmap>> mBitmapCacheArr;
	/**
	 * Hit areas in icon order; each stays empty until onDraw sets it, so taps before the first
	 * draw match nothing.
	 */
	List<Rect> mRectArr;
	Paint mPaint;
	protected OnDialogClickedListener mClickedListener;
	int mfontSize=10;
	
	/*
	 * 对话框被点击后的回调
	 */
	interface OnDialogClickedListener{
		void onDialogClicked(int index,int icon,String label);
	}
	

	public DoveDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DoveDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DoveDialogView(Context context) {
		super(context);
	}
	
	/**
	 * Uses a white paint with text size 15 and then requests a redraw, which the three-argument
	 * overload does not do.
	 */
	public void init(int[] icons, String[] labels){
		final Paint p=new Paint();
		p.setTextSize(15);
		p.setColor(Color.WHITE);
		init(icons,labels,p);
		invalidate();//使自身无效,这样新的设置的参数就会生效
	}
	
	/**
	 * Both arrays must be non-empty and equal in length, or a RuntimeException is thrown before
	 * any state changes. Resetting both lists before loading keeps bitmaps and rectangles
	 * index-aligned with the new arrays.
	 */
	public void init(int[] icons, String[] labels, Paint p) {
		int iconCount = 0;
		if (icons != null)
			iconCount = icons.length;
		if (iconCount <= 0)
			throw new RuntimeException("the size of icons is 0!");
		if (labels != null)
			iconCount = labels.length;
		if (iconCount <= 0)
			throw new RuntimeException("the size of labels is 0!");
		if (icons.length != labels.length)
			throw new RuntimeException("the size of input params is not same!");

		clearCache();
		clearRect();
		loadIconBitmap(icons);
		mIcons = icons;
		mLabels = labels;
		mPaint = p;
	}

	public void setOnDialogClicked(OnDialogClickedListener l){
		mClickedListener = l;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int code = event.getAction();
		switch (code) {
		case MotionEvent.ACTION_DOWN:
			mClicked = true;
			return true;
		case MotionEvent.ACTION_UP:
			// The first rectangle in index order that contains the point wins, and a hit returns
			// true even when no listener is set.
			for (int index = 0; index < mRectArr.size(); index++) {
				final Rect rect = mRectArr.get(index);
				if (rect.contains((int) event.getX(), (int) event.getY())) {
					if(mClickedListener != null&&mClicked)
						mClickedListener.onDialogClicked(index, mIcons[index],mLabels[index]);
					return true;
				}//加上mClicked标志防止上次的up事件禁用了下次的down事件导致无法响应点击
			}
			mClicked = false;
			break;
		default:
			break;
		}
		return false;
	}

	private void clearCache() {
		if (mBitmapCacheArr != null && mBitmapCacheArr.size() > 0) {
			for (WeakReference<Bitmap> cache : mBitmapCacheArr) {
				if (cache != null) {
					cache.enqueue();//加入到引用队列中
					cache.clear();//清除这个引用
				}
			}
			mBitmapCacheArr.clear();
			return;
		}
		
		mBitmapCacheArr=new ArrayList<WeakReference<Bitmap>>();
	}

	private void clearRect() {
		if(mRectArr!=null && mRectArr.size()>0)
			mRectArr.clear();
		else 
			mRectArr=new ArrayList<Rect>();
	}

	private void loadIconBitmap(int[] icons){
		int index;
		Bitmap bmp;
		for(index=0;index<icons.length;index++){
			bmp=BitmapFactory.decodeResource(getResources(), icons[index]);
			mBitmapCacheArr.add(new WeakReference<Bitmap>(bmp));
			mRectArr.add(new Rect());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int l = getPaddingLeft();
		int t = getPaddingTop();
		int r = getPaddingRight();
		int b = getPaddingBottom();

		Bitmap bmp;
		String text;
		int left, top;
		int x, y;
		final Paint p=mPaint;
		p.setTextAlign(Paint.Align.CENTER);
		final Paint.FontMetrics fm=p.getFontMetrics();
		// Label line height is the font's top-to-descent span plus 2 px; each label's baseline
		// sits half this height below its icon.
		int textHeight=(int) Math.ceil(fm.descent - fm.top)+2;
		// 鸽子蛋1
		bmp = getBitmap(0);
		// Each icon is drawn only if the previous one was, and getBitmap returns null past the
		// last index, so with two icons only the left and top slots appear. The left icon is
		// centred vertically: h=300 and a 60 px bitmap give top=120.
		if (bmp != null) {
			text = mLabels[0];
			left = l;
			top = h / 2 - bmp.getHeight() / 2;
			canvas.drawBitmap(bmp, left, top, p);
			x = left + bmp.getWidth() / 2;
			y = bmp.getHeight() + top + textHeight / 2;
			canvas.drawText(text, x, y, p);
			// 更新Rect
			refreshRect(0, left, top, bmp.getWidth(), bmp.getHeight());

			// 鸽子蛋2
			bmp = getBitmap(1);
			if (bmp != null) {
				text = mLabels[1];
				left = w / 2 - bmp.getWidth() / 2;
				top = t;
				canvas.drawBitmap(bmp, left, top, p);
				x = left + bmp.getWidth() / 2;
				y = bmp.getHeight() + top + textHeight / 2;
				canvas.drawText(text, x, y, p);
				// 更新Rect
				refreshRect(1, left, top, bmp.getWidth(), bmp.getHeight());

				// 鸽子蛋3
				bmp = getBitmap(2);
				if (bmp != null) {
					text = mLabels[2];
					left = w - bmp.getWidth() - r;
					top = h / 2 - bmp.getHeight() / 2;
					canvas.drawBitmap(bmp, left, top, p);
					x = left + bmp.getWidth() / 2;
					y = bmp.getHeight() + top + textHeight / 2;
					canvas.drawText(text, x, y, p);
					// 更新Rect
					refreshRect(2, left, top, bmp.getWidth(), bmp.getHeight());

					// 鸽子蛋4
					bmp = getBitmap(3);
					if (bmp != null) {
						text = mLabels[3];
						left = w / 2 - bmp.getWidth() / 2;
						// The label height and the bottom padding are both subtracted so the
						// bottom label stays inside the view.
						top = h - bmp.getHeight() - textHeight - b;
						canvas.drawBitmap(bmp, left, top, p);
						x = left + bmp.getWidth() / 2;
						y = bmp.getHeight() + top + textHeight / 2;
						canvas.drawText(text, x, y, p);
						// 更新Rect
						refreshRect(3, left, top, bmp.getWidth(), bmp.getHeight());

					}
				}
			}
		}
	}

	private void refreshRect(int index,int x,int y,int w,int h){
		if (mRectArr != null && mRectArr.size() > 0) {
			if(index<0 || index>=mRectArr.size())return;
			Rect rect;
			rect=mRectArr.get(index);
			rect.set(x, y,x+w, y+h);
		}
	}
	/**
	 * Returns null for an index outside the cache. A cleared reference is decoded again from
	 * mIcons and put back at the same index, which keeps the order intact.
	 */
	private Bitmap getBitmap(int Index){
		Bitmap bitmap=null;
		if(Index>=0 && Index<mBitmapCacheArr.size()){
			final WeakReference<Bitmap> bmpCac=mBitmapCacheArr.get(Index);
			bitmap = bmpCac.get();
			if(bitmap==null){
				bitmap = BitmapFactory.decodeResource(getResources(), mIcons[Index]);
				mBitmapCacheArr.remove(Index);
				mBitmapCacheArr.add(Index, new WeakReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	
}
