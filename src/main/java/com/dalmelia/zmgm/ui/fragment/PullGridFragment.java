/*
 * Base for fragments that show a pull-to-refresh grid inside a LoadingPage. initView wraps the
 * page in an anonymous LoadingPage. Its loaded view inflates the grid, applies the stored refresh
 * mode and attaches a PullBaseAdapter that calls back into this fragment for rows, and its load is
 * forwarded to the subclass's abstract load. Loading starts through show(), either in initView if
 * the fragment is already visible or later in setUserVisibleHint. Load-state changes are passed on
 * to an optional outside listener.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dalmelia.zmgm.ui.adapter.PullBaseAdapter;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能： pull to refresh grid view fragment
 */
public abstract class PullGridFragment<DATA> extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView>, PullBaseAdapter.CallBack, LoadingPage.onStateListener {
    protected List<DATA> data = new ArrayList<DATA>();
    protected GridView pullGridView;
    protected PullToRefreshGridView pullToRefreshGridView;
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
                // Inflated with no parent; the returned view is what the LoadingPage gets as its
                // loaded view.
                View inflate = inflater.inflate(ResourcesUtils.layout("fragment_pull_grid"), null);
                pullToRefreshGridView = (PullToRefreshGridView) inflate.findViewById(ResourcesUtils.id("gridView"));
                pullToRefreshGridView.setOnRefreshListener(PullGridFragment.this);

                // Reads the stored mode, so a setRefreshMode made before this view existed still
                // takes effect here.
                pullToRefreshGridView.setMode(getRefreshMode());

                pullGridView = pullToRefreshGridView.getRefreshableView();
                adapter = new PullBaseAdapter(PullGridFragment.this, data);
                pullGridView.setAdapter(adapter);
                // Runs after the adapter is attached, so a subclass override can already use
                // pullGridView and adapter.
                initChidView();
                return inflate;
            }

            @Override
            public void load(TaskResult task) {
                PullGridFragment.this.load(task);
            }

        };

        loadingPage.setStateListener(this);
        setContentView(loadingPage);

        // If the visible hint arrived before initView, setUserVisibleHint skipped show() because
        // loadingPage was still null; this check covers that order.
        if (getUserVisibleHint()) {
            loadingPage.show();
        }

    }

    public void initChidView() {

    };

    public abstract void load(LoadingPage.TaskResult task);
    
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * CallBack defaults: items resolve to null and every row shares a single view type, so
     * subclasses needing more must override these alongside getView.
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

        // Calls show() every time the fragment becomes visible once initView has run; a hint of
        // false does nothing here.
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
        if (pullToRefreshGridView != null) {
            pullToRefreshGridView.setMode(refreshMode);
        }
    }

    public LoadingPage.onStateListener getStateListener() {
        return listener;
    }

    public void setStateListener(LoadingPage.onStateListener listener) {
        this.listener = listener;
    }



}
