/*
 * A month column made of the picker filled with values 1 to 12, each shown with a 月 suffix. TYPE 2
 * lets listeners tell it apart from the year column.
 */
package com.dalmelia.zmgm.ui.widget.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class MonthPicker extends DataPicker{

    public MonthPicker(Context context) {
        super(context);
        TYPE = 2;
    }
    
    public MonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TYPE = 2;
    }
    
    public MonthPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TYPE = 2;
    }
    
    @Override
    protected void initLayout() {
        // Runs from inside the DataPicker constructor; super builds the list first, so setAdapter
        // has a list to attach the adapter to.
        super.initLayout();
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            list.add(i + "");
        }
        MonthAdapter adapter = new MonthAdapter(getContext(), list);
        setAdapter(adapter);
    }
    
    private class MonthAdapter extends DataAdapter{

        public MonthAdapter(Context context, List<String> data) {
            super(context, data);
            appendStr = "月";
        }
    }
}
