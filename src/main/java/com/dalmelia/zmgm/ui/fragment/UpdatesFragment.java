/*
 * Shows a list of update feeds loaded through FeedsService, with a first load, a pull-down refresh
 * that replaces the list and a pull-up that appends items after the last one held. The first load
 * and the pull-down both store the first item's id in WhatsNewModel as the latest update and post
 * an OnPullToRefreshSuccessMessage on the EventBus. All three work on the inherited data list and
 * adapter. The refresh callbacks end the spinner, while the first load reports its outcome to the
 * LoadingPage task instead.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.eventmessages.OnPullToRefreshSuccessMessage;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.FeedsService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.model.service.WhatsNewModel;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.activity.WebViewActivity;
import com.dalmelia.zmgm.ui.adapter.FeedTypesAdapter;
import com.dalmelia.zmgm.ui.holder.ThumbBlogHolder;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UpdatesFragment extends PullListFragment<BlogsListProtocol.FeedInList> implements
		ThumbBlogHolder.DeleteBlogListener {
	private FeedsService feedsService;
	private ImageUtils imageUtils;
	private int height;

	@Override
	public void initView(LayoutInflater inflater) {
		// Set before super.initView so that the service exists before the inherited setup runs.
		feedsService = ServiceFactory.create(FeedsService.class);
		super.initView(inflater);
	}

	@Override
	public void initChidView() {
		// Pushes the refresh container down by the indicator height, leaving that band above it
		// uncovered; the cast requires the container's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.pullListSwipeReflush
				.getLayoutParams();
		height = getResources().getDimensionPixelSize(
				ResourcesUtils.dimen("viewpager_indicator_heigh"));
		layoutParams.setMargins(0, height, 0, 0);
		this.pullListSwipeReflush.setLayoutParams(layoutParams);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The id of the last held item is the paging anchor, or null when the list is empty; with
		// 20 items the anchor is data.get(19).getId().
		String latestFeedId = null;
		if (data != null && !data.isEmpty()) {
			latestFeedId = data.get(data.size() - 1).getId();
		}
		feedsService.getUpdateFeeds(latestFeedId,
				new CallBack<BlogsListProtocol>() {

					@Override
					public void onNetError() {
						pullListSwipeReflush.onRefreshComplete();
					}

					@Override
					public void onSuccess(BlogsListProtocol response) {
						if (response.getData() != null) {
							if (response.getData() == null)
								return;
							// Appends, so the new page lands after the items already shown.
							data.addAll(response.getData());
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						pullListSwipeReflush.onRefreshComplete();

					}

					@Override
					public void onFailture(ResponseProtocol response) {
						if (!TextUtils.isEmpty(response.getMsg())) {
							Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
						pullListSwipeReflush.onRefreshComplete();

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
		// The item id, not the position, indexes data, and negative ids are ignored; feed type 0
		// or 1 opens the feed detail, type 3 opens the feed's URL in a web view, and any other
		// type does nothing.
		int i = (int) id;
		if (i >= 0) {
			BlogsListProtocol.FeedInList feed = data.get(i);
			switch (data.get(i).getFeedType()) {
			case 0:
			case 1:
				Intent i1 = new Intent(getActivity(), FeedDetailActivity.class);
				i1.putExtra("blog_id", feed.getId());
				startActivity(i1);
				break;
			case 3:
				Intent i2 = new Intent(getActivity(), WebViewActivity.class);
				i2.putExtra(Constants.TITLE, feed.getTitle());
				i2.putExtra(Constants.URL, feed.getUrl());
				startActivity(i2);
				break;
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		feedsService.getUpdateFeeds(new CallBack<BlogsListProtocol>() {

			@Override
			public void onNetError() {
				pullListSwipeReflush.onRefreshComplete();
			}

			@Override
			public void onSuccess(final BlogsListProtocol response) {
				if (response.getData() != null) {
					if (response.getData().size() < Constants.PAGE_COUNT) {
					}
					// Replaces rather than appends: a pull-down discards every page loaded so far.
					data.clear();
					data.addAll(response.getData());
					if (adapter != null)
						adapter.notifyDataSetChanged();
					// The first item of the fresh list is recorded as the latest updates id.
					if (response.getData().size() > 0) {
						// 找到这条数据的id
						WhatsNewModel.getInstance().setLastUpdatesId(
								response.getData().get(0).getId());
					}
					EventBus.getDefault().post(
							new OnPullToRefreshSuccessMessage(UpdatesFragment.this.getClass()));
				}
				pullListSwipeReflush.onRefreshComplete();
			}

			@Override
			public void onFailture(ResponseProtocol response) {
				if (!TextUtils.isEmpty(response.getMsg())) {
					Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
				}
				pullListSwipeReflush.onRefreshComplete();
			}
		});
	}

	@Override
	public void load(final LoadingPage.TaskResult task) {
		feedsService.getUpdateFeeds(new CallBack<BlogsListProtocol>() {

			@Override
			public void onNetError() {
				task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
				task.execute();
			}

			@Override
			public void onSuccess(final BlogsListProtocol response) {
				// Only an ok status appends data; any other status shows its message but still
				// reports SUCCEED, so the loading page leaves its loading state either way.
				if ("ok".equals(response.getStatus())) {

					if (response.getData() != null) {
						if (response.getData().size() < Constants.PAGE_COUNT) {
						}
						data.addAll(response.getData());
						if (response.getData().size() > 0) {
							// 找到这条数据的id
							WhatsNewModel.getInstance().setLastUpdatesId(
									response.getData().get(0).getId());
							Log.e("last updates id", response.getData().get(0)
									.getId()
									+ "");
						}
						EventBus.getDefault().post(
								new OnPullToRefreshSuccessMessage(UpdatesFragment.this.getClass()));
					}
				} else {
					if (!TextUtils.isEmpty(response.getMsg())) {
						Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT)
								.show();
					}
				}
				task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
				task.execute();
			}

			@Override
			public void onFailture(ResponseProtocol response) {
				// A relogin status maps to RELOGIN so the loading page can treat it apart; any
				// other failure is ERROR.
				if ("relogin".equals(response.getStatus())) {
					task.setLoadResult(LoadingPage.LoadResult.RELOGIN);
				} else {
					task.setLoadResult(LoadingPage.LoadResult.ERROR);
				}
				task.execute();
			}
		});
	}

	@Override
	public void onDelete(FeedInfo data) {
		// Removes the first element equal to the deleted blog, then redraws the list.
		this.data.remove(data);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Set from outside to ask for a pull-down refresh the next time this fragment resumes; cleared
	 * after one resume.
	 */
	private boolean needRefresh = false;

	public boolean isNeedRefresh() {
		return needRefresh;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the refresh container is still null the refresh is skipped, but the flag is cleared
		// all the same.
		if (needRefresh) {
			if (pullListSwipeReflush != null) {
				pullListSwipeReflush.setRefreshing();
				// PullToRefresh 2.1.1 only shows the spinner here; the refresh itself is started by hand
				onPullDownToRefresh(pullListSwipeReflush);
			}
			needRefresh = false;
		}
	}

}
