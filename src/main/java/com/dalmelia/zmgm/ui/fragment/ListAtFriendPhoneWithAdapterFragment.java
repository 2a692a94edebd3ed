/*
 * Lists phone contacts for the @-friend picker. load reads them synchronously from PhoneApi and
 * always reports success, and pull-down only closes the refresh view. Checking or unchecking a row
 * adds it to, or removes it from, the contacts selection in AtFriendService.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.model.domain.OpenFriends;
import com.dalmelia.zmgm.model.service.AtFriendService;
import com.dalmelia.zmgm.open.phone.PhoneApi;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.UIUtils;

public class ListAtFriendPhoneWithAdapterFragment extends ListAtFriendWithAdapterFragment<OpenFriends> {
    private ImageUtils imageUtils;
    @Override
    public void initChidView() {
        imageUtils = ImageUtils.getInstance();
        super.initChidView();

    }

    @Override
    public void setupItem(final OpenFriends data, Holder holder) {

        // With a non-empty name, the row shows that name above the local name; otherwise the local
        // name becomes the title and the second line is hidden.
        if(!TextUtils.isEmpty(data.getName())){
            holder.titleLabel.setText(data.getName());
            holder.contentLabel.setText(data.getLocalName());
            holder.contentLabel.setVisibility(View.VISIBLE);
        }else{
            holder.titleLabel.setText(data.getLocalName());
            holder.contentLabel.setVisibility(View.GONE);
        }



    }

    @Override
    public void load(LoadingPage.TaskResult task) {
        // Replaces the data field with the list PhoneApi returns instead of appending to the
        // existing list.
        this.data = PhoneApi.getInstance().getPhoneList(UIUtils.getContext());
        task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
        task.execute();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.onRefreshComplete();

    }
	@Override
	public void addIntoCheckonData(OpenFriends data) {
		AtFriendService.getInstance().addIntoContacts(data);
	}

	@Override
	public void removeFromCheckonData(OpenFriends data) {
		AtFriendService.getInstance().removeFromContacts(data);
	}
}
