package com.dalmelia.zmgm.ui.widget.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Day column of the date picker. It hears the year (TYPE 1) and month (TYPE 2) pickers and
 * lists as many days as that month has, 31 until a month is known; a leap year is taken as Feb
 * 29 until a year is known.
 */
public class DayPicker extends DataPicker implements DataPicker.onDataSelectChangeListener {

	/**
	 * Set in initLayout, which runs from the super constructor, so it has no initializer here.
	 */
	private DayAdapter adapter;
	/**
	 * 0 until the year picker reports. getDayCount treats year 0 as a leap year.
	 */
	private int year = 0;
	private int month = 0;
	private int dayCount = 31;

	public DayPicker(Context context) {
		super(context);
		// 3 marks this as the day column, after year 1 and month 2.
		TYPE = 3;
	}

	public DayPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		TYPE = 3;
	}

	public DayPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TYPE = 3;
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		// Starts at 31 days, matching dayCount, so the first change is compared with what is
		// shown.
		adapter = new DayAdapter(getContext(), getDays(31));
		setAdapter(adapter);
	}

	@Override
	public void onDataSelectChange(String data, int type) {
		if (type == 1) {
			// data must be a bare number, or parseInt throws.
			year = Integer.parseInt(data);
		} else if (type == 2) {
			month = Integer.parseInt(data);
		}
		int count = getDayCount();
		if (count == dayCount) {
			return;
		}
		// 天数变了, 换一组日子, 选中的日子超出时停在最后一天
		int day = Integer.parseInt(getData());
		dayCount = count;
		adapter.setData(getDays(count));
		// On day 31, switching to a 30-day month lands on day 30.
		jumpTo(String.valueOf(Math.min(day, count)));
	}

	private int getDayCount() {
		switch (month) {
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			case 2:
				// Year 100 gives 28 days (divisible by 100), year 400 gives 29 (divisible by 400).
				boolean leap = year == 0 || (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
				return leap ? 29 : 28;
			default:
				return 31;
		}
	}

	private List<String> getDays(int count) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			list.add(i + "");
		}
		return list;
	}

	private class DayAdapter extends DataAdapter {

		public DayAdapter(Context context, List<String> data) {
			super(context, data);
			appendStr = "日";
		}
	}
}
