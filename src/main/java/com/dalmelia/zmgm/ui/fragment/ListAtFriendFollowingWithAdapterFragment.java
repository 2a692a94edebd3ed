/*
 * Lists the user's followings as candidates for the @-friend picker. load reads them through
 * MineFollowStore and appends them to data, while pull-down fetches them from the network and
 * replaces the list. Checking or unchecking a row adds that user to, or removes them from, the
 * followings selection held by AtFriendService. Each load path reports a result to the loading
 * page, and each refresh path closes the refresh view.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UsersProtocol;
import com.dalmelia.zmgm.model.service.AtFriendService;
import com.dalmelia.zmgm.model.service.MineFollowStore;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;

public class ListAtFriendFollowingWithAdapterFragment extends ListAtFriendWithAdapterFragment<UserInfo> {
    private ImageUtils imageUtils;

    @Override
    public void initChidView() {
        imageUtils = ImageUtils.getInstance();
        super.initChidView();

    }

    @Override
    public void setupItem(final UserInfo data,  Holder holder) {

        // Both lines show the user's name, and the second line is made visible on every bind.
        holder.titleLabel.setText(data.getName());
        holder.contentLabel.setText(data.getName());
        holder.contentLabel.setVisibility(View.VISIBLE);

    }

	@Override
	public void addIntoCheckonData(UserInfo data) {
		AtFriendService.getInstance().addIntoFollowings(data);
	}

	@Override
	public void removeFromCheckonData(UserInfo data) {
		AtFriendService.getInstance().removeFromFollowings(data);
	}

    @Override
    public void load(final LoadingPage.TaskResult task) {
        MineFollowStore.getInstance().getFollowings(new CallBack<UsersProtocol>() {

            @Override
            public void onNetError() {
                task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
                task.execute();
            }

            @Override
            public void onSuccess(UsersProtocol response) {
                // A null payload still counts as success, and data keeps whatever it already held.
                if(response.getData() != null){
                    data.addAll(response.getData());
                }
                // The list is redrawn only if the adapter has been created.
                if(adapter !=null){
                    adapter.notifyDataSetChanged();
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

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        MineFollowStore.getInstance().getFollowingsByNet(new CallBack<UsersProtocol>() {


            @Override
            public void onNetError() {
                refreshView.onRefreshComplete();
            }

            @Override
            public void onSuccess(UsersProtocol response) {
                // The list is cleared only when data came back, so a null payload keeps the old
                // rows.
                if(response.getData() != null){
                    data.clear();
                    data.addAll(response.getData());
                }
                if(adapter !=null){
                    adapter.notifyDataSetChanged();
                }
                refreshView.onRefreshComplete();

            }

            @Override
            public void onFailture(ResponseProtocol response) {
                refreshView.onRefreshComplete();
            }
        });
    }
}
