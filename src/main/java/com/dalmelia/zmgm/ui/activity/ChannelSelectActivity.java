/*
 * Lets the user pick a channel (a Coterie) before posting. initChannl fills the shared coteries
 * list in two ordered steps, the cached copy first and then the server copy, and ChannelAdapter
 * draws that list below a fixed header row. A tap opens PublishActivity with the chosen Coterie.
 * When that screen returns RESULT_OK, this activity finishes, first opening CoterieFeedsActivity
 * if a Coterie came back.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.CoteriesProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.CoterieService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.SyncTask;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelSelectActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ChannelAdapter adapter;
	/**
	 * ChannelAdapter reads this list and onItemClick indexes it; only the two steps in initChannl
	 * fill it.
	 */
	private List<Coterie> coteries = new ArrayList<Coterie>();
	private ImageUtils imageUtils;
	private CoterieService coterieService;

	@Override
	protected void init() {
		this.setContentView(ResourcesUtils.layout("activity_channel_select"));
		imageUtils = ImageUtils.getInstance();
		coterieService = ServiceFactory.create(CoterieService.class);
		super.init();
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(ResourcesUtils.id("listView"));
		adapter = new ChannelAdapter();
		
		// The header is added before setAdapter, which older ListView versions require; ListView
		// then wraps the adapter, so the header sits at position 0 and the channel rows follow it.
		View headerView = View.inflate(this, ResourcesUtils.layout("item_channel_select_header"), null);
		listView.addHeaderView(headerView);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Loading starts after the adapter is attached, so each callback's notifyDataSetChanged
		// redraws a list that is already bound.
		initChannl();
		super.initView();
	}

	@Override
	protected void initActionBar() {
		ActionBarHelper.ActionBar actionBar = this.getSupportActionBar();
		actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
		actionBar.setTitle("发布新话题");
		actionBar.needBack();
		super.initActionBar();
	}

	private void initChannl() {
		// SyncTask runs the added tasks in order, and a task hands over to the next by calling
		// next(). The cache step calls it on both success and failure, so the server query runs
		// whether or not a cache exists.
		SyncTask syncTask = new SyncTask();
		// Show the cached list first, then refresh it from the server
		syncTask.add(new SyncTask.Task() {
			@Override
			protected void run(Object... objs) {
				coterieService.queryCoteriesSPCache(new CallBack<CoteriesProtocol>() {
					@Override
					public void onSuccess(CoteriesProtocol response) {
						// The cached rows show at once; the server step replaces them.
						coteries.addAll(response.getData());
						adapter.notifyDataSetChanged();
						next();
					}

					@Override
					public void onFailture(ResponseProtocol response) {
						next();
					}
				});
			}
		});
		syncTask.add(new SyncTask.Task() {
			@Override
			protected void run(Object... objs) {
				coterieService.queryCotereis(new CallBack<CoteriesProtocol>() {
					@Override
					public void onSuccess(CoteriesProtocol response) {
						// Clearing before adding drops the cached rows so no channel is listed
						// twice; if this request fails instead, the cached rows stay on screen and
						// only a toast appears.
						coteries.clear();
						coteries.addAll(response.getData());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					@Override
					public void onFailture(ResponseProtocol response) {
						if (!TextUtils.isEmpty(response.getMsg())) {
							UIUtils.showToastSafe(response.getMsg());
						}
					}
				});
			}
		});
		syncTask.execute();
	}

	/**
	 * Reads coteries directly. getItem returns null, so callers index coteries themselves (as
	 * onItemClick does), and getItemId is simply the row index.
	 */
	class ChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return coteries.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once and then reused through convertView, so every field below
			// must be set again for each position.
			if (convertView == null) {
				convertView = View.inflate(ChannelSelectActivity.this,
						ResourcesUtils.layout("item_coteries"), null);
			}
			
			try {
				
				TextView circlesItemTitleLabel = (TextView) convertView.findViewById(ResourcesUtils.id("circlesItemTitleLabel"));
				circlesItemTitleLabel.setText(coteries.get(position).getName());
	
				TextView circlesItemDescriptionLabel = (TextView) convertView.findViewById(ResourcesUtils.id("circlesItemDescriptionLabel"));
				circlesItemDescriptionLabel.setText(coteries.get(position).getDescription());
				

				String icon2 = coteries.get(position).getIcon();
				if(!TextUtils.isEmpty(icon2)){					
					imageUtils.load(icon2).placeholder(ResourcesUtils.drawable("pic_loading")).into((ImageView) convertView.findViewById(ResourcesUtils.id("circlesItemIcon")));
					
				}
			} catch (Exception e) {

			}
			
			if (convertView == null) {
				convertView = View.inflate(
						ChannelSelectActivity.this,
						ResourcesUtils.layout("item_coteries"), null);
				convertView.setBackgroundResource(ResourcesUtils.drawable("pull_list_selector"));
				
			}
			Coterie coterie = coteries.get(position);
			
			TextView circlesItemTitleLabel = (TextView) convertView.findViewById(ResourcesUtils.id("circlesItemTitleLabel"));
			circlesItemTitleLabel.setText(coterie.getName());

			TextView circlesItemFeedsCountLabel = (TextView) convertView.findViewById(ResourcesUtils.id("circlesItemFeedsCountLabel"));
			circlesItemFeedsCountLabel.setText("已产生了"+ coterie.getFeedsCount() + "条内容");
			
			// A null or empty icon URL falls back to the app logo, so a reused row never keeps the
			// previous row's icon.
			String icon = coterie.getIcon();
			ImageView circlesItemIcon = (ImageView) convertView.findViewById(ResourcesUtils.id("circlesItemIcon"));
			if(!TextUtils.isEmpty(icon)){
				imageUtils.load(icon).into(circlesItemIcon);
			}else{
				imageUtils.load(ResourcesUtils.drawable("icon_logo")).into(circlesItemIcon);
			}
			
			ImageView circlesItemTypeIcon = (ImageView) convertView.findViewById(ResourcesUtils.id("circlesItemTypeIcon"));
			
			// Type codes map to badges: 3 is read, 0 is text with pictures, 1 is text. Any other
			// type loads nothing, so a reused row keeps whatever badge it last showed.
			if(coterie.getType() == 3){
				imageUtils.load(ResourcesUtils.drawable("icon_coterie_read")).into(circlesItemTypeIcon);
			}else if(coterie.getType() == 0){
				imageUtils.load(ResourcesUtils.drawable("icon_coterie_text_pic")).into(circlesItemTypeIcon);
			}else if(coterie.getType() == 1){
				imageUtils.load(ResourcesUtils.drawable("icon_coterie_text")).into(circlesItemTypeIcon);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id comes from getItemId, so it is the index into coteries. For example, with the
		// header at position 0, tapping position 3 gives id 2 and selects coteries.get(2).
		int pos = (int) id;
		// The header view reports a negative id
		if(pos < 0){
			return;
		}
		Intent intent = new Intent(this, PublishActivity.class);
		intent.putExtra("channel_id", coteries.get(pos));
		// onActivityResult does not compare the request code, so any RESULT_OK result closes this
		// screen.
		this.startActivityForResult(intent, 4096);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK, a returned Coterie opens its feed page, and finish() runs even when no
		// data came back. Other result codes leave the picker open.
		if(resultCode == RESULT_OK){
			if(data != null){				
				Coterie coterie = (Coterie) data.getSerializableExtra("channel_id");
				if(coterie != null){
					Intent intent = new Intent(this, CoterieFeedsActivity.class);
					intent.putExtra("channel_id", coterie);
					startActivity(intent);
				}
				
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
