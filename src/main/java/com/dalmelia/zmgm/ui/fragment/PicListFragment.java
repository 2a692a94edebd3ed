/*
 * Lists a user's gallery feeds as rows. load fetches them with GalleryService.getGallery into
 * data, a pull from the top replaces data with what initGallery returns, and a delete from a row
 * removes the feed from both GalleryService and data. getView reads each row's feed from
 * GalleryService by position rather than from data, so both must hold the same feed at each
 * position. getItemViewType picks the row kind: types 0 and 1 use ThumbBlogHolder and type 3 uses
 * FeedWithUrlHolder. Tapping a row opens the feed detail for types 0 and 1 or a web view for type
 * 3.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.GalleryService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.activity.ShowPicActivity;
import com.dalmelia.zmgm.ui.activity.UserInfoActivity;
import com.dalmelia.zmgm.ui.activity.WebViewActivity;
import com.dalmelia.zmgm.ui.holder.FeedWithUrlHolder;
import com.dalmelia.zmgm.ui.holder.ThumbBlogHolder;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;

/**
 * 我的相册列表
 * 
 */
public class PicListFragment extends
		PullListWithAdapterFragment<BlogsListProtocol.FeedInList> implements
		ThumbBlogHolder.DeleteBlogListener {
	private ImageUtils imageUtils;
	/**
	 * Set in load. The pull refresh sends the same id to initGallery.
	 */
	String userId;

	@Override
	public void initChidView() {
		imageUtils = ImageUtils.getInstance();
		super.initChidView();
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		GalleryService.getInstance().initGallery(userId,
				new CallBack<BlogsListProtocol>() {

					@Override
					public void onSuccess(
							BlogsListProtocol response) {
						if (response.getData() != null) {
							// A result with fewer feeds than Constants.PAGE_COUNT, for example 5
							// when a page holds more, leaves only the pull from the top on.
							if (response.getData().size() < Constants.PAGE_COUNT) {
								setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// data is cleared and refilled in place, so the same list object keeps
							// the rows.
							data.clear();
							data.addAll(response.getData());
							adapter.notifyDataSetChanged();
						}
						// The pull is ended whether or not data came back.
						pullListSwipeReflush.onRefreshComplete();
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						if(!TextUtils.isEmpty(response.getMsg())) {
							Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
						}
						pullListSwipeReflush.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from the bottom fetches nothing. It only redraws and ends the pull.
		adapter.notifyDataSetChanged();
		pullListSwipeReflush.onRefreshComplete();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlogsListProtocol.FeedInList feedInList = GalleryService.getInstance()
				.getGalleryByPosition(position);
		View v = convertView;
		// The view type picks the holder class. A recycled view whose tag holds the other holder
		// class gets a fresh holder instead of being reused.
		switch (getItemViewType(position)) {
		case 0:
		case 1:
			ThumbBlogHolder thumbHolder = null ;
			if (null == convertView) {
				thumbHolder = new ThumbBlogHolder(getActivity());
				// Pictures opened from these rows use the circle indicator.
				thumbHolder.setShowPicMode(ShowPicActivity.MODE_CIRCLEINDICATOR);
				v = thumbHolder.getView();
			} else {
				Object holder = convertView.getTag();
				if(holder instanceof ThumbBlogHolder){
					thumbHolder = (ThumbBlogHolder) convertView.getTag();
					v = thumbHolder.getView();
				} else {
					thumbHolder = new ThumbBlogHolder(getActivity());
					thumbHolder.setShowPicMode(ShowPicActivity.MODE_CIRCLEINDICATOR);
					v = thumbHolder.getView();
				}
			}
			// Any exception while filling the row is printed, and the view is returned as built.
			try {
				thumbHolder.isShowCoterieLabel(true);
				thumbHolder.setDeleteBlogListener(this);
				thumbHolder.setData(feedInList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			FeedWithUrlHolder feedHolder = null ;
			if (null == convertView) {
				feedHolder = new FeedWithUrlHolder(getActivity());
				v = feedHolder.getView();
			} else {
				Object holder = convertView.getTag();
				if(holder instanceof FeedWithUrlHolder){
					feedHolder = (FeedWithUrlHolder) convertView.getTag();
					v = feedHolder.getView();
				} else {
					feedHolder = new FeedWithUrlHolder(getActivity());
					v = feedHolder.getView();
				}
			}
			try {
				feedHolder.setDeleteBlogListener(this);
				feedHolder.isShowCoterieLabel(true);
				feedHolder.setData(feedInList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, not the position, picks the item, and a negative id is ignored. For example,
		// id 4 opens data.get(4) whatever position was tapped.
		int index = (int) id;
		if (index >= 0) {
			BlogsListProtocol.FeedInList feed = data.get(index);
			switch (data.get(index).getFeedType()) {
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
			}
			// The base click handling runs after the activity starts and gets the id-derived index
			// as the position.
			super.onItemClick(parent, view, index, id);
		}
	}

	@Override
	public void load(final LoadingPage.TaskResult task) {
		// No arguments means MineInfoStore's own user. Otherwise the user_id argument picks the
		// user.
		if(getArguments() == null){
			userId = MineInfoStore.getInstance().getMineInfo().getId();
		} else {
			userId = getArguments().getString("user_id");
		}
		GalleryService.getInstance().getGallery(userId,
				new CallBack<BlogsListProtocol>() {

					@Override
					public void onFailture(ResponseProtocol response) {
						if(!TextUtils.isEmpty(response.getMsg())) {
							Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
						}
						task.setLoadResult(LoadingPage.LoadResult.ERROR);
						task.execute();
					}

					@Override
					public void onSuccess(BlogsListProtocol response) {
						// A null data list still counts as success and shows an empty list.
						if(response.getData() != null) {
							if (response.getData().size() < Constants.PAGE_COUNT) {
								setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							data.addAll(response.getData());
							// Inside UserInfoActivity the load is reported only after that
							// activity finishes fetching user info and hands it to GalleryService.
							// Anywhere else, MineInfoStore's info is used and the load is reported
							// at once.
							if(getActivity() instanceof UserInfoActivity){
								((UserInfoActivity)getActivity()).setFinishRequestUserInfo(new UserInfoActivity.FinishRequestUserInfoListener() {
									
									@Override
									public void onFinishRequset(UserInfo userInfo) {
										GalleryService.getInstance().setUserInfo(userInfo);
										task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
										task.execute();
									}
								});
							}else{
								GalleryService.getInstance().setUserInfo(MineInfoStore.getInstance().getMineInfo());
								task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
								task.execute();
							}
						} else {
							task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
							task.execute();
						}
					}
				});
	}


	@Override
	public void onDelete(FeedInfo data) {
		// The feed is deleted through GalleryService, the list getView reads from, and from the
		// rows the adapter counts; the list is then redrawn.
		GalleryService.getInstance().delGallery(data);
		this.data.remove(data);
		adapter.notifyDataSetChanged();
	}
}
