/*
 * Hosts three list pages in a ViewPager with tab buttons, an underline indicator and a "new" badge
 * for each tab, and sends the two action-bar buttons to other screens. initView wires the views
 * and fills the badge list, then registers on the EventBus for sticky events, so show and dismiss
 * messages index a list that already exists. Tapping the tab of the page already shown reloads
 * that page instead of switching to it. Selecting a page whose badge is up also reloads it. After
 * a refresh-success message clears a badge, checkTips tells the main activity to drop its own tip
 * once no badge is visible.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.dalmelia.zmgm.eventmessages.HomeFragmentDismissTipMessage;
import com.dalmelia.zmgm.eventmessages.HomeFragmentShowTipMessage;
import com.dalmelia.zmgm.eventmessages.MainActivityDismissTipMessage;
import com.dalmelia.zmgm.eventmessages.OnPullToRefreshSuccessMessage;
import com.dalmelia.zmgm.model.service.FeedsService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.activity.AddFriendsActivity;
import com.dalmelia.zmgm.ui.activity.AuthorizeActivity;
import com.dalmelia.zmgm.ui.activity.ChannelSelectActivity;
import com.dalmelia.zmgm.ui.adapter.FragmentViewPagerAdapter;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ActionBarFragment implements View.OnClickListener,ViewPager.OnPageChangeListener {

	private ViewPager homeViewPager;

	private TextView homeTabRecommendBtn, homeTabUpdatesBtn,homeTabCoterieBtn;
	private FragmentViewPagerAdapter homeViewPagerAdapter;
	/**
	 * The array order fixes the page indices: 0 is AllFeedsFragment, 1 is CoterieFeedsFragment and
	 * 2 is UpdatesFragment; onClick, refresh and onPageSelected all use these numbers.
	 */
	private Class[] fragments = { AllFeedsFragment.class,CoterieFeedsFragment.class,UpdatesFragment.class };

	/**
	 * Badges are stored in the order addTips is called (rl_2, rl_3, rl_4), so index i is the badge
	 * that messages and isTipShow(i) address; an index outside 0..2 throws
	 * IndexOutOfBoundsException.
	 */
	private List<View> badgeViews = new ArrayList<View>();
	private FeedsService feedsService;

	@Override
	public void initView(LayoutInflater inflater) {
		setContentView(inflater, ResourcesUtils.layout("fragment_home"));
		// 绑定ID
		homeViewPager = (ViewPager) findViewById(ResourcesUtils.id("homeViewPager"));
		homeTabRecommendBtn = (TextView) findViewById(ResourcesUtils.id("homeTabRecommendBtn"));
		homeTabUpdatesBtn = (TextView) findViewById(ResourcesUtils.id("homeTabUpdatesBtn"));
		homeTabCoterieBtn = (TextView) findViewById(ResourcesUtils.id("tv_home_coterie"));

		// These calls must run before registerSticky below, because sticky show messages are
		// delivered during registration and look up badges by list index.
		View vg1 = findViewById(ResourcesUtils.id("rl_2"));
		addTips(vg1);
		View vg2 = findViewById(ResourcesUtils.id("rl_3"));
		addTips(vg2);
		View vg3 = findViewById(ResourcesUtils.id("rl_4"));
		addTips(vg3);
		
		homeTabRecommendBtn.setOnClickListener(this);
		homeTabUpdatesBtn.setOnClickListener(this);
		homeTabCoterieBtn.setOnClickListener(this);

		homeViewPagerAdapter = new FragmentViewPagerAdapter(getFragmentManager(), fragments);
		homeViewPager.setAdapter(homeViewPagerAdapter);
		homeViewPager.setOnPageChangeListener(this);

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(ResourcesUtils.id("viewPagerIndicator"));
		indicator.setViewPager(homeViewPager);
		indicator.setFades(false);
		indicator.setSelectedColor(getResources().getColor(ResourcesUtils.color("bg_common")));
		// The guard stops a repeated initView from registering this instance twice, which EventBus
		// rejects with an exception; sticky registration at once replays the last posted event of
		// each subscribed type.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().registerSticky(this);
		}
		feedsService = ServiceFactory.create(FeedsService.class);
		super.initView(inflater);
	}
	@Override
	public void onDestroy() {
		// initView registers once per fragment, so the fragment leaves the bus when it goes.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
		actionBar.setActionBarLayout(getActivity(), ResourcesUtils.layout("actionbar_home"));
		actionBar.setTitle("首页");

		ImageButton friendAdd = (ImageButton) actionBar.findViewById(ResourcesUtils.id("actionBarHomeFriendAdd"));
		friendAdd.setOnClickListener(this);

		ImageButton edit = (ImageButton) actionBar.findViewById(ResourcesUtils.id("actionBarEdit"));
		edit.setOnClickListener(this);
		super.initActionBar();
	}

	@Override
	public void onClick(View v) {
		// The recommend, updates and coterie buttons map to pages 0, 1 and 2; for example,
		// pressing recommend while page 0 is shown calls reflushListView on page 0 rather than
		// switching.
		if (v.getId() == ResourcesUtils.id("homeTabRecommendBtn")) {
			if (homeViewPager.getCurrentItem() == 0) {
				PullListFragment fr =  (PullListFragment) homeViewPagerAdapter.getItem(0);
				fr.reflushListView();
			} else {
				homeViewPager.setCurrentItem(0);
			}
		}
		if (v.getId() == ResourcesUtils.id("homeTabUpdatesBtn")) {
				if (homeViewPager.getCurrentItem() == 1) {
				PullListFragment fr =  (PullListFragment) homeViewPagerAdapter.getItem(1);
				fr.reflushListView();
			} else {
				homeViewPager.setCurrentItem(1);
			}
		}
		if (v.getId() == ResourcesUtils.id("tv_home_coterie")) {
			if (homeViewPager.getCurrentItem() == 2) {
			PullListFragment fr =  (PullListFragment) homeViewPagerAdapter.getItem(2);
			fr.reflushListView();
		} else {
			homeViewPager.setCurrentItem(2);
		}
	}

		// Channel editing needs a logged-in user; otherwise the authorize screen opens with
		// auto_finish false and a slide-up animation.
		if (v.getId() == ResourcesUtils.id("actionBarEdit")) {
			// 频道编辑
			if (MineInfoStore.getInstance().isLogined()) {
				Intent i = new Intent(getActivity(), ChannelSelectActivity.class);
				startActivity(i);
			}else{
				Intent i = new Intent(getActivity(), AuthorizeActivity.class);
				i.putExtra("auto_finish", false);
				startActivity(i);
				getActivity().overridePendingTransition(ResourcesUtils.anim("activity_in_from_bottom"), ResourcesUtils.anim("activity_out_to_top"));
			}
		}else if (v.getId() == ResourcesUtils.id("actionBarHomeFriendAdd")) {
			Intent intent = new Intent(getActivity(), AddFriendsActivity.class);
			startActivity(intent);
		}
	}

	private void addTips(View vg) {
		View tip = vg.findViewById(ResourcesUtils.id("icon_new"));
		badgeViews.add(tip);
	}

	/**
	 * isTipShow treats only VISIBLE as shown, so hiding with INVISIBLE counts as dismissed and
	 * keeps the badge's space in the layout.
	 */
	private void showTabTip(int i) {
		badgeViews.get(i).setVisibility(View.VISIBLE);
	}

	private void dismissTabTip(int i) {
		badgeViews.get(i).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Reloads whichever page is current; the cast requires every adapter item to be a
	 * PullListFragment.
	 */
	public void refresh(){
		int t = homeViewPager.getCurrentItem();
		PullListFragment fr =  (PullListFragment) homeViewPagerAdapter.getItem(t);
		fr.reflushListView();
	}

	/**
	 * The sticky event is removed once shown, so a later registration does not replay it and raise
	 * the badge again; dismiss messages stay sticky.
	 */
	public void onEventMainThread(HomeFragmentShowTipMessage h) {
		Log.e("HomeFragment",""+h.getPosition());
		showTabTip(h.getPosition());
		EventBus.getDefault().removeStickyEvent(h);
	}

	public void onEventMainThread(HomeFragmentDismissTipMessage h) {
		dismissTabTip(h.getPosition());
	}

	/**
	 * Only two classes clear badges here: RecommendWithAdapterFragment clears badge 0 and
	 * UpdatesFragment clears badge 2. checkTips runs for every message; for example, with badge 1
	 * still visible nothing is posted.
	 */
	public void onEventMainThread(OnPullToRefreshSuccessMessage h) {
		if (h.getOnSuccessClass().equals(RecommendWithAdapterFragment.class)){
			Log.e("onpulltorefreshSuccess","recommendFragment");
			dismissTabTip(0);
		}

		if (h.getOnSuccessClass().equals(UpdatesFragment.class)){
			Log.e("onpulltorefreshSuccess","UpdatesFragment");
			dismissTabTip(2);
		}
		checkTips();
	}

	public boolean isTipShow(int i) {
		return badgeViews.get(i).getVisibility() == View.VISIBLE;
	}

	/**
	 * Posts MainActivityDismissTipMessage(0) only when all three badges are hidden, and it can
	 * post again on each later refresh-success message.
	 */
	private void checkTips() {
		if (!isTipShow(0) && !isTipShow(1)
				&& !isTipShow(2)) {
			EventBus.getDefault().post(new MainActivityDismissTipMessage(0));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Moving onto a page whose badge is showing triggers a reload; pages without a badge keep
		// their current list.
		if(isTipShow(position)) {
			PullListFragment fr =  (PullListFragment) homeViewPagerAdapter.getItem(position);
			fr.reflushListView();
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}
