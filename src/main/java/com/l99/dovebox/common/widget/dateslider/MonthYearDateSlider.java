/*
 * A DateSlider for choosing a month and year, built on its own layout, whose dialog title shows
 * the selected year and month.
 */
package com.l99.dovebox.common.widget.dateslider;

import android.content.Context;

import com.l99.android.lifangwang.R;

import java.util.Calendar;

public class MonthYearDateSlider extends DateSlider {

	public MonthYearDateSlider(Context context, OnDateSetListener callBack,
			Calendar initialDate) {
		this(context, callBack, initialDate, null, null);
	}

	public MonthYearDateSlider(Context context, OnDateSetListener callBack,
			Calendar initialDate, Calendar minDate, Calendar maxDate) {
		//与day有所区别，R.layout.monthyeardateslider
		super(context, R.layout.monthyeardateslider, callBack, initialDate, minDate, maxDate);

	}

	@Override
	protected void setTitle() {
		Calendar c = getTime();

		// %tY prints the four-digit year and %tB the locale's full month name, both taken from the
		// same Calendar.
		setTitle(getContext().getString(R.string.dateSliderTitle) + 
                String.format(": %tY \u5e74 %tB", c, c));

	}

}
