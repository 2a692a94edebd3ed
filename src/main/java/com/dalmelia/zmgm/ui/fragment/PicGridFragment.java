/*
 * Shows a user's gallery as a grid of square pictures. load and a pull from the top both fetch the
 * user's feeds through GalleryService, flatten the image URLs of every feed into data, and give
 * ShowPicService the same URLs. userId is set in load, from the user_id argument or from
 * MineInfoStore when there are no arguments, and the pull refresh reuses it, so load has to run
 * first. Tapping a picture opens ShowPicActivity at that index with all URLs. giveUpTouchEvent
 * tells StickyLayout when the grid sits at its top.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.FeedInfo;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.GalleryService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ShowPicService;
import com.dalmelia.zmgm.ui.activity.ShowPicActivity;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.ui.widget.StickyLayout;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;

/**
 * 我的相册
 * 
 */
public class PicGridFragment extends PullGridFragment<String> implements
		StickyLayout.OnGiveUpTouchEventListener, AdapterView.OnItemClickListener {

	/**
	 * Taken from ImageUtils in initChidView and used by getView to load each cell's picture.
	 */
	private ImageUtils imageUtils;
	/**
	 * Set in load. The pull refresh sends the same id.
	 */
	String userId;

	@Override
	public void initChidView() {
		imageUtils = ImageUtils.getInstance();
		pullGridView.setOnItemClickListener(this);
	}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<GridView> refreshView) {
		GalleryService.getInstance().getGallery(userId,
				new CallBack<BlogsListProtocol>() {

					@Override
					public void onNetError() {
						refreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(
							BlogsListProtocol response) {
						if (response.getData() != null) {
							// A short result, meaning fewer feeds than Constants.PAGE_COUNT, means
							// there is nothing further, so only pulling from the top stays on.
							if (response.getData().size() < Constants.PAGE_COUNT) {
								setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// data is rebuilt from scratch, so a refresh replaces the old pictures
							// instead of adding to them.
							data = new ArrayList<String>();
							for(FeedInfo item : response.getData()){
								// A feed with no URLs adds no cell, and a feed with three URLs
								// adds three cells, all in feed order.
								if(item.getImageUrls() != null){
									for(String url : item.getImageUrls()){
										data.add(url);
									}
								}
							}
							// ShowPicService is reset and then refilled with the same URLs the
							// grid shows, so its positions match the grid's.
							ShowPicService.getInstance().reset();
							ShowPicService.getInstance().addPiclist(data);
							adapter.notifyDataSetChanged();
						}
						// This runs whenever the callback completes, with or without data, so the
						// pull indicator stops.
						refreshView.onRefreshComplete();
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						// A toast appears only when the server sent a message. The refresh is
						// ended either way.
						if(!TextUtils.isEmpty(response.getMsg())) {
							Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
						}
						refreshView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// A pull from the bottom fetches nothing. It only redraws the grid and ends the pull.
		adapter.notifyDataSetChanged();
		pullToRefreshGridView.onRefreshComplete();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are, and only new cells are inflated.
		if (null == convertView) {
			convertView = View.inflate(getActivity(),
					ResourcesUtils.layout("view_square_pic"), null);
		}
		ImageView pic = (ImageView) convertView.findViewById(ResourcesUtils
				.id("pic"));
		imageUtils.load(data.get(position)).setLongSizeByNumerator(2)
				.into(pic);
		return convertView;
	}

	@Override
	public void load(final LoadingPage.TaskResult task) {
		// With no arguments the gallery shown is MineInfoStore's user. Otherwise the user_id
		// argument picks the user.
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
					public void onNetError() {
						task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
						task.execute();
					}

					@Override
					public void onSuccess(BlogsListProtocol response) {
						if(response.getData() != null) {
							if (response.getData().size() < Constants.PAGE_COUNT) {
								setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							data = new ArrayList<String>();
							for(FeedInfo item : response.getData()){
								if(item.getImageUrls() != null){
									for(String url : item.getImageUrls()){
										data.add(url);
									}
								}
							}
							ShowPicService.getInstance().reset();
							ShowPicService.getInstance().addPiclist(data);
						}
						// A null data list still gives SUCCEED and leaves data as it was.
						task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
						task.execute();
					}
				});

	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		// Returns true only when the first cell is the top item and its top edge is at or below
		// the grid's top, so the grid cannot scroll further up. A null grid, or one with no child
		// views, gives false.
		boolean isDo = false;
		if (pullGridView != null && pullGridView.getFirstVisiblePosition() == 0) {
			View view = pullGridView.getChildAt(0);
			if (view != null && view.getTop() >= 0) {
				isDo = true;
			}
		}
		return isDo;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Intent intent = new Intent(getActivity(), ShowPicActivity.class);
		intent.putExtra("index", position);
		intent.putExtra("mode", ShowPicActivity.MODE_NUMBERINDICATOR);
		
		// The URLs are copied into an ArrayList and passed whole, so the viewer gets every picture
		// and starts at the tapped index.
		ArrayList<String> smallList = new ArrayList<String>();
		smallList.addAll(data);
		
		intent.putExtra("smallUrls", smallList);
		startActivity(intent);
	}
}
