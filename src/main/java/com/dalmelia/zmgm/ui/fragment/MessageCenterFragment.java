/*
 * Hosts the message screen: a ViewPager whose single page is a NoticeFragment, an underline
 * indicator tied to that pager, and an action bar titled 消息. The fragments list is both the
 * adapter's source and the handle that refresh and onResume use to reach the notice page, so index
 * 0 must hold a NoticeFragment once initView has run. Other code calls setNeedRefersh(true), and
 * the next onResume refreshes that page once and clears the flag.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterFragment extends ActionBarFragment implements
		View.OnClickListener {

	private ViewPager messageViewPager;
	private View homeViewPagerIndicator;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private MessageViewPageAdapter messageViewPagerAdapter;
	private boolean needRefersh;
	private TextView messageTabMsgBtn;
	private TextView messageTabLetterBtn;

	@Override
	public void initView(LayoutInflater inflater) {
		setContentView(inflater,
				ResourcesUtils.layout("fragment_message_center"));

		// This is the only page. onResume and refresh cast index 0 back to NoticeFragment.
		fragments.add(new NoticeFragment());

		messageViewPager = (ViewPager) findViewById(ResourcesUtils
				.id("messageCenterViewPager"));
		// The tab row is hidden, but its buttons still get click listeners below.
		findViewById(ResourcesUtils.id("messageTabContainer"))
				.setVisibility(View.GONE);
		
		// Fragment here is the support class, so getFragmentManager returns the support manager
		// that FragmentPagerAdapter takes.
		messageViewPagerAdapter = new MessageViewPageAdapter(
				getFragmentManager());
		messageViewPager.setAdapter(messageViewPagerAdapter);
		

		messageTabMsgBtn = (TextView) findViewById(ResourcesUtils
				.id("messageTabMsgBtn"));
		messageTabLetterBtn = (TextView) findViewById(ResourcesUtils
				.id("messageTabLetterBtn"));
		messageTabMsgBtn.setOnClickListener(this);
		messageTabLetterBtn.setOnClickListener(this);

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(ResourcesUtils
				.id("viewPagerIndicator"));
		indicator.setViewPager(messageViewPager);
		// The underline stays drawn instead of fading out after a page change.
		indicator.setFades(false);
		indicator.setSelectedColor(getResources().getColor(
				ResourcesUtils.color("bg_common")));

		super.initView(inflater);
	}

	@Override
	public void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
		actionBar.setTitle("消息");
		super.initActionBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared as soon as it is used, so one setNeedRefersh(true) causes at most
		// one refresh.
		if (needRefersh) {
			((NoticeFragment) fragments.get(0)).refresh();
			needRefersh = false;
		}
	}

	@Override
	public void onClick(View v) {
		// An if chain is used because ResourcesUtils.id returns its values at run time, and switch
		// cases need constants.
		if (v.getId() == ResourcesUtils.id("messageTabMsgBtn")) {
			messageViewPager.setCurrentItem(0);
		} else if (v.getId() == ResourcesUtils.id("messageTabLetterBtn")) {
			messageViewPager.setCurrentItem(1);
		}
	}

	/**
	 * FragmentPagerAdapter keeps created fragments in the manager, and getItem hands out the same
	 * instances held in the fragments list. A page the manager restored (the activity was made
	 * again) takes the place of the new one in that list, so refresh reaches the page shown.
	 */
	class MessageViewPageAdapter extends FragmentPagerAdapter {

		public MessageViewPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public Fragment getItem(int arg0) {
			// The base adapter calls this only when the manager has no fragment for the position
			// yet. It returns the instance already in the list rather than making a new one.
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			// The page count follows the list, which initView fills with one page.
			return fragments.size();
		}
	}

	public boolean isNeedRefersh() {
		return needRefersh;
	}

	/**
	 * Other code sets this to ask for a refresh on this fragment's next onResume.
	 */
	public void setNeedRefersh(boolean needRefersh) {
		this.needRefersh = needRefersh;
	}

	/**
	 * 手动刷新消息列表
	 */
	public void refresh() {
		((NoticeFragment) fragments.get(0)).refresh();
	}
}
