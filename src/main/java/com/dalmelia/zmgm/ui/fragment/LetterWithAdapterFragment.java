/*
 * Placeholder for a letter conversation list: every override is empty, no data is loaded and
 * getView returns null, so the class only satisfies the abstract contract of
 * PullListWithAdapterFragment.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.model.domain.conversation.LetterConversation;
import com.dalmelia.zmgm.ui.widget.LoadingPage;

@Deprecated
public class LetterWithAdapterFragment extends PullListWithAdapterFragment<LetterConversation > implements AdapterView.OnItemClickListener{

    @Override
    public void initChidView() {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    }


    @Override
    public void load(LoadingPage.TaskResult task) {
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        return null;
    }
}
