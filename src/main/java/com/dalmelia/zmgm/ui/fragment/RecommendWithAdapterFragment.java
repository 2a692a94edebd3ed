/*
 * Shows a pull-to-refresh list of recommended feed entries inside a LoadingPage whose load hook
 * fetches the first page through FeedsService. Pull-down replaces the shared data list with a
 * fresh first page, and pull-up appends the page that follows the createTime of the last entry
 * held. Every refresh path ends with onRefreshComplete so the pull indicator is released.
 * First-page successes record the first entry's createTime in WhatsNewModel and post an
 * OnPullToRefreshSuccessMessage on the EventBus. Another component can set needRefresh, and the
 * next onResume then starts one pull-down refresh.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalmelia.zmgm.eventmessages.OnPullToRefreshSuccessMessage;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.FeedsService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.model.service.WhatsNewModel;
import com.dalmelia.zmgm.ui.adapter.PullBaseAdapter;
import com.dalmelia.zmgm.ui.holder.ThumbBlogHolder;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import de.greenrobot.event.EventBus;

import java.util.Collection;

public class RecommendWithAdapterFragment extends PullListWithAdapterFragment<BlogsListProtocol.FeedInList> {

    /**
     * Created in initView; every fetch in this class goes through it.
     */
    private FeedsService feedsService;
    /**
     * Pixel size of the indicator dimension, read on first layout and used both as the list's top
     * margin and as extra list height.
     */
    private int height;
    private float lvTop;
    private float firstPositionY;
    private float firstPositionX;
    /**
     * Read and reset by onResume; while false, resuming starts no refresh.
     */
    private boolean needRefresh = false;
    /**
     * Shared with every ThumbBlogHolder built in getView.
     */
    private ImageUtils imageUtils;

    @Override
	public void initView(final LayoutInflater inflater) {
        feedsService = ServiceFactory.create(FeedsService.class);
        imageUtils = ImageUtils.getInstance();

        // The list, its adapter and pullListSwipeReflush exist only once the LoadingPage creates
        // its loaded view, which is why later code checks adapter and pullListSwipeReflush for
        // null.
        loadingPage = new LoadingPage(inflater.getContext()) {
            @Override
            public View createLoadedView() {
                View rootView = inflater.inflate(ResourcesUtils.layout("fragment_pull_list_with_shade")
                        , null);

                pullListSwipeReflush = (PullToRefreshListView) rootView.findViewById(ResourcesUtils.id("listView"));
                pullListSwipeReflush.setOnRefreshListener(RecommendWithAdapterFragment.this);
                pullListSwipeReflush.setMode(getRefreshMode());

                pullListView = pullListSwipeReflush.getRefreshableView();

                adapter = new PullBaseAdapter(RecommendWithAdapterFragment.this, data);
                pullListView.setAdapter(adapter);

                initChidView();

                return rootView;
            }

            @Override
            public void load(TaskResult task) {

                // Hands the LoadingPage task to this fragment's load, so the first fetch sits
                // beside the other FeedsService calls.
                RecommendWithAdapterFragment.this.load(task);

            }
        };
        loadingPage.setStateListener(this);
        setContentView(loadingPage);
        // Loading starts right away only while the fragment is visible to the user; otherwise the
        // page is set as content without being shown.
        if (getUserVisibleHint()) {
            loadingPage.show();
        }
    }

    @Override
    public void initChidView() {
        // Runs on the first global layout only: the listener removes itself, as the height it sets
        // on its own view would otherwise grow again on every pass.
        pullListSwipeReflush.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pullListSwipeReflush.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams linearParams =
                        (RelativeLayout.LayoutParams) pullListSwipeReflush.getLayoutParams();
                height = getResources().getDimensionPixelSize(ResourcesUtils.dimen("viewpager_indicator_heigh"));
                linearParams.setMargins(0, height, 0, 0);
                // Example: a list measured at 1000 px with a 40 px dimension gets a 40 px top
                // margin and a height of 1040 px.
                linearParams.height = pullListSwipeReflush.getMeasuredHeight() + height;
                pullListSwipeReflush.setLayoutParams(linearParams);
            }
        });
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convert view with a tag is taken to hold a ThumbBlogHolder; any other view is replaced
        // by a new holder that gets the shared ImageUtils.
        ThumbBlogHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ThumbBlogHolder) convertView.getTag();
        } else {
            holder = new ThumbBlogHolder(getActivity());
            holder.setImageUtils(imageUtils);
            convertView = holder.getView();
        }

        holder.setData(data.get(position));

        return convertView;
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        feedsService.getRecommendFeeds(new CallBack<BlogsListProtocol>() {
            @Override
            public void onNetError() {
                pullListSwipeReflush.onRefreshComplete();
            }

            @Override
            public void onSuccess(BlogsListProtocol response) {
                // Cleared before the null check, so a success with null data leaves the list
                // empty.
                data.clear();
                if (response.getData() != null) {
                    data.addAll(response.getData());
                    if (response.getData().size() > 0) {
                        // Stores the first entry's createTime as text, so a createTime of 1700 is
                        // saved as "1700".
                        WhatsNewModel.getInstance().setLastRecommendId(
                                response.getData().get(0).getCreateTime() + "");
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                EventBus.getDefault().post(new OnPullToRefreshSuccessMessage(RecommendWithAdapterFragment.this.getClass()));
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
        // Cursor is 0 when the list is empty; with a last entry whose createTime is 1200, the
        // request carries 1200.
        long lastestCreateTime = 0l;
        if (data.size() > 0) {
            lastestCreateTime = data.get(data.size() - 1).getCreateTime();
        }
        feedsService.getRecommendFeeds(lastestCreateTime, new CallBack<BlogsListProtocol>() {
            @Override
            public void onNetError() {
                pullListSwipeReflush.onRefreshComplete();
            }

            @Override
            public void onSuccess(BlogsListProtocol response) {
                if ("ok".equals(response.getStatus())) {
                    // A null or empty page shows the no-more toast and keeps the existing rows.
                    if (response.getData() == null || response.getData().size() == 0) {
                        Toast.makeText(getActivity(), "没有更多蜜语~", Toast.LENGTH_SHORT).show();
                    }
                    if (response.getData() != null) {
                        data.addAll(response.getData());
                    }
                    if (adapter != null) {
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
    public void load(final LoadingPage.TaskResult task) {

        feedsService.getRecommendFeeds(new CallBack<BlogsListProtocol>() {
            @Override
            public void onNetError() {
                task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
                task.execute();
            }

            @Override
            public void onSuccess(BlogsListProtocol response) {

                if (response.getData() != null) {
                    data.addAll(response.getData());
                }
                // Posted on every success, including one whose data is null.
                EventBus.getDefault().post(new OnPullToRefreshSuccessMessage(RecommendWithAdapterFragment.this.getClass()));
                if (response.getData() != null && response.getData().size() > 0) {
                    WhatsNewModel.getInstance().setLastRecommendId(
                            response.getData().get(0).getCreateTime() + "");
                }

                task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                task.execute();
            }

            @Override
            public void onFailture(ResponseProtocol response) {
                task.setLoadResult(LoadingPage.LoadResult.ERROR);
                task.execute();
            }
        });
    }


    public boolean isNeedRefresh() {
        return needRefresh;
    }

    /**
     * Setting true makes the next onResume start a pull-down refresh.
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("needRefresh", "" + needRefresh);
        // If the list view does not exist yet, the flag stays true and is tried again on a later
        // resume.
        if (needRefresh && pullListSwipeReflush != null) {
            Log.e("RemommendFragment", "needRefresh");
            // setRefreshing puts the list into its refreshing state, which runs
            // onPullDownToRefresh through the listener set in createLoadedView.
            pullListSwipeReflush.setRefreshing();
            needRefresh = false;
        }
    }


}
