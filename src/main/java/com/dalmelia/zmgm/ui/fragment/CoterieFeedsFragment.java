/*
 * Loads, refreshes and pages a feed list from CoterieService into the inherited data list,
 * rendered by FeedTypesAdapter. initView creates the service ahead of the base initView, so load
 * and the pull handlers find it set. load reports the first fetch to the LoadingPage task and maps
 * a relogin status to RELOGIN. Pull-down replaces the list, pull-up appends the page after the
 * last row's updated value, and onDelete drops an item that a holder has deleted. Item clicks open
 * a detail screen or a web view according to the feed type.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.CoterieService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.activity.WebViewActivity;
import com.dalmelia.zmgm.ui.adapter.FeedTypesAdapter;
import com.dalmelia.zmgm.ui.holder.ThumbBlogHolder;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.List;

/**
 * 圈子动态
 *
 */
public class CoterieFeedsFragment extends
		PullListFragment<BlogsListProtocol.FeedInList> implements ThumbBlogHolder.DeleteBlogListener {
	/**
	 * Assigned in initView before the base initView runs; every fetch below goes through it.
	 */
	private CoterieService service;
	
	@Override
	public void initView(LayoutInflater inflater) {
		// Created before super.initView so the service is ready for any load or pull that follows.
		service = ServiceFactory.create(CoterieService.class);
		super.initView(inflater);
	}

	@Override
	public void initChidView() {
		// The cast requires the list to sit in a RelativeLayout. The top margin equals the
		// indicator height and is set at once, with no wait for layout, and the height is left
		// unchanged.
		RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) pullListSwipeReflush.getLayoutParams();
		int height = getResources().getDimensionPixelSize(ResourcesUtils.dimen("viewpager_indicator_heigh"));
		parmas.setMargins(0, height, 0, 0);
		pullListSwipeReflush.setLayoutParams(parmas);
		// The margin is applied once here; the feed list also sets its own only on its first
		// layout.
		super.initChidView();
	}

	@Override
	public void load(final LoadingPage.TaskResult task) {
		service.queryFeedByCoteries(new CallBack<BlogsListProtocol>() {

			@Override
			public void onSuccess(BlogsListProtocol data) {
				if (data.getData() != null) {
					CoterieFeedsFragment.this.data.addAll(data.getData());
					if (data.getData().size() > 0) {
					}
				}
				// A null payload still counts as success and shows an empty list.
				task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
				task.execute();
			}

			@Override
			public void onFailture(ResponseProtocol responseBundle) {
				// Only a "relogin" status asks for a new login; every other failure is reported as
				// ERROR.
				if("relogin".equals(responseBundle.getStatus())) {
					task.setLoadResult(LoadingPage.LoadResult.RELOGIN);
				} else {
					task.setLoadResult(LoadingPage.LoadResult.ERROR);
				}
				task.execute();
			}

			@Override
			public void onNetError() {
				task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
				task.execute();
			}
			
		});
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		service.queryFeedByCoteries(new CallBack<BlogsListProtocol>() {

			@Override
			public void onSuccess(BlogsListProtocol data) {
				// A null payload leaves the current list untouched; otherwise the adapter is
				// notified of the new rows.
				if (data.getData() != null) {
					CoterieFeedsFragment.this.data.clear();
					CoterieFeedsFragment.this.data.addAll(data.getData());
					adapter.notifyDataSetChanged();
					if (data.getData().size() > 0) {
					}
				}
				// Ends the refresh on the view passed to this call in all three outcomes.
				refreshView.onRefreshComplete();
			}

			@Override
			public void onFailture(ResponseProtocol responseBundle) {
				refreshView.onRefreshComplete();
			}

			@Override
			public void onNetError() {
				refreshView.onRefreshComplete();
			}
			
		});
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// The cursor is the last row's updated value, or 0 when the list is empty; for example, a
		// last row with 500 requests the page after 500.
		long updated = 0;
		if(data.size()>0){
			updated = data.get(data.size()-1).getUpdated();
		}
		service.queryFeedByCoteries(updated,new CallBack<BlogsListProtocol>() {

			@Override
			public void onSuccess(BlogsListProtocol data) {
				// A null page changes nothing; otherwise rows are appended and the adapter
				// redraws.
				if (data.getData() != null) {
					CoterieFeedsFragment.this.data.addAll(data.getData());
					adapter.notifyDataSetChanged();
					if (data.getData().size() > 0) {
					}
				}
				refreshView.onRefreshComplete();
			}

			@Override
			public void onFailture(ResponseProtocol responseBundle) {
				refreshView.onRefreshComplete();
			}

			@Override
			public void onNetError() {
				refreshView.onRefreshComplete();
			}
			
		});
	}
	
	@Override
	BaseAdapter getAdapter(List<BlogsListProtocol.FeedInList> data) {
		return new FeedTypesAdapter(data, getActivity(), true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id, not the position, indexes data; negative ids are ignored.
		int index = (int) id;
		if (index >= 0) {
			BlogsListProtocol.FeedInList feed = this.data.get(index);
			// Types 0 and 1 open the detail screen by blog id, type 3 opens the web view with the
			// feed's title and URL, and any other type does nothing.
			switch (this.data.get(index).getFeedType()) {
			case 0:
			case 1:
				Intent intent = new Intent(getActivity(),
						FeedDetailActivity.class);
				intent.putExtra("blog_id", feed.getId());
				startActivity(intent);
				break;
			case 3:
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra(Constants.TITLE, feed.getTitle());
				intent.putExtra(Constants.URL, feed.getUrl());
				startActivity(intent);
				break;

			default:
				break;

			}
		}
	}
	
	@Override
	public void onDelete(FeedInfo data) {
		// Removes the first entry equal to the given item, if any, then redraws the rows; if no
		// entry matches, the list is unchanged.
		this.data.remove(data);
		adapter.notifyDataSetChanged();
	}
}
