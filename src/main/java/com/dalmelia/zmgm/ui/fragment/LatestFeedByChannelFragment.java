/*
 * Shows the feed list of one coterie in a pull-to-refresh list. The loading page calls load, which
 * fetches the coterie and its first feeds, stores the coterie, hands it to the host activity and
 * adds a header describing it. Pull-down replaces the list with the newest page, and pull-up
 * appends the page that follows the last item's updated time. Taps open feed details, links or the
 * coterie page. The publish button opens the publish screen with request code 16, and coming back
 * from it triggers a fresh pull-down.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.InitCoterieFeedsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.ChannelService;
import com.dalmelia.zmgm.model.service.FeedsService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.activity.AuthorizeActivity;
import com.dalmelia.zmgm.ui.activity.CoterieDetailActivity;
import com.dalmelia.zmgm.ui.activity.CoterieFeedsActivity;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.activity.PublishActivity;
import com.dalmelia.zmgm.ui.activity.WebViewActivity;
import com.dalmelia.zmgm.ui.adapter.FeedTypesAdapter;
import com.dalmelia.zmgm.ui.holder.ThumbBlogHolder;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.List;

public class LatestFeedByChannelFragment extends PullListFragment<BlogsListProtocol.FeedInList> implements ThumbBlogHolder.DeleteBlogListener, View.OnClickListener {

    /**
     * Set only when the initial load returns data; until then it is null, so no header is built
     * and the publish screen gets a null extra.
     */
    private Coterie coterie;

    /**
     * Id of the coterie read from the fragment arguments; every feed request in this fragment is
     * keyed by it.
     */
    private String channelId;
    //channel type
    private int coterieType;
    //service
    private FeedsService feedsService;

    private ImageUtils imageUtils;
    @Override
    public void initView(LayoutInflater inflater) {
        imageUtils = ImageUtils.getInstance();
        feedsService = ServiceFactory.create(FeedsService.class);
        ChannelService.getInstance().reset();
        // Requires the arguments to hold a Coterie under the key "channel_id", or the cast or
        // getter call fails; its type and id are copied out before the base setup runs.
        coterieType = ((Coterie) getArguments().getSerializable("channel_id")).getType();
        channelId = ((Coterie) getArguments().getSerializable("channel_id")).getId();
        //此处先于个基类的initView，故在此重置一下设置
        super.initView(inflater);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header-wrapping list adapter reports id -1 for header rows, so the coterie header
        // added by initHeader fails the p >= 0 check; for feed rows the id is used directly as the
        // index into data.
        int p = (int) id;
        if (p >= 0) {

            BlogsListProtocol.FeedInList feed = data.get(p);
            // Types 0 and 1 open the feed detail by blog id, and type 3 opens the feed's URL in a
            // web view with its title; any other type does nothing on tap.
            switch (data.get(p).getFeedType()){
                case 0:
                case 1:
                    Intent i = new Intent(getActivity(), FeedDetailActivity.class);
                    i.putExtra("blog_id", feed.getId());
                    startActivity(i);
                    break;
                case 3://链接
                    Intent i2 = new Intent(getActivity(), WebViewActivity.class);
                    i2.putExtra(Constants.TITLE, feed.getTitle());
                    i2.putExtra(Constants.URL, feed.getUrl());
                    startActivity(i2);
                    break;
            }



        }
    }

    @Override
    BaseAdapter getAdapter(List<BlogsListProtocol.FeedInList> data) {
        return  new FeedTypesAdapter(data,getActivity(),false);
    }

    @Override
    public void onPullDownToRefresh(
            final PullToRefreshBase<ListView> refreshView) {
        // First page, requested with no cursor; each callback ends the refresh spinner, and a null
        // payload leaves the current rows untouched.
        feedsService.getLatestFeedsByChannel(channelId, new CallBack<BlogsListProtocol>() {

            @Override
            public void onNetError() {
                pullListSwipeReflush.onRefreshComplete();
            }

            @Override
            public void onSuccess(BlogsListProtocol response) {
                // The adapter is notified even when the new page is empty, so the cleared rows go.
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
    public void onPullUpToRefresh(
            final PullToRefreshBase<ListView> refreshView) {
        // With nothing loaded there is no cursor to page from, so no request is made and the base
        // class only closes the refresh view.
        if (data == null || data.size() == 0) {
            super.onPullUpToRefresh(refreshView);
            return;
        }
        // The last loaded item's updated value is the paging cursor, so the next page is whatever
        // the service returns after that item; the list element type must be a FeedInfo for this
        // assignment to compile.
        FeedInfo feedInfo = data.get(data.size() - 1);
        feedsService.getLatestFeedsByChannel(channelId, feedInfo.getUpdated(), new CallBack<BlogsListProtocol>() {

            @Override
            public void onNetError() {
                refreshView.onRefreshComplete();
            }

            @Override
            public void onSuccess(BlogsListProtocol response) {
                if (response.getData() != null) {
                    if (response.getData().size() == 0) {
                        // An empty page means nothing is left to load, so the list is kept as it
                        // is and only a short toast is shown.
                        Toast.makeText(getActivity(), "没有更多蜜语~", Toast.LENGTH_SHORT).show();
                    } else {

                        data.addAll(response.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
                // The spinner is closed on every outcome, including a null payload.
                pullListSwipeReflush.onRefreshComplete();
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                pullListSwipeReflush.onRefreshComplete();
            }
        });
    }

    @Override
    public void onResume() {
        // Rows are redrawn each time the screen resumes, but only if the adapter has been created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (ChannelService.getInstance().isUpLoading()) {


        }
        super.onResume();
    }

    @Override
    public void load(final LoadingPage.TaskResult task) {

        // Initial load: feeds are appended to data without clearing it first, and each callback
        // reports to the loading page by setting a result and then calling execute.
        feedsService.initCoterieFeedsList(channelId, new CallBack<InitCoterieFeedsListProtocol>() {

            @Override
            public void onNetError() {
                task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
                task.execute();
            }

            @Override
            public void onSuccess(InitCoterieFeedsListProtocol response) {
                if (response.getData() != null) {
                    setCoterie(response.getData().getCoterie());
                    FragmentActivity activity = getActivity();
                       if(activity!=null && activity instanceof CoterieFeedsActivity){
                           ((CoterieFeedsActivity) activity).setCoterie(coterie);
                       }
                    if (response.getData().getFeeds() != null && response.getData().getFeeds().size() > 0) {
                        data.addAll(response.getData().getFeeds());
                    }
                }
                // SUCCEED is reported even when the response data is null; the header is then
                // left out while no coterie has been set.
                task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                // The header is added only after the loading page has switched to its success
                // state, once per successful load that brought a coterie.
                task.execute();
                if (coterie != null) {
                    initHeader(coterie);
                }
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                // The server's message, if non-empty, is toasted before the error state is shown.
                if (!TextUtils.isEmpty(response.getMsg())) {
                    UIUtils.showToastSafe(response.getMsg());
                }
                task.setLoadResult(LoadingPage.LoadResult.ERROR);
                task.execute();
            }
        });
    }

    /**
     * Stores the coterie and forwards it to the host only when the host is a CoterieFeedsActivity;
     * under any other host, just the field is set.
     */
    private void setCoterie(Coterie coterie) {
        this.coterie = coterie;
        FragmentActivity activity = getActivity();
        if(activity!=null && activity instanceof CoterieFeedsActivity){
            ((CoterieFeedsActivity) activity).setCoterie(coterie);
        }
    }

    /**
     * Builds the header from layout and view ids looked up by name, filling the name, description,
     * follow count and feed count labels and the icon. Each call adds one more header view to the
     * list.
     */
    public void initHeader(final Coterie coterie){

        final View header = View.inflate( getActivity(),ResourcesUtils.layout("view_coterie_feedlist"), null);

        ImageView coterieIconView = (ImageView) header.findViewById(ResourcesUtils.id("coterieIconView"));
        TextView coterieNameLabel = (TextView) header.findViewById(ResourcesUtils.id("coterieNameLabel"));
        TextView coterieDescriptionLabel = (TextView) header.findViewById(ResourcesUtils.id("coterieDescriptionLabel"));
        TextView coterieFollowCountLabel = (TextView) header.findViewById(ResourcesUtils.id("coterieFollowCountLabel"));
        TextView coterieFeedsCountLabel = (TextView) header.findViewById(ResourcesUtils.id("coterieFeedsCountLabel"));
        coterieDescriptionLabel.setText(coterie.getDescription());
        coterieNameLabel.setText(coterie.getName());
        coterieFollowCountLabel.setText("已关注数"+coterie.getFollowCount());
        coterieFeedsCountLabel.setText("已产生内容"+coterie.getFeedsCount()+"条");

        // A failure while starting the icon load is only printed, so the header is still added
        // without an icon.
        try {

            imageUtils.load(coterie.getIcon())
                    .placeholder(ResourcesUtils.drawable("circles_xiezhen"))
                    .into(coterieIconView);

        } catch (Exception e) {
            e.printStackTrace();
        }

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳到圈子详情
                Intent intent = new Intent(getActivity(), CoterieDetailActivity.class);
                // The coterie is passed under the same key this fragment reads from its own
                // arguments.
                intent.putExtra("channel_id", coterie);
                startActivity(intent);
            }
        });

        pullListView.addHeaderView(header);

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 从发布页返回时立即刷新本页
        if (requestCode == 16) {
            if (pullListSwipeReflush != null) {
                pullListSwipeReflush.setRefreshing();
                // PullToRefresh 2.1.1 only shows the spinner here; the refresh itself is started by hand
                onPullDownToRefresh(pullListSwipeReflush);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onDelete(FeedInfo data) {
        // Called by a row holder after a feed is deleted; the feed is removed from data by
        // equality, and then the list is redrawn.
        this.data.remove(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
       if(v.getId() == ResourcesUtils.id("publishView")){
           // 验证用户是否已登录，未登录先去授权
           if (MineInfoStore.getInstance().isLogined()) {
               Intent intent = new Intent(getActivity(), PublishActivity.class);
               intent.putExtra("channel_id", coterie);
               // Request code 16 is what onActivityResult matches to refresh the list after
               // publishing.
               startActivityForResult(intent, 16);

           } else {
               // The authorize screen is started without a request code, so logging in does not
               // refresh this list.
               Intent intent = new Intent(getActivity(), AuthorizeActivity.class);
               intent.putExtra("auto_finish", false);
               startActivity(intent);
               getActivity().overridePendingTransition(ResourcesUtils.anim("activity_in_from_bottom"), ResourcesUtils.anim("activity_out_to_top"));
           }
       }


    }
}
