/*
 * Shows a channel's hot feeds as a pull-to-refresh list of thumbnail rows. load fills the first
 * list through ChannelService, and pull-down replaces the list through the same call. Pull-up
 * appends further items from FeedsService, keyed on the last item in the list. Each pull callback
 * shown closes the refresh view, and a delete reported by a row removes that item from the shared
 * data list.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.ChannelService;
import com.dalmelia.zmgm.model.service.FeedsService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.holder.ThumbBlogHolder;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;

public class HotFeedByChannelWithAdapterFragment extends PullListWithAdapterFragment<BlogsListProtocol.FeedInList> implements ThumbBlogHolder.DeleteBlogListener {


    private ImageUtils imageUtils;
    private FeedsService feedsService;

    private String channelId;
    @Override
    public void initView(LayoutInflater inflater) {
        imageUtils= ImageUtils.getInstance();
        feedsService = ServiceFactory.create(FeedsService.class);
        // The fragment must be created with arguments holding "channel_id"; without arguments
        // getArguments returns null and this line throws.
        channelId = getArguments().getString("channel_id");
        ChannelService.getInstance().reset();
        super.initView(inflater);
    }

    @Override
    public void initChidView() {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbBlogHolder holder;
        // A recycled row is reused only when it carries a holder tag; otherwise a new holder is
        // built and its view becomes the row. The coterie label and delete listener are set on
        // every bind, so a reused holder gets them too.
        if (convertView !=null && convertView.getTag() !=null){
            holder = (ThumbBlogHolder) convertView.getTag();
        }else{
            holder = new ThumbBlogHolder(getActivity());
            holder.setImageUtils(imageUtils);
            convertView = holder.getView();
        }

        holder.isShowCoterieLabel(false);
        holder.setData(data.get(position));
        holder.setDeleteBlogListener(this);
        return convertView;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        ChannelService.getInstance().initHotFeedsByChannel(channelId, new CallBack<BlogsListProtocol>() {
            @Override
            public void onSuccess(BlogsListProtocol response) {
                // A null payload leaves the list as it was; an empty one clears it, and the adapter
                // is notified either way.
                if (response.getData() != null) {
                    data.clear();
                    if (response.getData().size() > 0) {
                        data.addAll(response.getData());
                    }
                    adapter.notifyDataSetChanged();
                }
                pullListSwipeReflush.onRefreshComplete();
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                pullListSwipeReflush.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Paging takes the create time and order number of the last item; with an empty list
        // there is none, so the base class only closes the refresh view.
        if (data.size() == 0) {
            super.onPullUpToRefresh(refreshView);
            return;
        }
        // The last item's create time and order number are sent as the paging cursor for the next
        // request.
        FeedInfo feedInfo = data.get(data.size() - 1);

        feedsService.getOldHotFeedsByChannel(channelId, feedInfo.getCreateTime(),feedInfo.getOrderNum(), new CallBack<BlogsListProtocol>() {
            @Override
            public void onNetError() {
                pullListSwipeReflush.onRefreshComplete();
            }

            @Override
            public void onSuccess(BlogsListProtocol response) {
                // Null data leaves the list unchanged. An empty page shows a "no more" toast and
                // keeps the list. Otherwise the new items are appended after the existing ones.
                if (response.getData() != null) {
                    if (response.getData().size() == 0) {
                        Toast.makeText(getActivity(), "没有更多蜜语~", Toast.LENGTH_SHORT).show();
                    } else {
                        data.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
                pullListSwipeReflush.onRefreshComplete();
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                pullListSwipeReflush.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The adapter stays null until the base class creates it; once it exists, every resume
        // rebinds the visible rows to the current data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void load(final LoadingPage.TaskResult task) {
        ChannelService.getInstance().initHotFeedsByChannel(channelId,new CallBack<BlogsListProtocol>(){

            @Override
            public void onFailture(ResponseProtocol response) {
                task.setLoadResult(LoadingPage.LoadResult.ERROR);
                task.execute();
            }

            @Override
            public void onNetError() {
                task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
                task.execute();
            }

            @Override
            public void onSuccess(BlogsListProtocol response) {
                // Items are added only when the status is "ok", yet any onSuccess reports SUCCEED,
                // so a non-ok reply still shows the list page without new items.
                if ("ok".equals(response.getStatus())) {
                    data.addAll(response.getData());
                }
                task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                task.execute();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16 puts the pull list into its refreshing state; every code is still passed
        // on to the base class.
        if (requestCode == 16 && pullListSwipeReflush != null) {
            pullListSwipeReflush.setRefreshing();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDelete(FeedInfo data) {
        this.data.remove(data);
        adapter.notifyDataSetChanged();
    }
}
