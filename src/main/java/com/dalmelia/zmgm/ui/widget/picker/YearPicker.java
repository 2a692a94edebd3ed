/*
 * A year column made of the picker filled with 1900 to 2014, each shown with a 年 suffix. TYPE 1
 * lets listeners identify it.
 */
package com.dalmelia.zmgm.ui.widget.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class YearPicker extends DataPicker{


    public YearPicker(Context context) {
        super(context);
        TYPE = 1;
    }
    
    public YearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TYPE = 1;
    }
    
    public YearPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TYPE = 1;
    }
    
    @Override
    protected void initLayout() {
        super.initLayout();
        ArrayList<String> list = new ArrayList<String>();
        // The inclusive bounds give 115 years, which the adapter pads to 119 rows.
        for (int i = 1900; i <=2014; i++) {
            list.add(i + "");
        }
        YeadrAdapter adapter = new YeadrAdapter(getContext(), list);
        setAdapter(adapter);
    }
    
    private class YeadrAdapter extends DataAdapter{

        public YeadrAdapter(Context context, List<String> data) {
            super(context, data);
            // Assigned after the super constructor has run; it is only read when rows are drawn,
            // so it still takes effect.
            appendStr = "年";
        }
        
    }
}
