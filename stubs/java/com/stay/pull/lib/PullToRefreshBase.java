// Stand-in for the base class of the pull-to-refresh library the app bundled as com.stay.pull.lib
// (a renamed old copy no registry serves), written from the app's callers: a vertical LinearLayout
// holding a header, the refreshable view and a footer. A pull past the header height refreshes.
package com.stay.pull.lib;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.l99.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Values of the mode_common attribute. */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
	public static final int MODE_PULL_UP_TO_REFRESH = 2;
	public static final int MODE_BOTH = 3;

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	/** The header moves half as far as the finger. */
	private static final float FRICTION = 2.0f;

	public interface OnRefreshListener {
		void onRefresh();
	}

	protected T refreshableView;
	private int mMode = MODE_PULL_DOWN_TO_REFRESH;
	private int mCurrentMode;
	private int mState = PULL_TO_REFRESH;
	private Indicator mHeader;
	private Indicator mFooter;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mLastX, mLastY, mInitialY;
	private boolean mIsBeingDragged;
	private boolean mPullToRefreshEnabled = true;
	private boolean mDisableScrollingWhileRefreshing = true;
	private OnRefreshListener mOnRefreshListener;
	private Scroller mScroller;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = a.getInteger(R.styleable.PullToRefresh_mode_common, mMode);

		refreshableView = createRefreshableView(context, attrs);
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		if ((mMode & MODE_PULL_DOWN_TO_REFRESH) != 0) {
			mHeader = new Indicator(true, a);
		}
		if ((mMode & MODE_PULL_UP_TO_REFRESH) != 0) {
			mFooter = new Indicator(false, a);
		}
		a.recycle();

		// Header and footer have the same layout; negative padding keeps them just outside the view.
		View measured = (mHeader != null ? mHeader : mFooter).view;
		measured.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = measured.getMeasuredHeight();
		setPadding(0, mHeader != null ? -mHeaderHeight : 0, 0, mFooter != null ? -mHeaderHeight : 0);
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
	}

	public void setDisableScrollingWhileRefreshing(boolean disable) {
		mDisableScrollingWhileRefreshing = disable;
	}

	/**
	 * Shows the refreshing state (the header, or the footer when there is no header). The listener
	 * is not called: the callers start their own load next to this call.
	 */
	public void setRefreshing() {
		if (mState == REFRESHING) {
			return;
		}
		mCurrentMode = mHeader != null ? MODE_PULL_DOWN_TO_REFRESH : MODE_PULL_UP_TO_REFRESH;
		startRefreshing();
	}

	/** Ends a refresh: stamps the time, resets the labels and hides the header again. */
	public void onRefreshComplete() {
		if (mState != REFRESHING) {
			return;
		}
		mState = PULL_TO_REFRESH;
		String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		if (mHeader != null) {
			mHeader.reset(time);
		}
		if (mFooter != null) {
			mFooter.reset(time);
		}
		smoothScrollTo(0);
	}

	private Indicator current() {
		return mCurrentMode == MODE_PULL_UP_TO_REFRESH ? mFooter : mHeader;
	}

	private void startRefreshing() {
		mState = REFRESHING;
		current().show(R.string.pull_to_refresh_refreshing_label, 0);
		smoothScrollTo(mCurrentMode == MODE_PULL_UP_TO_REFRESH ? mHeaderHeight : -mHeaderHeight);
	}

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	private boolean isReadyForPull() {
		return (mHeader != null && isReadyForPullDown()) || (mFooter != null && isReadyForPullUp());
	}

	/** Starts a drag once the finger has gone past the slop, mostly vertically, towards a side that is ready. */
	private void checkDrag(MotionEvent e) {
		float dy = e.getY() - mLastY;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(e.getX() - mLastX)) {
			return;
		}
		if (dy > 0 && mHeader != null && isReadyForPullDown()) {
			mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
		} else if (dy < 0 && mFooter != null && isReadyForPullUp()) {
			mCurrentMode = MODE_PULL_UP_TO_REFRESH;
		} else {
			return;
		}
		mIsBeingDragged = true;
		mInitialY = e.getY();
		mScroller.forceFinished(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (!mPullToRefreshEnabled) {
			return false;
		}
		if (mState == REFRESHING) {
			return mDisableScrollingWhileRefreshing;
		}
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mLastX = e.getX();
			mLastY = e.getY();
			mIsBeingDragged = false;
		} else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
			checkDrag(e);
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!mPullToRefreshEnabled) {
			return false;
		}
		if (mState == REFRESHING) {
			return mDisableScrollingWhileRefreshing;
		}
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastX = e.getX();
			mLastY = e.getY();
			mIsBeingDragged = false;
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkDrag(e);
			}
			if (mIsBeingDragged) {
				pull(e.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				release();
			}
			return true;
		}
		return false;
	}

	private void pull(float y) {
		float d = mInitialY - y;
		int scroll = Math.round((mCurrentMode == MODE_PULL_DOWN_TO_REFRESH ? Math.min(d, 0) : Math.max(d, 0)) / FRICTION);
		scrollTo(0, scroll);
		int state = Math.abs(scroll) >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		if (state != mState) {
			mState = state;
			Indicator ind = current();
			if (state == RELEASE_TO_REFRESH) {
				ind.show(R.string.pull_to_refresh_release_label, ind.releaseArrow);
			} else {
				ind.show(ind.pullLabel, ind.arrow);
			}
		}
	}

	private void release() {
		if (mState == RELEASE_TO_REFRESH) {
			startRefreshing();
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh();
			}
		} else {
			smoothScrollTo(0);
		}
	}

	/** One header or footer: pull_to_refresh_header inflated and added at the top or the bottom. */
	private class Indicator {
		final View view;
		final ImageView image;
		final TextView text;
		final TextView time;
		final ProgressBar progress;
		final int pullLabel;
		final int arrow;
		final int releaseArrow;

		Indicator(boolean top, TypedArray a) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header, PullToRefreshBase.this, false);
			image = (ImageView) view.findViewById(R.id.pull_to_refresh_image);
			text = (TextView) view.findViewById(R.id.pull_to_refresh_text);
			time = (TextView) view.findViewById(R.id.pull_to_refresh__time);
			progress = (ProgressBar) view.findViewById(R.id.pull_to_refresh_progress);
			pullLabel = top ? R.string.pull_down_to_refresh_pull_label : R.string.pull_up_to_refresh_pull_label;
			arrow = top ? R.drawable.pulltorefresh_down_arrow : R.drawable.pulltorefresh_up_arrow;
			releaseArrow = top ? R.drawable.pulltorefresh_up_arrow : R.drawable.pulltorefresh_down_arrow;
			if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
				text.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
				time.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
			}
			if (a.hasValue(R.styleable.PullToRefresh_headerBackground_pull)) {
				view.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground_pull));
			}
			// Invisible rather than gone, so the measured height already holds the time line.
			time.setVisibility(View.INVISIBLE);
			show(pullLabel, arrow);
			addView(view, top ? 0 : getChildCount(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}

		void reset(String when) {
			time.setText(getContext().getString(R.string.refresh_at, when));
			time.setVisibility(View.VISIBLE);
			show(pullLabel, arrow);
		}

		/** Shows a label with an arrow, or with the spinner when arrowRes is 0. */
		void show(int label, int arrowRes) {
			text.setText(label);
			if (arrowRes != 0) {
				image.setImageResource(arrowRes);
			}
			image.setVisibility(arrowRes != 0 ? View.VISIBLE : View.GONE);
			progress.setVisibility(arrowRes != 0 ? View.GONE : View.VISIBLE);
		}
	}
}
