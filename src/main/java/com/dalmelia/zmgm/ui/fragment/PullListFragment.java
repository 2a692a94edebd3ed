/*
 * Base for action-bar fragments that show a pull-to-refresh list inside a LoadingPage, with the
 * adapter supplied by the subclass through getAdapter. initView builds an anonymous LoadingPage
 * whose loaded view inflates the list, applies the stored refresh mode, routes item clicks back to
 * this fragment and sets the adapter; its load goes to the subclass's abstract load. The content
 * is then set through the getContentView hook before the parent initView runs. Loading starts on
 * show(), in initView if already visible or later from setUserVisibleHint. Pull-down handling is
 * left to subclasses, while pull-up only ends the indicator.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PullListFragment<DATA> extends ActionBarFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, LoadingPage.onStateListener, AdapterView.OnItemClickListener{
    protected List<DATA> data = new ArrayList<DATA>();
    protected ListView pullListView;
    protected PullToRefreshListView pullListSwipeReflush;
    protected BaseAdapter adapter;
    protected LoadingPage loadingPage;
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
                pullListSwipeReflush.setOnRefreshListener(PullListFragment.this);
                pullListSwipeReflush.setMode(getRefreshMode());

                pullListView = pullListSwipeReflush.getRefreshableView();
                // Clicks arrive at onItemClick, which is empty here.
                pullListView.setOnItemClickListener(PullListFragment.this);
                
                // The subclass decides the adapter type; it is handed the data field.
                adapter = getAdapter(data);
                pullListView.setAdapter(adapter);
                initChidView();
                return inflate;
            }

            @Override
            public void load(TaskResult task) {
                PullListFragment.this.load(task);
            }
        };


        // This fragment is the LoadingPage's listener so it can pass each state on through
        // onStateChange.
        loadingPage.setStateListener(this);

        // getContentView returns the LoadingPage itself by default; a subclass can wrap it in
        // another layout before it becomes the content.
        setContentView(getContentView(loadingPage));

        if (getUserVisibleHint()) {
            loadingPage.show();
        }
        
        // The parent initView runs last, after the content view is in place.
        super.initView(inflater);
    }
    
    public View getContentView(LoadingPage loadingPage) {
        return loadingPage;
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    
    /**
     * 功能： 界面可见开始加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser && loadingPage != null) {
            loadingPage.show();
        }
        

        
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    /**
     * Package-private and abstract, so every subclass must sit in this package.
     */
    abstract BaseAdapter getAdapter(List<DATA> data);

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
        // Before the loaded view exists only the field changes, and createLoadedView applies it
        // later.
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

                pullListSwipeReflush.onRefreshComplete();

            }
        });
    }
    
    /**
     * Example: with mode BOTH, the mode drops to PULL_FROM_START, setRefreshing(true) runs, the
     * subclass's onPullDownToRefresh starts the reload, and BOTH is restored. Before the loaded
     * view exists, nothing happens.
     */
    public void reflushListView() {
        if (pullListSwipeReflush != null) {

            pullListSwipeReflush.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pullListSwipeReflush.setRefreshing(true);
            // PullToRefresh 2.1.1 only shows the spinner here; the refresh itself is started by hand
            onPullDownToRefresh(pullListSwipeReflush);
            pullListSwipeReflush.setMode(getRefreshMode());
        }
    }



}
