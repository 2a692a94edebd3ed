/*
 * Abstract list fragment that pairs a swipe-to-refresh container with a list whose adapter
 * forwards every view and type query back to the subclass. initView inflates the layout, attaches
 * the adapter and refresh listener, inserts a spacer header, runs the initChidView hook, then
 * shows the spinner and calls onRefresh at once. Subclasses therefore fill data and call
 * setRefresh(false) themselves when a load ends.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalmelia.zmgm.ui.widget.MySwipeRefreshLayout;
import com.dalmelia.zmgm.ui.widget.ObeserverListView;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipRefreshListFragment<DATA> extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {


	protected MySwipeRefreshLayout pullListSwipeReflush;
	protected ObeserverListView pullListView;
	protected PullBaseAdapter adapter;
	/**
	 * Created in the constructor so the adapter's getCount sees an empty list, not null, before
	 * the first refresh.
	 */
	protected List<DATA> data;
	private Handler handler = new Handler();

	public SwipRefreshListFragment() {
		data = new ArrayList<DATA>();
	}

	@Override
	public void initView(LayoutInflater inflater) {
		setContentView(inflater, ResourcesUtils.layout("fragment_swipe_refresh_list"));
		pullListSwipeReflush = (MySwipeRefreshLayout) findViewById(ResourcesUtils.id("swipeReflushLayout"));
		pullListView = (ObeserverListView) findViewById(ResourcesUtils.id("listView"));
		adapter = new PullBaseAdapter();

		pullListView.setAdapter(adapter);
		pullListSwipeReflush.setOnRefreshListener(this);
		pullListSwipeReflush.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Empty header as tall as the viewpager_indicator_heigh dimension, so the first row starts
		// below that band; being a header, it also counts in the list's own position numbering.
		LinearLayout ll = new LinearLayout(getActivity());
		AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						ResourcesUtils.dimen("viewpager_indicator_heigh")));

		ll.setLayoutParams(params);
		pullListView.addHeaderView(ll);
		initChidView();
		pullListSwipeReflush.setRefreshing(true);
		onRefresh();
	}
	

	
	/**
	 * Hook run after the header is added and before the first refresh; empty by default.
	 */
	public void initChidView(){
		
	}
	public void setRefresh(boolean isRefresing){
		pullListSwipeReflush.setRefreshing(isRefresing);
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Default returns null, so the adapter's getItem gives null unless a subclass overrides this.
	 */
	public Object getItem(int position) {
		return null;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Adapter that keeps no state of its own: the count comes from data, every other answer is
	 * forwarded to the outer fragment, and item ids are simply the positions.
	 */
	class PullBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return SwipRefreshListFragment.this.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return SwipRefreshListFragment.this.getView(position, convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			return SwipRefreshListFragment.this.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return SwipRefreshListFragment.this.getViewTypeCount();
		}

	}

}
