/*
 * Subclasses the support library SwipeRefreshLayout. Both constructors pass straight to the
 * superclass, so it behaves like the base widget.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
  
private static final int REFRESH_TRIGGER_DISTANCE = 120;  
private static final float MAX_SWIPE_DISTANCE_FACTOR = .6f;  

private MotionEvent mDownEvent;  
private float mPrevY;  
private int mTouchSlop;  

private float mDistanceToTriggerSync = -1;  

private float mCurrPercentage = 0;  
private int mOriginalOffsetBottom;  

private boolean mReturningToEnd;  


  
public MySwipeRefreshLayout(Context context) {  
    super(context);  
}  
  
/**
 * Constructor used when the widget is inflated from an XML layout.
 */
public MySwipeRefreshLayout(Context context, AttributeSet attrs) {  
    super(context, attrs);  
}  
  
}
