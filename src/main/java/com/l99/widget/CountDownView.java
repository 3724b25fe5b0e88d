/*
 * A TextView that counts a number of seconds down by one per tick and shows it as "left/init", as
 * "left" alone, or in one of two clock formats. A single runnable is posted on a Handler. Each run
 * redraws, notifies the listener, and either stops at zero or decrements and schedules itself on
 * the next whole second of uptime. Attaching to a window calls resume and detaching calls pause,
 * and mTickerStopped tells both whether a tick is pending.
 */
package com.l99.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.l99.R;

public class CountDownView extends TextView
{
	public static final int COUNT_TYPE_NUMBER = 0;
	public static final int COUNT_TYPE_TIME1 = 1;
	public static final int COUNT_TYPE_TIME2 = 2;
	/**
	 * Counts are in seconds. These divisors split the remaining seconds into days, hours and
	 * minutes.
	 */
	protected static final int DAY = 86400;
	protected static final int HOUR = 3600;
	protected static final int MINUTE = 60;
	protected static final int SECOND = 1;

	public interface OnCountDownListener
	{
		void onCountDown(CountDownView v, long init, long left);
	}

	private OnCountDownListener mCountDownListener;

	private boolean mIsShowInitial = true;
	private int mCountType;
	private long mInitCount;
	private long mLeftCount;
	/**
	 * One shared instance, so that removeCallbacks in pause and at zero cancels exactly the
	 * pending tick.
	 */
	private Runnable mTicker = new CountDownRunnable();
	private Handler mHandler = new Handler();

	protected StringBuilder mBuffer = new StringBuilder();
	/**
	 * True when no tick is scheduled. resume posts a tick only while this is true.
	 */
	private volatile boolean mTickerStopped;

	public CountDownView(Context context)
	{
		super(context);
		mTickerStopped = true;
	}

	public CountDownView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CountDownView, R.attr.countdownviewStyle, 0);

		// Styled attributes are read by index: 0 is the type, 1 is show-initial, 2 is the stopped
		// flag and 3 is the initial count.
		int count_type = a.getInt(0, COUNT_TYPE_NUMBER);
		setCountType(count_type);

		boolean show_init = a.getBoolean(1, false);
		setIsShowInitial(show_init);

		long init_count = a.getInt(3, 0);
		setInitCount(init_count);

		mTickerStopped = a.getBoolean(2, true);
	}

	public OnCountDownListener getCountDownListener()
	{
		return mCountDownListener;
	}

	public void setCountDownListener(OnCountDownListener listener)
	{
		mCountDownListener = listener;
	}

	public int getCountType()
	{
		return mCountType;
	}

	public void setCountType(int type)
	{
		mCountType = type;
	}

	public boolean getIsShowInitial()
	{
		return mIsShowInitial;
	}

	public void setIsShowInitial(boolean isShowInit)
	{
		mIsShowInitial = isShowInit;
	}

	public void setInitCount(long initCount)
	{
		setInitCount(initCount, initCount);
	}

	public void setInitCount(long initCount, long leftCount)
	{
		// Negative counts are clamped to 0, which is the value at which the ticker stops.
		leftCount = (leftCount < 0) ? 0 : leftCount;
		initCount = (initCount < 0) ? 0 : initCount;
		mInitCount = initCount;
		mLeftCount = leftCount;
		// The text is refreshed at once rather than on the next tick.
		showCount();
	}

	public long getLeftCount()
	{
		return mLeftCount;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		resume();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Pausing before super.onDetachedFromWindow removes the pending tick, so no tick runs
		// after the view leaves the window.
		pause();
		super.onDetachedFromWindow();
	}

	public void pause()
	{
		if (!mTickerStopped)
		{
			mHandler.removeCallbacks(mTicker);
			mTickerStopped = true;
		}
	}

	public void resume()
	{
		if (mTickerStopped)
		{
			mTickerStopped = false;
			// The first tick comes one second later and shows the value already on screen before
			// it decrements.
			mHandler.postDelayed(mTicker, DateUtils.SECOND_IN_MILLIS);
		}
	}

	private void showCount()
	{
		// Any other type value leaves the current text unchanged.
		switch (mCountType)
		{
		case COUNT_TYPE_NUMBER:
			// The builder is reused and cleared each time. For example, left 5 with init 10 gives
			// "5/10".
			mBuffer.delete(0, mBuffer.length());
			if (mIsShowInitial)
			{
				setText(mBuffer.append(mLeftCount).append("/").append(mInitCount)
						.toString());
			} else
			{
				setText(mBuffer.append(mLeftCount).toString());
			}
			break;
		case COUNT_TYPE_TIME1:
			setText(count2Time1(mLeftCount));
			break;
		case COUNT_TYPE_TIME2:
			setText(count2Time2(mLeftCount));
			break;
		}
	}

	private String count2Time1(long count)
	{
		// For example, 90061 seconds splits into d=1, h=1, m=1, s=1 and gives "01 01:01:01". The
		// day part is dropped when it is zero.
		int d = (int) (count / DAY);
		count = count % DAY;
		int h = (int) (count / HOUR);
		count = count % HOUR;
		int m = (int) (count / MINUTE);
		count = count % MINUTE;
		int s = (int) (count / SECOND);
		String time;
		if (d > 0)
		{
			time = String.format("%02d %02d:%02d:%02d", d, h, m, s);
		} else
		{
			time = String.format("%02d:%02d:%02d", h, m, s);
		}

		return time;
	}

	private String count2Time2(long count)
	{
		// Hours are not wrapped at a day, so 90061 seconds gives "25:01:01".
		int h = (int) (count / HOUR);
		count = count % HOUR;
		int m = (int) (count / MINUTE);
		count = count % MINUTE;
		int s = (int) (count / SECOND);
		String time;

		time = String.format("%02d:%02d:%02d", h, m, s);

		return time;
	}

	public class CountDownRunnable implements Runnable
	{

		@Override
		public void run()
		{
			// The listener receives the value being shown, before it is decremented.
			showCount();

			if (!mTickerStopped)
			{
				if (null != mCountDownListener)
				{
					mCountDownListener.onCountDown(CountDownView.this,
							mInitCount, mLeftCount);
				}

				// At zero the listener has already received left=0 once, and no further tick is
				// posted.
				if (0 == mLeftCount)
				{
					mTickerStopped = true;
					mHandler.removeCallbacks(mTicker);
				} else
				{
					mLeftCount--;
					final long now = SystemClock.uptimeMillis();
					// This aligns to the next whole second of uptime. For example, now=12340 gives
					// 13000. An exact multiple such as 13000 gives 14000, a full second later.
					final long NextTime = now
							+ (DateUtils.SECOND_IN_MILLIS - now % DateUtils.SECOND_IN_MILLIS);
					mHandler.postAtTime(mTicker, NextTime);
				}
			}
		}

	}
}
