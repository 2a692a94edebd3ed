/*
 * Hosts four fragment tabs in a FragmentTabHost driven by a custom TabHost bar, and shows badge
 * tips on that bar. Each tab's badge view goes into badgeViews in tab order, so a badge index
 * equals its tab index. On each resume and tab change the activity asks WhatsNewModel for news.
 * The callback posts MainActivityShowTipMessage events over EventBus, which this activity handles
 * on the main thread to show badges. initTab picks the tab to select on the next resume.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalmelia.zmgm.controller.ModuleController;
import com.dalmelia.zmgm.eventmessages.HomeFragmentShowTipMessage;
import com.dalmelia.zmgm.eventmessages.MainActivityDismissTipMessage;
import com.dalmelia.zmgm.eventmessages.MainActivityShowTipMessage;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.NoticeService;
import com.dalmelia.zmgm.model.service.WhatsNewModel;
import com.dalmelia.zmgm.ui.fragment.HomeFragment;
import com.dalmelia.zmgm.ui.fragment.MessageCenterFragment;
import com.dalmelia.zmgm.ui.fragment.SelectCoterieFragment;
import com.dalmelia.zmgm.ui.fragment.UserCenterFragment;
import com.dalmelia.zmgm.ui.widget.TabHost;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements
		TabHost.OnTabChangeListener {

	/**
	 * -1 means keep the current tab. onPause sets it, and deep links, the notice intent and the
	 * logout result replace it.
	 */
	int initTab = 0;
	
	private FragmentTabHost mTabHost;

	private TabHost myTabs;

	private String[] TabNames;
	
	public static final String RESULT_INIT_TAB = "init_tab";
	/**
	 * Static, set from the display metrics in init, so other classes can read it.
	 */
	public static float density;

	public static int REQUEST_LOGOUT = 111;
	private CallBack<ResponseProtocol> checkNewCallBack;
    private ArrayList<View> badgeViews = new ArrayList<View>();
    /**
     * Time of the last back press. Starting at 0 makes the first press always show the toast.
     */
    private long exitTime = 0;

	@Override
	protected void init() {
		TabNames = getResources().getStringArray(
				ResourcesUtils.array("tab_names"));
		// 初始化所有模块
		ModuleController.initModuleInMainActvity(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
	}

	@Override
	protected void initView() {
		setContentView(ResourcesUtils.layout("activity_main"));

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// 自定义初始化
		myTabs = (TabHost) findViewById(ResourcesUtils.id("myTabs"));
		
		// EventBus rejects registering the same subscriber twice. registerSticky also delivers any
		// sticky events already posted.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().registerSticky(this);
		}
		
		initTabHost();
		// Runs for the launching intent, so a notice link can set initTab to 2 before the first
		// onResume.
		processExtraData(getIntent());
	}

	@Override
	protected void onResume() {
		if (myTabs != null && initTab != -1) {
			myTabs.setCurrentItem(initTab);
		}
		// Makes sure the callback exists before it is passed to checkNews.
		checkNewCallBack();
		WhatsNewModel.getInstance().checkNews(checkNewCallBack);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	@Override
	protected void onPause() {
		initTab = -1;
		super.onPause();
	}

	private void initTabHost() {
		mTabHost.setup(this, getSupportFragmentManager(),
				ResourcesUtils.id("realtabcontent"));

		Class<?> clazz = null;
		// The switch covers indices 0 to 3. A longer tab_names array would reuse the previous
		// fragment class and get no tab icon.
		for (int i = 0; i < TabNames.length; i++) {
			switch (i) {
				case 0:
					clazz = HomeFragment.class;
					break;
				case 1:
					clazz = SelectCoterieFragment.class;
					break;
				case 2:
					clazz = MessageCenterFragment.class;
					break;
				case 3:
					clazz = UserCenterFragment.class;
					break;
			}

			mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i))
					.setIndicator(getTabItemView(i)), clazz, null);
			// A second view is inflated for the custom bar. Badges are taken only from this one,
			// not from the FragmentTabHost indicator.
			View tab = getTabItemView(i);
			myTabs.addTab(i, tab);
			addTips(tab);
		}

		myTabs.setOnTabChangeListener(this);
		checkNewCallBack();
	}

	void checkNewCallBack() {
		// Created once and reused by onResume and every tab change.
		if (checkNewCallBack == null) {
			checkNewCallBack = new CallBack<ResponseProtocol>() {
				@Override
				public void onSuccess(ResponseProtocol response) {
					// 消息提醒和模块相绑定. 模块显示该图标.
					JSONObject object = (JSONObject) response.getData();
					if(object.getBoolean("recommend")) {
						EventBus.getDefault().post(new MainActivityShowTipMessage(0, 0));
					}
					if(object.getBoolean("inbox")) {
						EventBus.getDefault().post(new MainActivityShowTipMessage(0, 2));
					}
					if(object.getBoolean("notice")) {
						EventBus.getDefault().post(new MainActivityShowTipMessage(2));
					}
				}

				// Failures are ignored, so the badges keep their current state.
				@Override
				public void onFailture(ResponseProtocol response) {

				}
			};
		}
	}

	private View getTabItemView(int index) {
		View tab = View.inflate(this, ResourcesUtils.layout("view_tab"), null);
		ImageView tabIcon = (ImageView) tab.findViewById(ResourcesUtils
				.id("mTabIcon"));
		switch (index) {
			case 0:
				tabIcon.setImageDrawable(getResources().getDrawable(
                        ResourcesUtils.drawable("icon_tab_home")));
				break;
			case 1:
				tabIcon.setImageDrawable(getResources().getDrawable(
                        ResourcesUtils.drawable("icon_tab_circles")));
				break;
			case 2:
				tabIcon.setImageDrawable(getResources().getDrawable(
                        ResourcesUtils.drawable("icon_tab_msg")));
				break;
			case 3:
				tabIcon.setImageDrawable(getResources().getDrawable(
                        ResourcesUtils.drawable("icon_tab_usercenter")));
				break;
		}

		TextView tabLabel = (TextView) tab.findViewById(ResourcesUtils
				.id("mTabLabel"));
		tabLabel.setText(TabNames[index]);
		return tab;
	}

	@Override
	public boolean onTabChange(int position) {
		// The user-center tab needs a login. This path opens AuthorizeActivity from the bottom and
		// returns true without switching tabs. Every other path returns false.
		if (position == 3 && !MineInfoStore.getInstance().isLogined()) {
			Intent intent = new Intent(this, AuthorizeActivity.class);
			intent.putExtra("auto_finish", false);
			startActivity(intent);
			overridePendingTransition(
                    ResourcesUtils.anim("activity_in_from_bottom"),
                    ResourcesUtils.anim("activity_out_to_top"));
			return true;
		} else {
            // 推荐Tab仅仅一个
            if(mTabHost.getCurrentTab() == position && position == 0
                    && getSupportFragmentManager().getFragments() != null) {
                for(Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof HomeFragment) {
                        ((HomeFragment) f).refresh();
                    }
                }
            }
			mTabHost.setCurrentTab(position);

			// Refreshes the message fragment only when its badge is showing as the tab opens.
			if (isTipShow(2) && position == 2
                    && getSupportFragmentManager().getFragments() != null) {
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					if (f instanceof MessageCenterFragment) {
						((MessageCenterFragment) f).refresh();
					}
				}
			}

			if (isTipShow(1) && position == 1) {
			}

			checkNewCallBack();
			WhatsNewModel.getInstance().checkNews(checkNewCallBack);
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms exits, and any later press just shows the toast
			// again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次返回退出应用", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process after finishing this activity.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
		// A logout result carrying a valid init_tab restarts the app through SplashActivity. The
		// initTab set here belongs to the instance that is finishing.
		if (responseCode == RESULT_OK && requestCode == REQUEST_LOGOUT
				&& intent != null
				&& intent.getIntExtra(RESULT_INIT_TAB, -1) != -1) {
			initTab = intent.getIntExtra(RESULT_INIT_TAB, -1);
			finish();
			startActivity(new Intent(this, SplashActivity.class));
		}
		super.onActivityResult(requestCode, responseCode, intent);
	}

	@Override
	protected void onReceiveLoginSuccess() {
		super.onReceiveLoginSuccess();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String scheme = intent.getScheme();
        if ("main".equals(scheme)) {
            try {
                initTab = Integer.parseInt(intent.getData().getHost());
            } catch (Exception e) {
                initTab = 0;
            }
        } else if ("zmgm".equals(scheme)) {
            processExtraData(intent);
        } else {
            // Reads the new intent: setIntent is only called at the end of this method.
            boolean isCloseApp = intent.getBooleanExtra("KEY_CLOSE_APP", false);
            if (isCloseApp) {
                finish();
            }
        }
        setIntent(intent);
	}
	
	private void processExtraData(Intent intent) {
		// The "notice" host selects tab 2 and flags the notice data for refresh.
		if (intent.getData() != null && "notice".equals(intent.getData().getHost())) {
        	initTab = 2;
        	NoticeService.getInstance().needRefrushNotice();
        }
	}
	
	@Override
	protected void protectApp() {
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
	}

	private void addTips(View tab) {
        assert tab != null;
        View v = tab.findViewById(ResourcesUtils.id("icon_new"));
        // Added in tab order, which keeps the badge index equal to the tab index used by
        // showTabTip and isTipShow.
        badgeViews.add(v);
	}

	private void showTabTip(int position) {
        badgeViews.get(position).setVisibility(View.VISIBLE);
	}

	private void dismissTabTip(int position) {
        badgeViews.get(position).setVisibility(View.INVISIBLE);
	}

	private boolean isTipShow(int position) {
		// Only VISIBLE counts as shown. dismissTabTip uses INVISIBLE, which keeps the badge's
		// layout space.
		return badgeViews.get(position).getVisibility() == View.VISIBLE ? true : false;
	}

	public void onEventMainThread(MainActivityShowTipMessage message) {
		int position = message.getShowTipPosition();
		showTabTip(position);
		if (position == 0) {
            // Home sub-tips are posted sticky, so a HomeFragment that registers later still
            // receives them.
            EventBus.getDefault().postSticky(new HomeFragmentShowTipMessage(
                    message.getShowTipChildPosition()));
		}
		// Removed after handling, so a later sticky registration does not show the same badge
		// again.
		EventBus.getDefault().removeStickyEvent(message);
	}

	public void onEventMainThread(MainActivityDismissTipMessage message) {
		dismissTabTip(message.getDismissTipPosition());
	}
}
