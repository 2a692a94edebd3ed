/*
 * Base for action-bar fragments that show a pull-to-refresh list inside a LoadingPage, with rows
 * built through a PullBaseAdapter that calls back into this fragment. initView builds an anonymous
 * LoadingPage whose loaded view inflates the list, applies the stored mode, routes clicks and long
 * clicks here and attaches the adapter; its load goes to the subclass. The content view is set
 * before the parent initView runs. Loading starts on show(), in initView or from
 * setUserVisibleHint. refershView rebinds the rows on screen in place, and reflushListView starts
 * a pull-down reload by hand.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalmelia.zmgm.ui.adapter.PullBaseAdapter;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PullListWithAdapterFragment<DATA> extends ActionBarFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, PullBaseAdapter.CallBack, LoadingPage.onStateListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    protected List<DATA> data = new ArrayList<DATA>();
    protected ListView pullListView;
    protected PullToRefreshListView pullListSwipeReflush;
    protected PullBaseAdapter adapter;
    protected LoadingPage loadingPage;
    /**
     * Optional outside listener; while null, onStateChange passes nothing on.
     */
    private LoadingPage.onStateListener listener;
    
    /**
     * 功能： 刷新模式
     */
    private PullToRefreshBase.Mode refreshMode = PullToRefreshBase.Mode.BOTH;

    @Override
    public void initView(final LayoutInflater inflater) {

        loadingPage = new LoadingPage(inflater.getContext()) {

            @Override
            public View createLoadedView() {
                View inflate = inflater.inflate(ResourcesUtils.layout("fragment_pull_list"), null);
                pullListSwipeReflush = (PullToRefreshListView) inflate.findViewById(ResourcesUtils.id("listView"));
                pullListSwipeReflush.setOnRefreshListener(PullListWithAdapterFragment.this);
                // Reads the stored mode, so a setRefreshMode made before this view existed still
                // takes effect.
                pullListSwipeReflush.setMode(getRefreshMode());

                pullListView = pullListSwipeReflush.getRefreshableView();
                pullListView.setOnItemClickListener(PullListWithAdapterFragment.this);
                // Long clicks go to onItemLongClick, which returns false here, so the press is not
                // consumed.
                pullListView.setOnItemLongClickListener(PullListWithAdapterFragment.this);
                
                // This fragment acts as the adapter's CallBack, and the adapter is built over the
                // data field.
                adapter = new PullBaseAdapter(PullListWithAdapterFragment.this, data);
                pullListView.setAdapter(adapter);
                // Runs after the adapter is attached, so subclass overrides can use pullListView
                // and adapter.
                initChidView();
                return inflate;
            }

            @Override
            public void load(TaskResult task) {
                PullListWithAdapterFragment.this.load(task);
            }
        };


        loadingPage.setStateListener(this);
        setContentView(loadingPage);

        // Covers the case where the visible hint came before initView, when setUserVisibleHint
        // could not call show() on a null loadingPage.
        if (getUserVisibleHint()) {
            loadingPage.show();
        }
        
        super.initView(inflater);
    }

    @Override
    public void initActionBar() {

        ActionBarHelper.ActionBar supportActionBar = getSupportActionBar();
        // The action bar is hidden before the parent setup runs.
        supportActionBar.hideNow();
        super.initActionBar();
       
    }

    public void initChidView() {

    };

    public abstract void load(LoadingPage.TaskResult task);
    
    /**
     * CallBack defaults: null items and a single view type; subclasses that need more override
     * these.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Calls show() every time the fragment becomes visible after initView; a hint of false
        // does nothing here.
        if (isVisibleToUser && loadingPage != null) {
            loadingPage.show();
        }
        

        
        super.setUserVisibleHint(isVisibleToUser);
    }

    

    @Override
    public void onStateChange(LoadingPage.LoadResult state) {
        if (listener != null) {
            listener.onStateChange(state);
        }
    }
    
    
    /**
     * @return 当前刷新模式
     */
    public PullToRefreshBase.Mode getRefreshMode() {
        return refreshMode;
    }
    
    /**
     * 功能： 设置刷新模式
     */
    public void setRefreshMode(PullToRefreshBase.Mode refreshMode) {
        this.refreshMode = refreshMode;
        if (pullListSwipeReflush != null) {
            pullListSwipeReflush.setMode(refreshMode);
        }
    }

    public LoadingPage.onStateListener getStateListener() {
        return listener;
    }
    
    public void setStateListener(LoadingPage.onStateListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //完全关闭刷新视图，但是取消了加载更多的提示
        UIUtils.post(new Runnable() {
            @Override
            public void run() {

                // Pull-up loads nothing here unless a subclass overrides this method.
                pullListSwipeReflush.onRefreshComplete();

            }
        });
    }
    
    /**
     * Redraws the visible rows without notifying the adapter of a data change; it does nothing
     * before the loaded view exists.
     */
    protected void refershView() {
        if (pullListSwipeReflush != null && pullListSwipeReflush.getRefreshableView() != null) {

            ListView lv = pullListSwipeReflush.getRefreshableView();
            int start = lv.getFirstVisiblePosition();
            int end = lv.getLastVisiblePosition();
            // Example: first visible 3 and last 7 rebind positions 3 through 7. When both are 0
            // and data is not empty, the loop is skipped. With empty data it runs once for
            // position 0 if a child is there.
            if (start != 0 || end != 0 || data.size() == 0) {
                for (int i = start; i <= end; i++) {
                    // i is a list position, header rows counted: the child is found by its offset
                    // from the first visible row, and the list's own adapter passes a data row on
                    // to getView with the headers taken off its position.
                    if (lv.getChildAt(i - start) != null) {
                        // The on-screen child is passed as convertView, so an adapter that reuses
                        // convertView updates that row in place.
                        lv.getAdapter().getView(i, lv.getChildAt(i - start), lv); // 暂时不考虑position为0的时候的情况
                    }
                }

            }
        }

    }

	@Override
	public void onResume() {
		super.onResume();

	}
	
	   public void reflushListView() {
	        if (pullListSwipeReflush != null) {
	            // Unlike PullListFragment's version, the refresh mode is not changed around this
	            // call.
	            pullListSwipeReflush.setRefreshing();
	            // PullToRefresh 2.1.1 only shows the spinner here; the refresh itself is started by hand
	            onPullDownToRefresh(pullListSwipeReflush);
	        }
	    }
	   
	   @Override
	   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	   }
	   
	   @Override
	   public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
	           long id) {
	       return false;
	   }



}
