package com.dalmelia.zmgm.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter whose rows come from its host: the count is the size of the host's data list (the same
 * list object, so the host edits it and calls notifyDataSetChanged), and items, views and view
 * types are asked of the host through CallBack. The standalone form of
 * SwipRefreshListFragment.PullBaseAdapter.
 */
public class PullBaseAdapter extends BaseAdapter {

	private CallBack callBack;
	private List data;

	/**
	 * data must be non-null. The list object is kept as given, and its size is read on every
	 * getCount.
	 */
	public PullBaseAdapter(CallBack callBack, List data) {
		this.callBack = callBack;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return callBack.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id equals the adapter position, which does not count header views.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return callBack.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return callBack.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// ListView reads this once when the adapter is set, so it must stay constant, and
		// getItemViewType must return values from 0 to this count minus one.
		return callBack.getViewTypeCount();
	}

	public interface CallBack {
		View getView(int position, View convertView, ViewGroup parent);

		Object getItem(int position);

		int getItemViewType(int position);

		int getViewTypeCount();
	}
}
