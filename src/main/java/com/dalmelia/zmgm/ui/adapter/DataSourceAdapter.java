package com.dalmelia.zmgm.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Adapter whose rows are the list an IDataSource returns; the list is asked for on every call, so
 * the source can change it and then call notifyDataSetChanged. Subclasses only build the rows.
 */
public abstract class DataSourceAdapter<T> extends BaseAdapter {

	private Context context;
	private IDataSource<T> dataSource;

	public DataSourceAdapter(Context context) {
		this.context = context;
	}

	public void setDataSource(IDataSource<T> dataSource) {
		this.dataSource = dataSource;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 获取position位置的数据
	 */
	public T getPositionData(int position) {
		// Throws if no source is set. getCount then returns 0, so a ListView never asks for a row.
		return dataSource.getData().get(position);
	}

	@Override
	public int getCount() {
		// No source set yet means an empty list.
		if (dataSource == null) {
			return 0;
		}
		return dataSource.getData().size();
	}

	@Override
	public Object getItem(int position) {
		return getPositionData(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift when rows are inserted or removed.
		return position;
	}
}
