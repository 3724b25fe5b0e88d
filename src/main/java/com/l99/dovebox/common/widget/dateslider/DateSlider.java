package com.l99.dovebox.common.widget.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.common.widget.dateslider.timeview.TimeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog with two scrollable columns, months and years. A tap on a row moves the time to that
 * month or year, kept inside min and max; rows outside the range are greyed. OK reports the time.
 */
public class DateSlider extends Dialog implements View.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	private final int mLayoutId;
	private final OnDateSetListener mListener;
	private final Calendar mTime;
	private final Calendar mMin, mMax;
	private final TimeColumn mMonths, mYears;

	/**
	 * initial, min and max may be null: the time then starts now, and with no bounds the years run
	 * from 10 before to 10 after the start.
	 */
	public DateSlider(Context context, int layoutId, OnDateSetListener listener,
			Calendar initial, Calendar min, Calendar max) {
		super(context);
		mLayoutId = layoutId;
		mListener = listener;
		mTime = (Calendar) (initial != null ? initial : Calendar.getInstance()).clone();
		mMin = min;
		mMax = max;
		mMonths = new TimeColumn(Calendar.MONTH);
		mYears = new TimeColumn(Calendar.YEAR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		int height = (int) (200 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout columns = new LinearLayout(getContext());
		columns.addView(mMonths.createList(), new LinearLayout.LayoutParams(0, height, 1));
		columns.addView(mYears.createList(), new LinearLayout.LayoutParams(0, height, 1));
		((LinearLayout) findViewById(R.id.dateSliderMainLayout)).addView(columns);
		findViewById(R.id.dateSliderOkButton).setOnClickListener(this);
		findViewById(R.id.dateSliderCancelButton).setOnClickListener(this);
		update();
		mMonths.showSelected();
		mYears.showSelected();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dateSliderOkButton && mListener != null) {
			mListener.onDateSet(this, getTime());
		}
		dismiss();
	}

	/** a copy of the selected time */
	public Calendar getTime() {
		return (Calendar) mTime.clone();
	}

	protected void setTitle() {
		setTitle(String.format("%tY-%tm", mTime, mTime));
	}

	private void setTime(long millis) {
		if (mMin != null && millis < mMin.getTimeInMillis()) millis = mMin.getTimeInMillis();
		if (mMax != null && millis > mMax.getTimeInMillis()) millis = mMax.getTimeInMillis();
		mTime.setTimeInMillis(millis);
		update();
	}

	private void update() {
		mMonths.fill();
		mYears.fill();
		setTitle();
	}

	/** 00:00 on 1 January of c's year */
	private static Calendar startOfYear(Calendar c) {
		Calendar start = (Calendar) c.clone();
		start.set(Calendar.MONTH, Calendar.JANUARY);
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start;
	}

	/** One column: the 12 months of the selected year, or the years of the range. */
	private class TimeColumn extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final int mField;
		private final List<TimeObject> mItems = new ArrayList<TimeObject>();
		private ListView mList;
		private int mSelected;

		TimeColumn(int field) {
			mField = field;
		}

		ListView createList() {
			mList = new ListView(getContext());
			mList.setAdapter(this);
			mList.setOnItemClickListener(this);
			return mList;
		}

		void fill() {
			mItems.clear();
			Calendar c = startOfYear(mTime);
			int count = 12;
			if (mField == Calendar.YEAR) {
				int first = mMin != null ? mMin.get(Calendar.YEAR) : mTime.get(Calendar.YEAR) - 10;
				int last = mMax != null ? mMax.get(Calendar.YEAR) : mTime.get(Calendar.YEAR) + 10;
				c.set(Calendar.YEAR, first);
				count = last - first + 1;
			}
			for (int i = 0; i < count; i++) {
				long start = c.getTimeInMillis();
				CharSequence text = String.format(mField == Calendar.YEAR ? "%tY" : "%tB", c);
				c.add(mField, 1);
				mItems.add(new TimeObject(text, start, c.getTimeInMillis() - 1));
				if (start <= mTime.getTimeInMillis() && mTime.getTimeInMillis() < c.getTimeInMillis()) mSelected = i;
			}
			notifyDataSetChanged();
		}

		/** scrolls the selected row into view, two rows below the top */
		void showSelected() {
			mList.setSelection(Math.max(0, mSelected - 2));
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TimeLabel label = convertView != null ? (TimeLabel) convertView : new TimeLabel(getContext());
			label.setVals(mItems.get(position));
			label.setOutOfBounds((mMin != null && label.getEndTime() < mMin.getTimeInMillis())
					|| (mMax != null && label.getStartTime() > mMax.getTimeInMillis()));
			long t = mTime.getTimeInMillis();
			label.setBackgroundColor(label.getStartTime() <= t && t <= label.getEndTime() ? 0xFF3399CC : Color.TRANSPARENT);
			return label;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// the tapped month of the selected year, or the selected month of the tapped year; e.g. March 2012 and 2010 give March 2010
			Calendar c = (Calendar) mTime.clone();
			c.set(Calendar.DAY_OF_MONTH, 1);
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(mItems.get(position).startTime);
			c.set(mField, start.get(mField));
			setTime(c.getTimeInMillis());
		}
	}

	/** A row showing one month or year. */
	private static class TimeLabel extends TextView implements TimeView {
		private long mStartTime, mEndTime;
		private boolean mOutOfBounds;
		private final ColorStateList mDefaultColors;

		TimeLabel(Context context) {
			super(context);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(0, pad, 0, pad);
			setGravity(Gravity.CENTER);
			setTextSize(18);
			mDefaultColors = getTextColors();
		}

		public long getStartTime() {
			return mStartTime;
		}

		public long getEndTime() {
			return mEndTime;
		}

		public void setOutOfBounds(boolean outOfBounds) {
			mOutOfBounds = outOfBounds;
			if (outOfBounds) setTextColor(Color.GRAY);
			else setTextColor(mDefaultColors);
		}

		public boolean isOutOfBounds() {
			return mOutOfBounds;
		}

		public String getTimeText() {
			return getText().toString();
		}

		public void setVals(TimeView tv) {
			setText(tv.getTimeText());
			mStartTime = tv.getStartTime();
			mEndTime = tv.getEndTime();
			setOutOfBounds(tv.isOutOfBounds());
		}

		public void setVals(TimeObject to) {
			setText(to.text);
			mStartTime = to.startTime;
			mEndTime = to.endTime;
		}
	}
}
