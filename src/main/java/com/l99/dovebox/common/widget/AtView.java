/*
 * A collapsible box of "@" items: an AdaptiveLayout of wrapped items with a toggle button in the
 * top-right corner. Item sizes come from a drawable's aspect ratio scaled to
 * AT_VIEW_DEFAULT_HEIGHT dp. The first row of the layout keeps room on its right for the button.
 * Collapsed, the view is one row high; expanded, it wraps all rows. notifyView runs after data
 * changes: it shows the button only when items span more than one row and hides the whole view
 * when there are no items.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.adapter.AtViewAdapter;

/**
 * 在蜂鸟信使中显示"@"的view
 */
public class AtView extends RelativeLayout {

	private Context mContext;

	/**
	 * 内部可以自动换行排列的view
	 */
	private AdaptiveLayout mAdaptiveLayout;

	/**
	 * 展开/折叠的按钮
	 */
	private TextView mRightBtn;

	/**
	 * 标志全部展开或者打开
	 */
	private boolean mIsShowAllChild = false;
	
	/**
	 * 展开按钮的高度
	 */
	private int mRightBtnHeight;
	/**
	 * 展开按钮的宽度
	 */
	private int mRightBtnWidth;
	
	/**
	 * 默认高度，单位dp，实际高度 = AT_VIEW_DEFAULT_HEIGHT * density
	 */
	public static final int AT_VIEW_DEFAULT_HEIGHT = 36;

	public AtView(Context context) {
		super(context);
		init(context);
	}
	
	public AtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * initOption must run first because both builders below use the button size it computes. The
	 * button is added after the layout, so it is drawn above it.
	 */
	private void init(Context context) {
		mContext = context;
		
		//获取图片大小
		initOption();
		
		//构建AdaptiveLayout
		initAdaptiveLayout();
		
		//构建展开/折叠按钮
		initRightBtn();
		addView(mAdaptiveLayout);
		addView(mRightBtn);

		//设置默认隐藏
		post(new Runnable() {
			
			@Override
			public void run() {
				// Deferred with post so it runs after construction, once this view has layout
				// params; height 0 keeps it hidden until notifyView sets a height.
				ViewGroup.LayoutParams param = getLayoutParams();
				param.height = 0;
				setLayoutParams(param);
			}
		});
	}
	
	private void initOption() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills only outWidth and outHeight without loading pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.adaptive_layout_right_btn_down_bg, options);
		mRightBtnHeight = (int) (AT_VIEW_DEFAULT_HEIGHT * getResources().getDisplayMetrics().density);
		// Keeps the drawable's aspect ratio. Example: density 2 gives height 72; a 60×40 image
		// gives width 72*60/40 = 108.
		mRightBtnWidth = mRightBtnHeight * options.outWidth  / options.outHeight;
	}
	
	private void initAdaptiveLayout() {
		mAdaptiveLayout = new AdaptiveLayout(mContext);
		// Keeps the first row clear of the space the top-right button covers.
		mAdaptiveLayout.setFirstRowRightSpace(mRightBtnWidth);
		// One row high. The AdaptiveLayout sets its measured height from its own rows, not from
		// this value.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mRightBtnHeight);
		mAdaptiveLayout.setLayoutParams(params);
	}
	
	private void initRightBtn() {
		mRightBtn = new TextView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = mRightBtnWidth;
		params.height = mRightBtnHeight;
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRightBtn.setLayoutParams(params);
		setRightBtnBackground();
		mRightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips between collapsed (one row, down arrow) and expanded (WRAP_CONTENT, up
				// arrow).
				mIsShowAllChild = !mIsShowAllChild;
				setRightBtnBackground();
				ViewGroup.LayoutParams params = getLayoutParams();
				if (mIsShowAllChild) {
					params.height = LayoutParams.WRAP_CONTENT;
				} else {
					params.height = mRightBtnHeight;
				}
				setLayoutParams(params);
			}
		});
	}
	
	private void setRightBtnBackground() {
		if (mIsShowAllChild) {
			mRightBtn.setBackgroundResource(R.drawable.adaptive_layout_right_btn_up);
		} else {
			mRightBtn.setBackgroundResource(R.drawable.adaptive_layout_right_btn_down);
		}
		
	}
	
	/**
	 * 获得AtView的源AdaptiveLayout，做一些个性设置
	 * 例如，间距，文字大小加粗之类的
	 * @return
	 */
	public AdaptiveLayout getAdaptiveLayout() {
		return mAdaptiveLayout;
	}
	
	/**
	 * 设置item监听
	 * @param onAdaptiveItemClickListener
	 */
	public void setOnAdaptiveItemClickListener(AdaptiveLayout.OnAdaptiveItemClickListener onAdaptiveItemClickListener) {
		mAdaptiveLayout.setOnAdaptiveItemClickListener(onAdaptiveItemClickListener);
	}
	
	/**
	 * 设置AtView的适配器
	 * @param adapter
	 */
	public void setAdapter(AtViewAdapter adapter) {
		mAdaptiveLayout.setAdapter(adapter);
		// The layout adds the adapter's views first; then the adapter receives this AtView as a
		// back reference.
		adapter.setAtView(this);
	}

	/**
	 * 数据刷新时会调用此方法
	 */
	public void notifyView() {
		//刷新按钮显示或隐藏
		if (null != mAdaptiveLayout) {
			// A row count above 0 means at least one break, so the toggle appears only when there
			// is a second row.
			if (mAdaptiveLayout.getRowCount() > 0) {
				mRightBtn.setVisibility(View.VISIBLE);
			} else {
				mRightBtn.setVisibility(View.GONE);
			}
			ViewGroup.LayoutParams params = getLayoutParams();
			// No items gives height 0; otherwise the current expanded or collapsed state picks the
			// height.
			if (mAdaptiveLayout.getChildCount() > 0) {
				if (mIsShowAllChild) {
					params.height = LayoutParams.WRAP_CONTENT;
				} else {
					params.height = mRightBtnHeight;
				}
			} else {
				params.height = 0;
			}
			setLayoutParams(params);
		}
	}
}
