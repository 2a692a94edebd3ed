/*
 * Lays out year, month and day pickers side by side with equal weight and reports the date as one
 * string joined by colons. The day picker listens to both the year and the month pickers, and
 * receives their value and TYPE whenever their scrolling stops.
 */
package com.dalmelia.zmgm.ui.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DatePicker extends LinearLayout{
    
    private YearPicker yearPicker;
    private MonthPicker monthPicker;
    private DayPicker dayPicker;
    
    public DatePicker(Context context) {
        super(context);
        initLayout();
    }
    
    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(params);
        
        yearPicker = new YearPicker(getContext());
        monthPicker = new MonthPicker(getContext());
        dayPicker = new DayPicker(getContext());
        
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
        yearPicker.setLayoutParams(lparams);
        monthPicker.setLayoutParams(lparams);
        dayPicker.setLayoutParams(lparams);
        
        yearPicker.setOnDataSelectChangeListener(dayPicker);
        monthPicker.setOnDataSelectChangeListener(dayPicker);
        
        addView(yearPicker);
        addView(monthPicker);
        addView(dayPicker);
    }
    
    public String getDate(){
        // Values come from getItem without the display suffix, so the year and month parts are
        // bare numbers, as in "2000:5".
        return yearPicker.getData() + ":" + monthPicker.getData() + ":" + dayPicker.getData();
    }
    
    public void JumpTo(String date){
        // Expects the same colon-joined form that getDate returns, with at least three parts.
        String[] jumpList = date.split(":");
        yearPicker.jumpTo(jumpList[0]);
        monthPicker.jumpTo(jumpList[1]);
        dayPicker.jumpTo(jumpList[2]);
    }
}
