/*
 * Base for pull-to-refresh lists whose rows are built by holder classes. Subclasses fill the
 * holders map. getView creates a holder by reflection through its Context constructor for each new
 * row, and takes the holder from a recycled row's tag. Both pull gestures here wait one second on
 * the list's handler, then notify the adapter and end the refresh. Pull-down also empties the
 * data.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.ui.holder.BaseHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 带Card的Adapter Fragment ； 如果ListView中有较多的卡片，卡片的种类也比较多 使用这个Fragment
 * 
 * @param <DATA>
 */
public abstract class CardWithAdapterFragment<DATA> extends
		PullListWithAdapterFragment<DATA> {

	/**
	 * Keyed by integer, but getView reads only key 0, so that entry must exist before any row is
	 * drawn.
	 */
	private Map<Integer, Class<BaseHolder<DATA>>> holders = new HashMap<Integer, Class<BaseHolder<DATA>>>();

	@Override
	public void initChidView() { 
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder<DATA> baseHolder = null;
		if (convertView == null) {
			try {
				baseHolder = holders
						.get(0)
						.getConstructor(Context.class)
						.newInstance(getActivity());
				// The holder supplies the row view; a reflection failure is only printed.
				convertView = baseHolder.getView();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else {
			// A recycled row is expected to carry its holder as its tag.
			baseHolder = (BaseHolder<DATA>) convertView.getTag();
		}
		baseHolder.setData(data.get(position));
		return convertView;
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		pullListSwipeReflush.postDelayed(new Runnable() {

			@Override
			public void run() {
				data.clear();
				adapter.notifyDataSetChanged();
				pullListSwipeReflush.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullListSwipeReflush.postDelayed(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				pullListSwipeReflush.onRefreshComplete();
			}
		}, 1000);

	}

	public Map<Integer, Class<BaseHolder<DATA>>> getHolders() {
		return holders;
	}

	public void setHolders(Map<Integer, Class<BaseHolder<DATA>>> holders) {
		this.holders = holders;
	}

}
