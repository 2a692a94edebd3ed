/*
 * Shows the users who liked one feed and pages through them 20 at a time. init reads the feed id
 * and gets the FeedsService. load fetches the first page for the loading page, and each pull-up
 * from the end fetches the next page from the running offset start. Both callbacks append to the
 * shared data list and advance start by the number of rows received. Each row is filled from the
 * full user info looked up by uid, and tapping a row opens that user's UserInfoActivity.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.dto.LikedUserInfo;
import com.dalmelia.zmgm.model.protocol.LikedUserProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.FeedsService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;
import com.dalmelia.zmgm.utils.UserInfoUtil;

public class LikedUsersActivity extends ListActivity<LikedUserInfo> {

    /**
     * Offset of the next page request. Both callbacks add the size of each returned page, so after
     * two full pages it is 40.
     */
    private int start = 0;
    private FeedsService feedsService;
    private String mFeedId; // 该条feed的id

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("赞过的用户");
        actionBar.needBack();
        super.initActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void init() {
        feedsService = ServiceFactory.create(FeedsService.class);
        // getStringExtra gives null when the intent has no "feed_id" extra, and that null is then
        // passed to both requests.
        mFeedId = getIntent().getStringExtra("feed_id");
        super.init();
    }

    @Override
    protected void initView() {
        super.initView();
        // setMode only stores the mode. ListActivity.createLoadedView applies it to the widget, so
        // it counts only if set before that view is built. Pull-down is not used, since
        // onPullDownToRefresh does nothing.
        setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        LikedUserItemHolder itemHolder = null;
        if (convertView != null) {
            v = convertView;
        } else {
            v = View.inflate(this, ResourcesUtils.layout("item_likeduser"), null);
            itemHolder = new LikedUserItemHolder();
            itemHolder.headIcon = (HeadIconView) v.findViewById(ResourcesUtils.id("iv_head_icon"));
            itemHolder.userName = (TextView) v.findViewById(ResourcesUtils.id("tv_username"));
            v.setTag(itemHolder);
        }
        String uid = data.get(position).getUserId();
        // Read from the tag for both recycled and freshly inflated rows, because the holder
        // created above is only set as a tag.
        itemHolder = (LikedUserItemHolder) v.getTag();
        UserInfo info = UserInfoUtil.getFullUserInfo(uid);
        // Copies the looked-up user info into this row's item on every bind, so the header URL and
        // nickname read next come from that lookup.
        data.get(position).userInfoToLikedUserInfo(info);
        String headUrl = data.get(position).getHeader_url();
        String userName = data.get(position).getNickName();
        itemHolder.headIcon.setIntentId(uid);
        // A null or empty URL shows the default drawable. Otherwise the image gets a corner radius
        // of half of 45dp in pixels.
        if (TextUtils.isEmpty(headUrl)) {
            itemHolder.headIcon.setImageResource(ResourcesUtils.drawable("icon_header_default"));
        } else {
            ImageUtils.getInstance().load(headUrl)
                    .roundCorner(UIUtils.dip2px(45) / 2).into(itemHolder.headIcon);
        }
        itemHolder.userName.setText(userName);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, UserInfoActivity.class);
        // The row index comes from the id argument cast to int, not from position.
        i.putExtra("user_id", data.get((int)id).getUserId());
        startActivity(i);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        final CallBack<LikedUserProtocol> callback = new CallBack<LikedUserProtocol>() {
            @Override
            public void onSuccess(LikedUserProtocol response) {
                // Stopped before the null check, so the refresh indicator ends even when no data
                // comes back.
                pullListSwipeReflush.onRefreshComplete();
                if(response.getData() != null) {
                    data.addAll(response.getData());
                    int num = response.getData().size();
                    start += num;
                    // A short page is taken as the last one and disables pulling. For example, 13
                    // rows advance start by 13 and turn the mode off. A last page of exactly 20
                    // needs one more request that returns fewer.
                    if(num < 20)
                        pullListSwipeReflush.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
            @Override
            public void onFailture(ResponseProtocol response) {
                pullListSwipeReflush.onRefreshComplete();
            }
        };
        feedsService.getLikedUsers(mFeedId, callback, start, 20);

    }

    @Override
    public void load(final LoadingPage.TaskResult task) {
        final CallBack<LikedUserProtocol> callback = new CallBack<LikedUserProtocol>() {
            @Override
            public void onSuccess(LikedUserProtocol response) {
                if(response.getData() != null) {
                    data.addAll(response.getData());
                    int num = response.getData().size();
                    start += num;
                }
                // SUCCEED is reported even when getData() is null, so an empty result still shows
                // the loaded view.
                task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                task.execute();

            }
            @Override
            public void onFailture(ResponseProtocol response) {
                // The loading page gets ERROR, and start stays unchanged.
                task.setLoadResult(LoadingPage.LoadResult.ERROR);
                task.execute();
            }
        };
        feedsService.getLikedUsers(mFeedId, callback, start, 20);

    }


    /**
     * Caches the two child views once per inflated row, so rebinding skips findViewById.
     */
    private class LikedUserItemHolder {
        public HeadIconView headIcon;
        public TextView userName;
    }
}
