/*
 * Lists blog entries from MineInfoStore.getJoin under the title "我的参与", built on ListActivity.
 * load sends the request and adds the returned entries to the shared data list. It refreshes the
 * adapter when one exists, then reports NET_ERROR, SUCCEED or ERROR to the LoadingPage task.
 * getView reuses a ThumbBlogHolder per row. Pull-down and pull-up only end the refresh animation
 * and request no data.
 */
package com.dalmelia.zmgm.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.holder.ThumbBlogHolder;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

/**
 * 我参与的
 *
 */
public class DynamicActivity extends ListActivity<BlogsListProtocol.FeedInList> {

    /**
     * One ImageUtils instance, handed to every row holder.
     */
    private ImageUtils imageUtils;

    @Override
    protected void init() {
        super.init();
        imageUtils = ImageUtils.getInstance();

    }

    /**
     * Sets the background, back button and title before calling the parent setup.
     */
    protected void initActionBar(){
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
        actionBar.needBack();
        actionBar.setTitle("我的参与");
        super.initActionBar();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbBlogHolder holder;
        // A new row creates its holder; a recycled row gets its holder back from the view's tag.
        if (convertView == null){
            holder = new ThumbBlogHolder(this);
            holder.setImageUtils(imageUtils);
            convertView = holder.getView();
        }else {
            holder = (ThumbBlogHolder) convertView.getTag();
        }
        holder.setData(data.get(position));
        return convertView;
    }

    @Override
    public void load(final LoadingPage.TaskResult task) {
        CallBack<BlogsListProtocol> callBack = new CallBack<BlogsListProtocol>() {

            @Override
            public void onNetError() {
                task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
                task.execute();
            }

            @Override
            public void onSuccess(BlogsListProtocol response) {
                // A response without data still counts as SUCCEED, leaving the list as it was.
                if (response.getData() != null) {
                    if (response.getData().size() < Constants.PAGE_COUNT) {
                    }
                    // Entries are appended, so each successful load adds to what is already shown.
                    data.addAll(response.getData());
                    // The adapter may not exist yet on the first load; the list then gets the data
                    // when the adapter is created.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                task.execute();

            }

            @Override
            public void onFailture(ResponseProtocol response) {
                // A server message is shown only when it is not empty; either way the task reports
                // ERROR.
                if (!TextUtils.isEmpty(response.getMsg())) {
                    Toast.makeText(DynamicActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
                task.setLoadResult(LoadingPage.LoadResult.ERROR);
                task.execute();
            }
        };
        MineInfoStore.getInstance().getJoin(callBack);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only ends the refresh indicator through UIUtils.post; no new request is made.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                pullListSwipeReflush.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same as pull-down: loading more pages is not started here.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                pullListSwipeReflush.onRefreshComplete();
            }
        });
    }
}
