/*
 * A scrolling column picker built from a list five rows tall, with fade images over the top two
 * and bottom two rows and two lines drawn around the middle row. The middle row holds the selected
 * value. When scrolling stops, the list snaps to whole rows and the listener receives the centre
 * value plus TYPE, which subclasses set to identify the column. Subclasses fill the list by
 * overriding initLayout, which runs inside this constructor before their own constructor body.
 */
package com.dalmelia.zmgm.ui.widget.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalmelia.zmgm.utils.ResourcesUtils;

public class DataPicker extends RelativeLayout implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    protected interface onDataSelectChangeListener {
        public void onDataSelectChange(String data, int type);
    }

    private ListView mListView;
    private DataAdapter adapter;
    private onDataSelectChangeListener dataSelectChangeListener;
    private boolean scrolled = false;
    /**
     * Passed to the listener to identify the column. It stays 0 unless a subclass assigns it after
     * its super constructor returns.
     */
    protected int TYPE = 0;

    public DataPicker(Context context) {
        super(context);
        initLayout();
    }

    public DataPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public DataPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    @SuppressWarnings("deprecation")
    protected void initLayout() {

        mListView = new ListView(getContext());
        int height = getContext().getResources().getDimensionPixelSize(ResourcesUtils.dimen("actionbar_height"));
        // Every size here is a whole number of rows, one row being the action-bar height, which
        // matches the rows DataAdapter creates.
        mListView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height * 5));
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setDivider(null);
        mListView.setId(ResourcesUtils.id("listView"));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setFadingEdgeLength(0);
        this.addView(mListView);

        ImageView topView = new ImageView(getContext());
        LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height * 2);
        topView.setScaleType(ImageView.ScaleType.FIT_XY);
        topView.setImageResource(ResourcesUtils.drawable("transparent_flipy"));
        topView.setLayoutParams(params1);
        this.addView(topView);
        
        ImageView bottomView = new ImageView(getContext());
        LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height * 2);
        // The bottom fade starts three rows down and covers rows four and five, leaving row three
        // clear between the two fades.
        params2.topMargin = height * 3;
        bottomView.setScaleType(ImageView.ScaleType.FIT_XY);
        bottomView.setImageResource(ResourcesUtils.drawable("transparent"));
        bottomView.setLayoutParams(params2);
        this.addView(bottomView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height * 5);
        this.setLayoutParams(params);
        this.requestLayout();
    }

    public void setAdapter(DataAdapter adapter) {
        this.adapter = adapter;
        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        mListView.smoothScrollToPosition(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // dis is the top of the first visible child, which is zero or negative once part of
            // that child has scrolled off.
            int dis = view.getChildAt(0).getTop();
            int height = view.getChildAt(0).getHeight();
            // With rows 100 px high, a top of -30 scrolls by -30 to bring that row fully back, and
            // a top of -70 scrolls by 30 to push it off.
            if (height / 2 > Math.abs(dis)) { //向上滑未超过子项高度的1/2
                view.smoothScrollBy(dis, 1);
            } else {                          //向上滑超过子项高度的1/2
                view.smoothScrollBy(height - Math.abs(dis), 1);
            }
            if (dataSelectChangeListener != null) {
                dataSelectChangeListener.onDataSelectChange(getData(), TYPE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public String getData() {
        // The centre row is two rows below the first fully visible row. When the first child is
        // partly scrolled off, the next row is the first fully shown one, so 3 is added instead.
        // Example: first visible position 10 with top 0 gives item 12; with top -40 it gives item
        // 13.
        if (mListView.getChildAt(0).getTop() < 0) {
            return mListView.getAdapter().getItem(mListView.getFirstVisiblePosition() + 3).toString();
        } else {
            return mListView.getAdapter().getItem(mListView.getFirstVisiblePosition() + 2).toString();
        }
    }

    public ListView getlistView() {
        return mListView;
    }

    public void notifyDataSetChanged() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are drawn after the children, so they sit over the list at two and three row
        // heights and bracket the centre row.
        super.dispatchDraw(canvas);
        int height = getContext().getResources().getDimensionPixelSize(ResourcesUtils.dimen("actionbar_height"));
        Paint paint = new Paint();
        paint.setStrokeWidth(5);
        paint.setColor(Color.parseColor("#2FD1B8"));
        canvas.drawLine(0, height * 2, canvas.getWidth(), height * 2, paint);
        canvas.drawLine(0, height * 3, canvas.getWidth(), height * 3, paint);
    }

    public void setOnDataSelectChangeListener(onDataSelectChangeListener listener) {
        this.dataSelectChangeListener = listener;
    }
    
    public void jumpTo(String data){
        // The position from getItemPositionByValue is placed at the top of the list, which puts
        // the value two rows down, in the centre.
        mListView.setSelection(adapter.getItemPositionByValue(data));
    }
}
