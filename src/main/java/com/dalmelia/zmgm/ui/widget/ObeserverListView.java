/*
 * A ListView that reports vertical drags of more than 20dp to a listener and passes raw scroll
 * offsets to a custom scroll listener. In ALMOST mode it measures itself to the full height of its
 * content.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalmelia.zmgm.utils.UIUtils;

public class ObeserverListView extends ListView {
    public interface TouchUpOrDownListener {
        void TouchUp();
        void TouchDown();
    }

    public interface OnMyScrollListener extends AbsListView.OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public static final int MAXOVERSCROLLY = 0;
    
    /**
     * Modes read by onMeasure: NORMOL keeps ListView's own sizing, and ALMOST expands the list to
     * all its rows.
     */
    public static int NORMOL = 0; 
    public static int ALMOST = 1;
    
    private int mode = NORMOL;

    
	private OnMyScrollListener myOnScrollListener;
	private TouchUpOrDownListener mTouchUpOrDownListener;

    public ObeserverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setMode(int mode) {
    	this.mode = mode;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	if(this.mode == NORMOL) {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	 } else if(this.mode == ALMOST) {
    		 // A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is a
    		 // size that still fits. With AT_MOST and this size, the list measures all its rows.
    		 int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
         	 super.onMeasure(widthMeasureSpec, expandSpec);
    	 } 
    }
    
    /**
     * Raw Y of the last ACTION_DOWN, the starting point for the drag threshold.
     */
    float rawY;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                rawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive value means the finger moved up. Example at density 2: down at 500
                // and move to 450 gives 50 px, which is over the 40 px threshold, so TouchUp
                // fires. It fires again on each further move past the threshold.
                float y = rawY - ev.getRawY();
                if (y > UIUtils.dip2px(getContext(), 20)){
                    if (mTouchUpOrDownListener != null){
                        mTouchUpOrDownListener.TouchUp();
                    }
                }else if (y < -UIUtils.dip2px(getContext(), 20)){
                    if (mTouchUpOrDownListener != null){
                        mTouchUpOrDownListener.TouchDown();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                rawY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // The event is always passed on, so normal scrolling still works.
        return super.onTouchEvent(ev);
    }
    
    @Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(myOnScrollListener!=null)
			myOnScrollListener.onScrollChanged(l, t, oldl, oldt);
		super.onScrollChanged(l, t, oldl, oldt);
	}
	public void setOnMyScrollListener(OnMyScrollListener myOnScrollListener) {
		this.myOnScrollListener = myOnScrollListener;
		// The same object is also set as the regular scroll listener, so it receives both kinds of
		// callback.
		super.setOnScrollListener(myOnScrollListener);
	}
	public void setTouchUpOrDownListener(TouchUpOrDownListener touchDown){
        this.mTouchUpOrDownListener = touchDown;
    }
}
