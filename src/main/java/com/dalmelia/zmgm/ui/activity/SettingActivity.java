/*
 * Builds the settings screen from row descriptors placed in row groups, and sends every row tap
 * and the logout button through one click handler keyed on view id. initContainer clears and
 * refills the groups, so it runs again after the cache is cleared to refresh the size shown.
 * Logout clears the stored user and returns RESULT_OK with "init_tab" 0 to the caller.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.module.OnLineParams;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.rawgroup.RawGroupView;
import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.SettingRawDescriptor;
import com.dalmelia.zmgm.utils.FileUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class SettingActivity extends ActionBarActivity
		implements RawGroupView.OnItemClickListener, View.OnClickListener {

	private RawGroupView container1;
	private RawGroupView container2;
	private RawGroupView container3;
	private Button settingLogoutBtn;

	private Handler handler = new Handler();

	@Override
	protected void init() {
		setContentView(ResourcesUtils.layout("activity_setting"));
	}

	@Override
	protected void initView() {
		container1 = (RawGroupView) findViewById(ResourcesUtils
				.id("settingContainer1"));
		settingLogoutBtn = (Button) findViewById(ResourcesUtils
				.id("settingLogoutBtn"));
		container2 = (RawGroupView) findViewById(ResourcesUtils
				.id("settingContainer2"));

		container3 = (RawGroupView) findViewById(ResourcesUtils
				.id("settingContainer3"));

		// The logout button and all three groups share the same handler.
		settingLogoutBtn.setOnClickListener(this);

		container1.setOnItemClickListener(this);
		container2.setOnItemClickListener(this);
		container3.setOnItemClickListener(this);

		initContainer();
		super.initView();
	}

	@Override
	protected void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
		actionBar.needBack();
		actionBar.setTitle("设置");
	}

	private void initContainer() {
		// Existing rows are removed first, so calling this again rebuilds rather than adding
		// duplicate rows.
		container1.removeAllRowHodler();
		container2.removeAllRowHodler();
		container3.removeAllRowHodler();

		SettingRawDescriptor descriptor = new SettingRawDescriptor();
		descriptor.content = "消息推送";
		descriptor.level = 1;
		descriptor.mode = SettingRawDescriptor.MODE_CHECKER;

		SettingRawDescriptor descriptor1 = new SettingRawDescriptor();
		descriptor1.content = "推荐给好友";
		descriptor1.setId(ResourcesUtils.id("shareToFriend"));
		container1.addRawDescriptor(descriptor1);

		SettingRawDescriptor descriptor2 = new SettingRawDescriptor();
		descriptor2.content = "检测新版本";
		descriptor2.setId(ResourcesUtils.id("settingUpdatesBtn"));
		descriptor2.level = 1;
		container2.addRawDescriptor(descriptor2);

		SettingRawDescriptor descriptor3 = new SettingRawDescriptor();
		descriptor3.content = "清除缓存";
		descriptor3.level = 1;
		// The size is read when the rows are built, so the text is only as fresh as the last
		// initContainer call.
		String size = FileUtils.getCacheSize();
		descriptor3.subContent = "当前有" + size + "缓存";
		descriptor3.setId(ResourcesUtils.id("settingClearBtn"));
		container2.addRawDescriptor(descriptor3);

		SettingRawDescriptor descriptor4 = new SettingRawDescriptor();
		descriptor4.content = "关于";
		descriptor4.level = 1;
		descriptor4.setId(ResourcesUtils.id("settingAboutBtn"));
		container2.addRawDescriptor(descriptor4);

		SettingRawDescriptor descriptor5 = new SettingRawDescriptor();
		descriptor5.content = "意见反馈";
		descriptor5.setId(ResourcesUtils.id("settingFeedBtn"));
		container2.addRawDescriptor(descriptor5);

		SettingRawDescriptor descriptor6 = new SettingRawDescriptor();
		descriptor6.content = "精品推荐";
		descriptor6.setId(ResourcesUtils.id("settingRecommendBtn"));

		// Rows added above appear only after these notifications.
		container1.notifyDataChange();
		container2.notifyDataChange();
		container3.notifyDataChange();
	}

	@Override
	public void onItemClick(View view) {
		// Row taps are forwarded to onClick; the ids given to descriptors through setId are what
		// it compares against.
		onClick(view);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name at runtime through ResourcesUtils, so they are not constants
		// and are matched with a chain of if tests rather than a switch.
		if (v.getId() == ResourcesUtils.id("settingUpdatesBtn")) {
			// The automatic popup is off so that the listener below decides what to show for each
			// status.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
								updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(SettingActivity.this, "没有更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(SettingActivity.this, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(SettingActivity.this, "超时",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			// Starts the check now; the listener set above receives the outcome.
			UmengUpdateAgent.forceUpdate(this);
		} else if (v.getId() == ResourcesUtils.id("settingAboutBtn")) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (v.getId() == ResourcesUtils.id("settingFeedBtn")) {
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
		} else if (v.getId() == ResourcesUtils.id("settingRecommendBtn")) {
			// 精品推荐：无操作
		} else if (v.getId() == ResourcesUtils.id("settingClearBtn")) {
			FileUtils.deleteCach();
			Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
			// Rebuilds the rows so the cache size line shows the state after deletion.
			initContainer();
		} else if (v.getId() == ResourcesUtils.id("settingLogoutBtn")) {
			MineInfoStore.getInstance().logout();
			Toast.makeText(this, "退出成功！", Toast.LENGTH_SHORT).show();
			Intent i = new Intent();
			// Tells the caller which tab to show after logout.
			i.putExtra("init_tab", 0);
			setResult(RESULT_OK, i);
			finish();
		} else if (v.getId() == ResourcesUtils.id("shareToFriend")) {
			// The share title, text and link come from OnLineParams rather than fixed strings.
			OnLineParams params = OnLineParams.getInstance();
			Intent i = new Intent(this, ShareActivity.class);
			i.putExtra("title", params.getInvite_friends_title());
			i.putExtra("content", params.getInvite_friends_content());
			i.putExtra("target_url", params.getInvite_friends_url());
			startActivity(i);
		}
	}
}
