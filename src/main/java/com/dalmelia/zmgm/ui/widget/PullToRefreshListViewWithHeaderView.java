/*
 * A pull-to-refresh list that adds its own RefershHeaderView as the first list header. While the
 * list is released and refreshing, it hides the library's header layout and animates the custom
 * header instead. Two touch listeners work together: a move on the inner list hides the custom
 * header and the fragment's header, and a downward move on the wrapper shows them again.
 * onNoMoreData and onMoreData turn pull-up loading off and on, and add or remove an end-of-list
 * footer.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class PullToRefreshListViewWithHeaderView extends PullToRefreshListView implements View.OnTouchListener {

    RefershHeaderView view;
    private ListView lv;
    /**
     * Y of the first move in the current gesture. A value of 0 means it is not yet recorded, and
     * ACTION_UP sets it back to 0.
     */
    private float filp_offSet_y = 0;
    private boolean anim_played = false;
    private FragmentHeaderHideable fragment;
    private View noMoreDataFooter;
    public PullToRefreshListViewWithHeaderView(Context context) {
        super(context);
        initView();
    }

    public PullToRefreshListViewWithHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PullToRefreshListViewWithHeaderView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        initView();
    }

    public PullToRefreshListViewWithHeaderView(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
        initView();
    }

    private void initView(){

        view = new RefershHeaderView(getContext());
        lv = this.getRefreshableView();
        lv.setDivider(null);
        lv.addHeaderView(view);

        setOnTouchListener(this);

        // Hiding runs on each move event. Returning false lets the list still handle the touch and
        // scroll.
        lv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE){
                    if(fragment != null) {
                        fragment.hideHeader();
                    }
                    view.setVisibility(View.INVISIBLE);
                }

                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_MOVE:
                // Example: a first move at y 300 sets the baseline. A later move at y 320 is lower
                // on screen, so the header and the fragment's header are shown.
                if (filp_offSet_y == 0){
                    filp_offSet_y = event.getY();
                } else {
                    if (event.getY() > filp_offSet_y){
                        view.setVisibility(View.VISIBLE);
                        if(fragment != null) {
                            fragment.showHeader();
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                Log.d("pullListSwipeReflush", "action_up");
                filp_offSet_y = 0;
                anim_played = false;
                break;
        }

        // The event is never consumed, so the base class keeps its pull handling.
        return false;
    }

    public void setHideableFragment(FragmentHeaderHideable fragment){
        this.fragment = fragment;
    }

    @Override
    protected void onReleaseToRefresh() {
        view.flip();
        Log.d("onReleaseToRefersh", "on");
        // The library's own header is hidden so that only the flipped custom header is seen.
        getHeaderLayout().setVisibility(View.INVISIBLE);
        super.onReleaseToRefresh();
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        getHeaderLayout().setVisibility(View.INVISIBLE);
        view.rotate();
        super.onRefreshing(doScroll);
    }

    public void onNoMoreData() {
        // Allows pulling only from the start, which turns off pull-up loading at the end.
        setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Each call inflates a new footer, and onMoreData removes only the one stored by the
        // latest call.
        noMoreDataFooter = View.inflate(getContext(), ResourcesUtils.layout("view_listview_nomoredata_footer"), null);
        lv.addFooterView(noMoreDataFooter);
    }

    public void onMoreData() {
        setMode(PullToRefreshBase.Mode.BOTH);
        lv.removeFooterView(noMoreDataFooter);
    }

}
