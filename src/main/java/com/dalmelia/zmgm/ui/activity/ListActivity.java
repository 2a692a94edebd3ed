/*
 * Base for activities that show a pull-to-refresh list inside the loading page. createLoadedView
 * inflates the list layout and wraps the shared data list in a PullBaseAdapter that calls back
 * into this activity. It also wires the click, long-click and refresh listeners to the activity.
 * Subclasses fill data and supply the rows and refresh handlers.
 */
package com.dalmelia.zmgm.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalmelia.zmgm.ui.adapter.PullBaseAdapter;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ListActivity<T> extends LoadingActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, PullBaseAdapter.CallBack,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    protected PullToRefreshListView pullListSwipeReflush;
    protected PullBaseAdapter adapter;
    protected ListView pullListView;
    protected List<T> data = new ArrayList<T>();
    /**
     * Applied to the widget only in createLoadedView. After that, change the mode on
     * pullListSwipeReflush directly.
     */
    protected PullToRefreshBase.Mode mMode = PullToRefreshBase.Mode.BOTH;

    @Override
    public View createLoadedView() {
        View rootView = View.inflate(this, ResourcesUtils.layout("fragment_pull_list"), null);
        pullListSwipeReflush = (PullToRefreshListView) rootView.findViewById(ResourcesUtils.id("listView"));
        pullListView = pullListSwipeReflush.getRefreshableView();
        // The adapter gets this same list instance, so items that subclasses add to data are the
        // ones it serves.
        adapter = new PullBaseAdapter(this, data);
        pullListView.setAdapter(adapter);
        pullListView.setOnItemClickListener(this);
        pullListView.setOnItemLongClickListener(this);

        pullListSwipeReflush.setMode(mMode);
        pullListSwipeReflush.setOnRefreshListener(this);
        return rootView;
    }

    /**
     * Returns null by default. Subclasses read their items from data directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * A single view type, so every row may be recycled into any position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }


    public PullToRefreshBase.Mode getmMode() {
        return mMode;
    }

    public void setMode(PullToRefreshBase.Mode mMode) {
        this.mMode = mMode;
    }

}
