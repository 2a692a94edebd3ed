/*
 * A centered, wrap-content LinearLayout whose only child is the inflated "view_loading" layout.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        init();
    }

    private void init() {
        addView(View.inflate(getContext(), ResourcesUtils.layout("view_loading"), null));
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
    }
    
    /**
     * This XML constructor does not call init, so an instance inflated from a layout starts with
     * no child.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
