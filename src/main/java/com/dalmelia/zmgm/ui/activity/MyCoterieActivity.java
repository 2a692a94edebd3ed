/*
 * Shows the coteries the user follows as a pull-to-refresh list of icon-and-name rows, using the
 * inherited `data` list and `adapter`. The first fetch reports its outcome to the loading page
 * through a `TaskResult`. A pull-down fetches the same list again and replaces the rows. A row
 * click opens `CoterieFeedsActivity` for that coterie.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.CoteriesProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.CoterieService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

/**
 * 我的圈子
 *
 */
public class MyCoterieActivity extends ListActivity<Coterie> {
	
	private CoterieService service;
	
	@Override
	protected void init() {
		// The service is assigned before `super.init()`, so it already exists when the base
		// class's setup goes on.
		service = ServiceFactory.create(CoterieService.class);
		super.init();
	}
	
	@Override
	protected void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
		actionBar.needBack();
		actionBar.setTitle("我的圈子");
		super.initActionBar();
	}
	
	@Override
	public void load(final LoadingPage.TaskResult task) {
		// The first load appends to `data` without clearing it. Each of the three callbacks sets a
		// result and then calls `task.execute()`, so the loading page always gets an outcome.
		service.queryMyFollowingCoteries(new CallBack<CoteriesProtocol>() {
			@Override
			public void onNetError() {
				task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
				task.execute();
			}
			
			@Override
			public void onSuccess(CoteriesProtocol response) {
				// A response with null data still counts as `SUCCEED`, and the list stays empty.
				if (response.getData() != null) {
					MyCoterieActivity.this.data.addAll(response.getData());
					// The adapter can still be null during the first load, so the refresh is
					// skipped then.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
				task.execute();
			}
			
			@Override
			public void onFailture(ResponseProtocol response) {
				// The server message is shown only when it is non-empty; the load is marked
				// `ERROR` either way.
				if (!TextUtils.isEmpty(response.getMsg())) {
					Toast.makeText(MyCoterieActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
				}
				task.setLoadResult(LoadingPage.LoadResult.ERROR);
				task.execute();
			}
		});
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MyCoterieHolder holder;
		// Rows are inflated only once. The holder is kept in the view's tag, so a recycled
		// `convertView` reuses its looked-up child views.
		if (view == null) {
			view = View.inflate(this, ResourcesUtils.layout("item_mycoteries"), null);
			holder = new MyCoterieHolder();
			holder.icon = (ImageView) view.findViewById(ResourcesUtils.id("iv_icon"));
			holder.name = (TextView) view.findViewById(ResourcesUtils.id("tv_name"));
			view.setTag(holder);
		} else {
			holder = (MyCoterieHolder) view.getTag();
		}
		// 展示UI
		String iconUrl = data.get(position).getIcon();
		String name = data.get(position).getName();
		// A null or empty icon URL falls back to the default header drawable.
		if (TextUtils.isEmpty(iconUrl)) {
			holder.icon.setImageResource(ResourcesUtils.drawable("icon_header_default"));
		} else {
			ImageUtils.getInstance().load(iconUrl).into(holder.icon);
		}
		holder.name.setText(name);
		return view;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 加载最新数据
		service.queryMyFollowingCoteries(new CallBack<CoteriesProtocol>() {
			@Override
			public void onSuccess(CoteriesProtocol response) {
				if (response.getData() != null) {
					// The list is cleared only when new data has arrived, so a response with null
					// data keeps the old rows on screen.
					data.clear();
					MyCoterieActivity.this.data.addAll(response.getData());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				// The refresh indicator is closed on success and on failure alike.
				pullListSwipeReflush.onRefreshComplete();
			}
			
			@Override
			public void onFailture(ResponseProtocol response) {
				if (!TextUtils.isEmpty(response.getMsg())) {
					Toast.makeText(MyCoterieActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
				}
				pullListSwipeReflush.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up loads nothing more. The indicator is only closed, through a posted runnable
		// rather than inside this callback.
		UIUtils.post(new Runnable() {
			@Override
			public void run() {
				pullListSwipeReflush.onRefreshComplete();
			}
		});
	}
	
	/**
	 * 点击Item事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, is used as the index into `data`. A negative id, as a
		// ListView gives for header rows, opens nothing.
		int i = (int) id;
		if (i >= 0) {
			Intent intent = new Intent(this, CoterieFeedsActivity.class);
			intent.putExtra("channel_name", data.get(i).getName());
			// The whole `Coterie` object is sent as `channel_id`, so `Coterie` must be a type that
			// `putExtra` accepts.
			intent.putExtra("channel_id", data.get(i));
			startActivity(intent);
		}
	}
	
	class MyCoterieHolder {
		ImageView icon; // 图标
		TextView name;// 名字
	}
	
}
