/*
 * Base for fragments that show a pull-to-refresh list with a header view inside a LoadingPage.
 * initView wraps the page in an anonymous LoadingPage. Its loaded view inflates the header list
 * layout, applies the stored refresh mode and attaches a PullBaseAdapter that calls back into this
 * fragment for rows, and its load is forwarded to the subclass's abstract load. Loading starts
 * through show(), in initView if already visible or later in setUserVisibleHint. Load-state
 * changes are passed on to an optional outside listener, and no item click listeners are attached.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.ui.adapter.PullBaseAdapter;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.ui.widget.PullToRefreshListViewWithHeaderView;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PullListWithHeaderFragment<DATA> extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, PullBaseAdapter.CallBack,
        LoadingPage.onStateListener {
    protected List<DATA> data = new ArrayList<DATA>();
    protected ListView pullListView;
    protected PullToRefreshListViewWithHeaderView pullListSwipeReflush;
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
                View inflate = inflater.inflate(ResourcesUtils.layout("fragment_pull_list_with_header"), null);
                pullListSwipeReflush = (PullToRefreshListViewWithHeaderView) inflate.findViewById(ResourcesUtils
                        .id("listView"));
                pullListSwipeReflush.setOnRefreshListener(PullListWithHeaderFragment.this);
                // Reads the stored mode, so a setRefreshMode made before this view existed still
                // takes effect.
                pullListSwipeReflush.setMode(getRefreshMode());


                pullListView = pullListSwipeReflush.getRefreshableView();
                // This fragment acts as the adapter's CallBack, and the adapter is built over the
                // data field.
                adapter = new PullBaseAdapter(PullListWithHeaderFragment.this, data);
                pullListView.setAdapter(adapter);
                // Runs after the adapter is attached, so subclass overrides can use pullListView
                // and adapter.
                initChidView();
                return inflate;
            }

            @Override
            public void load(TaskResult task) {
                PullListWithHeaderFragment.this.load(task);
            }
        };


        loadingPage.setStateListener(this);
        setContentView(loadingPage);

        // Covers the case where the visible hint came before initView, when setUserVisibleHint
        // found loadingPage null.
        if (getUserVisibleHint()) {
            loadingPage.show();
        }

    }

    public void initChidView() {

    };

    public abstract void load(LoadingPage.TaskResult task);

    /**
     * CallBack defaults: null items and a single view type; subclasses supply rows through
     * getView.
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

    /**
     * 功能： 界面可见开始加载
     */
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

    /**
     * Pull-up does nothing here, while onPullDownToRefresh is left to subclasses.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

}
