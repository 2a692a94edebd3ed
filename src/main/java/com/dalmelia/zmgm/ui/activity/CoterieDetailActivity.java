/*
 * Shows one coterie's details: its name, type badge, description, creator and follower count, plus
 * controls to edit it or unfollow it. init reads the Coterie passed under "channel_id", and load
 * queries the server by its id. onLoadSuccess then fills the layout from createLoadedView and
 * wires the buttons. initContainer builds the two people rows, whose view ids let onItemClick open
 * either the creator's profile or the full fan list. Unfollowing lowers the shown fan count
 * locally without a new query.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.CoterieProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.CoterieService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.ui.widget.rawgroup.RawGroupView;
import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.CoterieDetailPeoplesDescripter;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class CoterieDetailActivity extends LoadingActivity implements RawGroupView.OnItemClickListener,View.OnClickListener {

	private CoterieService coterieService;
	private String coterieId;
	private TextView tvCoterieName;
	private Button btnUnlike;
	private TextView tvCoterieDescription;
	private RawGroupView peoples;
	private RawGroupView links;

	private ImageButton actionBarRightButton;
	
	/**
	 * Kept as a field so onClick can lower the fan count in place after an unfollow.
	 */
	private CoterieDetailPeoplesDescripter fansDescripter;
	
	private ImageView ivCoterieType;
	
	/**
	 * Creator id used by the profile link; it stays null when the response has no creator.
	 */
	private String ownerId;
	
	
	private String coterieName;
	
	private static final int TYPE_READ = 0;
	private static final int TYPE_TXT = 1;
	private static final int TYPE_PIC_TXT = 2;
	
	
	@Override
	protected void init() {
		// The launching intent must carry a Coterie under "channel_id". Only its id and name are
		// kept; the name is used as the title before the details load.
		Coterie coterie =  (Coterie) getIntent().getSerializableExtra("channel_id");
		coterieId = coterie.getId();
		coterieName = coterie.getName();
		coterieService = ServiceFactory.create(CoterieService.class);
		super.init();
	}
	@Override
	protected void initView() {
		super.initView();
	}
	
	@Override
	public void load(final LoadingPage.TaskResult task) {
		coterieService.queryCoterieDetail(coterieId, new CallBack<CoterieProtocol>() {
			@Override
			public void onSuccess(CoterieProtocol response) {
				// The page is marked loaded before onLoadSuccess runs, and onLoadSuccess looks up
				// its views in the layout that createLoadedView returns.
				task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
				task.execute();
				onLoadSuccess(response);
			}
			@Override
			public void onFailture(ResponseProtocol response) {
				if (!TextUtils.isEmpty(response.getMsg())) {
					Toast.makeText(CoterieDetailActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
				}
				// On failure the page shows its error state; the toast appears only when the
				// server sent a message.
				task.setLoadResult(LoadingPage.LoadResult.ERROR);
				task.execute();
			}
		});
	}

	private void onLoadSuccess(final CoterieProtocol response) {
		
		peoples = (RawGroupView) findViewById(ResourcesUtils.id("container_peoples"));
		links = (RawGroupView) findViewById(ResourcesUtils.id("container_links"));
		
		// initContainer adds rows to peoples, so the lookup just above must come first.
		initContainer(response);
		
		tvCoterieName = (TextView) findViewById(ResourcesUtils.id("tv_coterie_name"));
		ivCoterieType = (ImageView) findViewById(ResourcesUtils.id("iv_coterie_type"));
		tvCoterieDescription = (TextView) findViewById(ResourcesUtils.id("tv_coterie_description"));
		btnUnlike = (Button) findViewById(ResourcesUtils.id("btn_unlike"));
		
		tvCoterieName.setText(response.getData().getName());
		
		// Uses the same mapping as the channel list: 3 is read, 0 is text with pictures, 1 is
		// text. Other types leave the image unchanged.
		if(response.getData().getType() == 3){
			ivCoterieType.setImageResource(ResourcesUtils.drawable("icon_coterie_read"));
		}else if(response.getData().getType() == 0){
			ivCoterieType.setImageResource(ResourcesUtils.drawable("icon_coterie_text_pic"));
		}else if(response.getData().getType() == 1){
			ivCoterieType.setImageResource(ResourcesUtils.drawable("icon_coterie_text"));
		}
		
		tvCoterieDescription.setText(response.getData().getDescription());
		
		// actionBarRightButton is set in initActionBar, which must have run before this. The edit
		// button opens CreateCoterieActivity in "change" mode, filled with the loaded name,
		// description, icon, type and id.
		actionBarRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CoterieDetailActivity.this,CreateCoterieActivity.class);
				intent.putExtra("type", "change");
				intent.putExtra("name", response.getData().getName());
				intent.putExtra("description", response.getData().getDescription());
				intent.putExtra("icon", response.getData().getIcon());
				intent.putExtra("channelType", response.getData().getType());
				
			    intent.putExtra("channelId", response.getData().getId());
				startActivity(intent);
			}
		});
		
		// The unlike button is shown and wired only when the local store says the user follows
		// this coterie.
		if(MineInfoStore.getInstance().isFollowedTheCoterie(coterieId)){
			btnUnlike.setVisibility(View.VISIBLE);
			btnUnlike.setOnClickListener(this);
		}else{
			btnUnlike.setVisibility(View.GONE);
		}
		if (response.getData().getCreater() != null) {
			ownerId = response.getData().getCreater().getId();
		}
	}

	@Override
	public View createLoadedView() {
		return View.inflate(this, ResourcesUtils.layout("activity_coterie_detail"), null);
	}

	@Override
	protected void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setActionBarLayout(this, ResourcesUtils.layout("actionbar_4"));
		actionBarRightButton = (ImageButton) actionBar.findViewById(ResourcesUtils.id("actionBarRightBtn"));
		// Only logged-in root users may edit the coterie
		if (MineInfoStore.getInstance().isLogined() && MineInfoStore.getInstance().isRoot()) {
			actionBarRightButton.setVisibility(View.VISIBLE);
		} else {
			actionBarRightButton.setVisibility(View.GONE);
		}
		actionBar.setTitle(coterieName);
		actionBar.needBack();
		super.initActionBar();
	}
	
	private void initContainer(CoterieProtocol response) {
		
		// Type 1 marks the owner row and type 2 marks the fans row; the view ids set here are what
		// onItemClick compares.
		CoterieDetailPeoplesDescripter ownerDescripter = new CoterieDetailPeoplesDescripter();
		ownerDescripter.setType(1);
		if (response.getData().getCreater() != null) {
			ownerDescripter.setValue(response.getData().getCreater().getName());
		}
		ownerDescripter.setId(ResourcesUtils.id("coterie_owner"));
		peoples.addRawDescriptor(ownerDescripter);

		fansDescripter = new CoterieDetailPeoplesDescripter();
		fansDescripter.setType(2);
		fansDescripter.setValue(String.valueOf(response.getData().getFollowCount()));
		peoples.addRawDescriptor(fansDescripter);
		fansDescripter.setId(ResourcesUtils.id("coterie_fans"));
		// Redraws the rows once both descriptors are in place.
		peoples.notifyDataChange();
		peoples.setOnItemClickListener(this);

	}
	@Override
	public void onItemClick(View view) {
		Intent intent = null;
		// Routes by view id: the owner row opens UserInfoActivity with ownerId, and the fans row
		// opens AllCoterieFansActivity for this coterie.
		if (view.getId() == ResourcesUtils.id("coterie_owner")) {
			intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("user_id", ownerId);
		} else if (view.getId() == ResourcesUtils.id("coterie_fans")) {
			intent = new Intent(this, AllCoterieFansActivity.class);
			intent.putExtra("coterie_id", coterieId);
		}
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourcesUtils.id("btn_unlike")) {
			coterieService.cancleFollowCoterie(coterieId, new CallBack() {
				@Override
				public void onSuccess(ResponseProtocol response) {
					btnUnlike.setVisibility(View.GONE);
					// The count is parsed back from the shown text and lowered by one, so "12"
					// becomes "11"; the value must stay a plain integer string.
					fansDescripter.setValue(String.valueOf(Integer.parseInt(fansDescripter.getValue()) - 1));
					peoples.notifyDataChange();
				}

				@Override
				public void onFailture(ResponseProtocol response) {
					// On failure a generic network-error toast appears, and the button and count
					// stay as they were.
					Toast.makeText(CoterieDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
