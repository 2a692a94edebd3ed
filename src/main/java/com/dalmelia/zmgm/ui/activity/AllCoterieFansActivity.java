/*
 * Lists the users who like one coterie, whose id comes from the "coterie_id" extra. It relies on
 * ListActivity for data, adapter, the loading page and pull-to-refresh. The first load and
 * pull-down both fetch without a cursor and append the results. Pull-up asks for the page after
 * the last item's created time and turns off further paging once a short page arrives.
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
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.dto.LikedCoterieUserInfo;
import com.dalmelia.zmgm.model.protocol.LikedCoterieUserProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.CoterieService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

public class AllCoterieFansActivity extends ListActivity<LikedCoterieUserInfo> {
	private String coterieId;
	private CoterieService coterieService;
	@Override
	protected void init() {
		coterieId = getIntent().getStringExtra("coterie_id");
		if(TextUtils.isEmpty(coterieId)){
			// finish() only schedules closing, so the rest of init, including super.init, still
			// runs with the empty id.
			finish();
		}
		coterieService = ServiceFactory.create(CoterieService.class);
		super.init();
	}
	@Override
	protected void initView() {
		super.initView();
		// Only pull-from-end is enabled, so the gesture offers paging older entries rather than
		// refreshing.
		setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	@Override
	protected void initActionBar() {
        ActionBarHelper.ActionBar bar = getSupportActionBar();
        bar.setTitle("喜欢这个频道的用户");
        bar.needBack();
		super.initActionBar();
	}
	
	/**
	 * Caches each row's views in the row's tag so recycled rows skip findViewById.
	 */
	private class LikedUserItemHolder{
	     public HeadIconView headIcon;
	     public TextView userName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled view is assumed to carry a LikedUserItemHolder tag, which holds because only
		// this method creates rows.
		if(convertView != null){
			view = convertView;
		}else{
			view = View.inflate(this,ResourcesUtils.layout("item_likeduser"), null);
			LikedUserItemHolder holder = new LikedUserItemHolder();
			holder.headIcon = (HeadIconView) view.findViewById(ResourcesUtils.id("iv_head_icon"));
			holder.userName = (TextView) view.findViewById(ResourcesUtils.id("tv_username"));
			view.setTag(holder);
		}
		String uid = data.get(position).getUserId();
		LikedUserItemHolder holder = (LikedUserItemHolder) view.getTag();
		String headUrl = data.get(position).getHeader_url();
		String userName = data.get(position).getNickName();
		holder.headIcon.setIntentId(uid);
		// An empty or null URL shows the default icon. Otherwise the image is loaded with a corner
		// radius of half the converted 45dp size, which rounds a 45dp icon fully.
		if (TextUtils.isEmpty(headUrl)) {
			holder.headIcon.setImageResource(ResourcesUtils.drawable("icon_header_default"));
		} else {
			ImageUtils.getInstance().load(headUrl).roundCorner(UIUtils.dip2px(45)/2).into(holder.headIcon);
		}
		holder.userName.setText(userName);
		return view;
	}
	@Override
	public void load(final LoadingPage.TaskResult task) {
		coterieService.queryCoteriesFollower(coterieId, new CallBack<LikedCoterieUserProtocol>() {

			@Override
			public void onSuccess(LikedCoterieUserProtocol response) {
				// A null data list still counts as success, which leaves the list empty. The
				// adapter is null-checked because it may not exist yet.
				if (response.getData() != null) {
					data.addAll(response.getData());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
				// execute applies the chosen result to the loading page, so it runs on both
				// success and failure.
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
		coterieService.queryCoteriesFollower(coterieId,new CallBack<LikedCoterieUserProtocol>() {
					@Override
					public void onSuccess(LikedCoterieUserProtocol response) {
						if (response.getData() != null) {
							data.addAll(response.getData());
							adapter.notifyDataSetChanged();
						}
						// The refresh indicator is cleared whatever the response held.
						refreshView.onRefreshComplete();
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						refreshView.onRefreshComplete();
					}
				});
	}
	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// Pages by the created time of the last item, so this throws if that time is null; an empty
		// list asks for the first page (0).
		coterieService.queryCoteriesFollower(coterieId,data.isEmpty() ? 0 : data.get(data.size() - 1).getCreated().longValue(),new CallBack<LikedCoterieUserProtocol>() {

			@Override
			public void onSuccess(LikedCoterieUserProtocol response) {
				refreshView.onRefreshComplete();
				if (response.getData() != null) {
					// A page shorter than PAGE_COUNT is taken as the last one. If PAGE_COUNT were
					// 20, a reply of 7 items would disable paging. A null data list leaves the
					// mode unchanged.
					if (response.getData().size() < Constants.PAGE_COUNT) {
						refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
                    data.addAll(response.getData());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
				}
			}

			@Override
			public void onFailture(ResponseProtocol response) {
					refreshView.onRefreshComplete();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,UserInfoActivity.class);
		// The row id, cast to int, is used as the index into data instead of position.
		intent.putExtra("user_id", data.get((int) id).getUserId());
		startActivity(intent);
	}
}
