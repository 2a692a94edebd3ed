/*
 * Shows the notice list. load fills it when the page first shows. A pull from the top, refresh(),
 * or onResume when NoticeService asks for it fetches newer notices and puts them at the front.
 * Every request ends by telling the loading page or the pull view that it is done. On success the
 * first notice's createTime is stored through WhatsNewModel and a MainActivityDismissTipMessage(2)
 * is posted on the EventBus. Rows are drawn by NoticeHolder, whose view is reused and read back
 * through the row's tag.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.eventmessages.MainActivityDismissTipMessage;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Notice;
import com.dalmelia.zmgm.model.protocol.NoticeProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.NoticeService;
import com.dalmelia.zmgm.model.service.WhatsNewModel;
import com.dalmelia.zmgm.ui.holder.NoticeHolder;
import com.dalmelia.zmgm.ui.widget.LoadingPage;

import de.greenrobot.event.EventBus;

public class NoticeFragment extends
		PullListWithAdapterFragment<Notice> implements
		AdapterView.OnItemClickListener {

	@Override
	public void initChidView() {
		// Only a pull from the top is allowed. This list has no paging further down.
		pullListSwipeReflush.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeHolder holder;
		if(convertView==null) {
			holder = new NoticeHolder(getActivity());
			convertView = holder.getView();
		} else {
			// Recycled rows carry their NoticeHolder in the tag, so a holder is made only for new
			// rows.
			holder = (NoticeHolder)convertView.getTag();
		}
		final Notice notice = data.get(position);
		
		holder.setData(notice);
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	/** 从服务器拉数据 */
	@Override
	public void onPullDownToRefresh(
			final PullToRefreshBase<ListView> refreshView) {
		// The first item's createTime tells the server where to start. For example, a list headed
		// by a notice with createTime 1500 sends 1500, and an empty list sends 0.
		long createTime = 0;
		if (data.size() > 0) {
			createTime = data.get(0).getCreateTime();
		}
		final long finalCreateTime = createTime;
		// The request is posted to run 500 ms later on the pull view's thread.
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				NoticeService.getInstance().getNoticeLatest(finalCreateTime,
						new CallBack<NoticeProtocol>() {

							@Override
							public void onNetError() {
								refreshView.onRefreshComplete();
							}

							@Override
							public void onSuccess(NoticeProtocol response) {
								if (response.getData() != null) {
									// Newer notices go in front of those already shown, in the
									// order the response gives them.
									data.addAll(0, response.getData());
									adapter.notifyDataSetChanged();
									if (response.getData().size() > 0) {
										// The createTime of the response's first notice is stored
										// as text, so 1500 becomes "1500". An empty response
										// leaves the stored value alone.
										WhatsNewModel.getInstance()
												.setLastNoticeId(
														""
																+ response
																		.getData()
																		.get(0)
																		.getCreateTime());
									}
									// This is posted whenever data is non-null, even when it is
									// empty.
									EventBus.getDefault().post(
											new MainActivityDismissTipMessage(
													2));
								}
								// Each of the three callbacks ends the refresh, so the spinner
								// stops on every outcome.
								refreshView.onRefreshComplete();
							}

							@Override
							public void onFailture(ResponseProtocol response) {
								refreshView.onRefreshComplete();
							}
						});
			}
		}, 500);

	}
	
	@Override
	public void load(final LoadingPage.TaskResult task) {
		NoticeService.getInstance().getNotice(new CallBack<NoticeProtocol>() {
			
			@Override
			public void onSuccess(NoticeProtocol response) {
				// Only the status "ok" counts as success. Any other status in a success callback
				// is reported as ERROR.
				if("ok".equals(response.getStatus())) {
					if (response.getData() != null) {
						data.addAll(response.getData());
					}
					if (response.getData() != null && response.getData().size() > 0) {
						WhatsNewModel.getInstance()
								.setLastNoticeId(
										""
												+ response
														.getData()
														.get(0)
														.getCreateTime());
					}
					EventBus.getDefault().post(
							new MainActivityDismissTipMessage(
									2));
					task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
				} else {
					task.setLoadResult(LoadingPage.LoadResult.ERROR);
				}
				// execute runs once on each path, always after the result has been set.
				task.execute();
			}
			
			@Override
			public void onFailture(ResponseProtocol response) {
				// A "relogin" status is reported as RELOGIN. Every other failure is reported as
				// ERROR.
				if("relogin".equals(response.getStatus())) {
					task.setLoadResult(LoadingPage.LoadResult.RELOGIN);
				} else {
					task.setLoadResult(LoadingPage.LoadResult.ERROR);
				}
				task.execute();
			}
			
			@Override
			public void onNetError() {
				task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
				task.execute();
			}
		});
	}
	
	@Override
	public void onResume() {
		// The refresh starts only when NoticeService asks for it and a pull view exists. It runs
		// before super.onResume.
		if(NoticeService.getInstance().isNeedRefrush() && pullListSwipeReflush!=null) {
			pullListSwipeReflush.setRefreshing();
			// PullToRefresh 2.1.1 only shows the spinner here; the refresh itself is started by hand
			onPullDownToRefresh(pullListSwipeReflush);
		}
		super.onResume();
	}
	
	/**
	 * MessageCenterFragment calls this. It does nothing while there is no pull view.
	 */
	public void refresh() {
		if(null != pullListSwipeReflush) {
			pullListSwipeReflush.setRefreshing(true);
			// PullToRefresh 2.1.1 only shows the spinner here; the refresh itself is started by hand
			onPullDownToRefresh(pullListSwipeReflush);
		}
	}
}
