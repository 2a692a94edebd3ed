/*
 * A linear layout that keeps at most six children and sets right margins so that six children as
 * wide as the first one span its measured width, working this out in onLayout once the sizes are
 * known.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class LikeUserIconLayout extends LinearLayout {
    public LikeUserIconLayout(Context context) {
        super(context);
    }

    public LikeUserIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeUserIconLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public LikeUserIconLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        Log.e("childCount",""+getChildCount());
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A zero right margin on the first child marks the children as not yet spaced, and both
        // widths must already be measured.
        if (getChildCount() > 0){
            int rightMargin = ((LayoutParams) getChildAt(0).getLayoutParams()).rightMargin;
            int measuredWidth = getChildAt(0).getMeasuredWidth();
            int measuredWidth1 = getMeasuredWidth();
            if (measuredWidth != 0 && measuredWidth1 != 0 && rightMargin == 0){ //没调整过
                int num = 6;
                // Gap = (layout width - 6 × child width) / 5; e.g. 600 px with 80 px children
                // gives 24 px, while 120 px children give -24 px.
                int rightMarginNew = (int) ((measuredWidth1 - measuredWidth * (float) num) / (num - 1));
                int childCountNew = getChildCount();
                if (childCountNew > num) childCountNew = num;
                // The last kept child gets no margin, so margins fall only between children.
                for (int i = 0; i < childCountNew-1; i++){
                    LayoutParams layoutParams = (LayoutParams) getChildAt(i).getLayoutParams();
                    layoutParams.rightMargin = rightMarginNew;
                    getChildAt(i).setLayoutParams(layoutParams);
                    getChildAt(i).invalidate();
                }

                // Children beyond six are removed from the end, then a new layout pass applies the
                // new margins.
                childCountNew = getChildCount() - childCountNew;
                for (int j = 0; j < childCountNew; j++){
                    removeViewAt(getChildCount()-1);
                }
                requestLayout();
            }
        }
        super.onLayout(changed, l, t, r, b);
    }
}
