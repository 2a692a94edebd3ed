/*
 * Shows the feed list from FeedsService in the inherited data list, rendered by FeedTypesAdapter.
 * load() creates the service and makes the first fetch, reporting SUCCEED, ERROR or NET_ERROR to
 * the LoadingPage task. The pull handlers reuse that service, so they rely on load having run.
 * Pull-down replaces the list and pull-up appends the page after the last row's updated value.
 * Both successful full fetches record the first item's create time in WhatsNewModel and post
 * OnPullToRefreshSuccessMessage. onResume can force a pull-down once when another component has
 * set needRefresh.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.eventmessages.OnPullToRefreshSuccessMessage;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.FeedsService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.model.service.WhatsNewModel;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.activity.WebViewActivity;
import com.dalmelia.zmgm.ui.adapter.FeedTypesAdapter;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AllFeedsFragment extends
		PullListFragment<BlogsListProtocol.FeedInList> {
	/**
	 * Assigned only in load(); both pull handlers dereference it.
	 */
	private FeedsService feedsService;
    private float firstPositionX;
    private float firstPositionY;
    private float lvTop;
    private int height;
    private ImageUtils imageUtils;
    
	@Override
	public void initChidView() {
	    // Runs on the first global layout only: the listener removes itself, as the height it sets
	    // would otherwise grow again on every pass.
	    pullListSwipeReflush.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                pullListSwipeReflush.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) pullListSwipeReflush.getLayoutParams();
                // Indicator height in pixels; for example, with 40 px and a measured list height
                // of 800 px, the list gets a 40 px top margin and an 840 px height, so the margin
                // does not take space from the measured height.
                height = getResources().getDimensionPixelSize(ResourcesUtils.dimen("viewpager_indicator_heigh"));
                parmas.setMargins(0, height, 0, 0);
                parmas.height = pullListSwipeReflush.getMeasuredHeight() + height;
                pullListSwipeReflush.setLayoutParams(parmas);
            }
        });
	}
	
	@Override
	public void onPullDownToRefresh(
			final PullToRefreshBase<ListView> refreshView) {
		feedsService.getAllFeeds(new CallBack<BlogsListProtocol>() {

			@Override
			public void onSuccess(BlogsListProtocol json) {
				// Clearing first makes a pull-down replace the rows rather than append to them; a
				// null payload leaves the list empty.
				data.clear();
				if (json.getData() != null) {
					data.addAll(json.getData());
					if (json.getData().size() > 0) {
						// Item 0 is taken as the newest, and its create time is stored as a
						// string.
						WhatsNewModel.getInstance().setLastRecommendId(
								json.getData().get(0).getCreateTime() + "");
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
				// Subscribers can tell which fragment refreshed from the class carried in the
				// message.
				EventBus.getDefault().post(new OnPullToRefreshSuccessMessage(AllFeedsFragment.this.getClass()));
				pullListSwipeReflush.onRefreshComplete();
			}

			@Override
			public void onFailture(ResponseProtocol responseBundle) {
				// Every outcome ends the refresh, so the spinner never stays up after a failed
				// request.
				pullListSwipeReflush.onRefreshComplete();
			}

			@Override
			public void onNetError() {
				pullListSwipeReflush.onRefreshComplete();
			}

		});
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// The paging cursor is the last row's updated value; for example, if that row holds 500,
		// the request passes 500. An empty list sends 0.
		long updated = 0;
		if(data.size()>0){
			updated = data.get(data.size()-1).getUpdated();
		}
		feedsService.getAllFeeds(updated, new CallBack<BlogsListProtocol>() {

			@Override
			public void onSuccess(BlogsListProtocol data) {
				// Only an "ok" status changes the list; any other status just ends the refresh.
				if ("ok".equals(data.getStatus())) {
				    // An empty page shows a short toast and leaves the rows as they are.
				    if(data.getData() != null && data.getData().size() == 0) {
	                    Toast.makeText(getActivity(), "没有更多蜜语~", Toast.LENGTH_SHORT).show();
	                }
	                if (data.getData() != null) {
	                    AllFeedsFragment.this.data.addAll(data.getData());
	                }
					if (adapter != null) {
					    adapter.notifyDataSetChanged();
					}
				}
				pullListSwipeReflush.onRefreshComplete();
			}

			@Override
			public void onFailture(ResponseProtocol responseBundle) {
				pullListSwipeReflush.onRefreshComplete();
			}

			@Override
			public void onNetError() {
				pullListSwipeReflush.onRefreshComplete();
			}

		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, indexes data, so rows placed ahead of the data in the list
		// do not shift it; negative ids are ignored.
		int index = (int) id;
		if(index >= 0) {
			BlogsListProtocol.FeedInList feed = this.data.get(index);
			// Types 0 and 1 open the detail screen by blog id, type 3 opens the web view with the
			// feed's title and URL, and any other type does nothing.
			switch (this.data.get(index).getFeedType()) {
		        case 0:
		        case 1:
                    Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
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
	BaseAdapter getAdapter(List<BlogsListProtocol.FeedInList> data) {
		return new FeedTypesAdapter(data, getActivity(), true);
	}

	@Override
	public void load(final LoadingPage.TaskResult task) {
		// The service is built here, before the first fetch.
		feedsService = ServiceFactory.create(FeedsService.class);
		feedsService.getAllFeeds(new CallBack<BlogsListProtocol>() {

			@Override
			public void onSuccess(BlogsListProtocol data) {
				if (data.getData() != null) {
					AllFeedsFragment.this.data.addAll(data
							.getData());
				}
				EventBus.getDefault().post(new OnPullToRefreshSuccessMessage(AllFeedsFragment.this.getClass()));
				if (data.getData() != null && data.getData().size() > 0) {
					WhatsNewModel.getInstance().setLastRecommendId(
							data.getData().get(0).getCreateTime() + "");
				}
				// The result must be set before execute(), which acts on it.
				task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
				task.execute();
			}

			@Override
			public void onFailture(ResponseProtocol responseBundle) {
				task.setLoadResult(LoadingPage.LoadResult.ERROR);
				task.execute();
			}

			@Override
			public void onNetError() {
				task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
				task.execute();
			}
		});
	}
	
	/**
	 * Set by other components and consumed once in onResume.
	 */
	private boolean needRefresh = false;
	
	
	/**
	 * @return the needRefresh
	 */
	public boolean isNeedRefresh() {
		return needRefresh;
	}

	/**
	 * @param needRefresh the needRefresh to set
	 */
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check skips the refresh while the list view does not exist yet, and keeps the
		// flag for a later resume.
		if(needRefresh && pullListSwipeReflush != null){
			pullListSwipeReflush.setRefreshing();
			// PullToRefresh 2.1.1 only shows the spinner here; the refresh itself is started by hand
			onPullDownToRefresh(pullListSwipeReflush);
			// Cleared so each request to refresh causes a single pull-down.
			needRefresh = false;
		}
	}
}
