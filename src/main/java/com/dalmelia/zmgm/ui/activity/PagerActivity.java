/*
 * Base class for screens of swipeable fragment tabs. A subclass supplies the fragment classes,
 * titles and argument bundles. `initView` passes them to a `FragmentViewPagerAdapter` and binds
 * both the tab strip and the underline indicator to the same pager.
 */
package com.dalmelia.zmgm.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.dalmelia.zmgm.ui.adapter.FragmentViewPagerAdapter;
import com.dalmelia.zmgm.ui.widget.PagerTab;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.List;

public abstract class PagerActivity extends ActionBarActivity {

	protected ViewPager viewPager;
	private UnderlinePageIndicator indicator;
	private PagerTab myTabs;
	protected FragmentViewPagerAdapter adapter;
	
	/**
	 * These three arrays are handed together to the adapter in `initView`.
	 */
	abstract Class[] getFragments();
	
	abstract String[] getTitles();
	
	abstract Bundle[] getBundles();
	
	
	@Override
	protected void init() {
		// The layout is set before `super.init()`, so its views exist when `initView` looks them
		// up.
		setContentView(ResourcesUtils.layout("activity_viewpager"));
		super.init();
	}
	
	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(ResourcesUtils.id("viewPager"));
		indicator = (UnderlinePageIndicator) findViewById(ResourcesUtils.id("viewPagerIndicator"));
		myTabs =  (PagerTab) findViewById(ResourcesUtils.id("myTabs"));
		
		adapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(),
				getFragments(), getTitles(), getBundles());
		viewPager.setAdapter(adapter);
		myTabs.setTabTextSize(UIUtils.dip2px(14));
		myTabs.setTabTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		myTabs.setViewPager(viewPager);
		indicator.setViewPager(viewPager);
		// With fading off, the underline stays visible and takes the common background colour.
		indicator.setFades(false);
		indicator.setSelectedColor(getResources().getColor(ResourcesUtils.color("bg_common")));
		// The base `initView` runs only after the pager, tabs and indicator are wired up.
		super.initView();
	}
	
	public List<Fragment> getFragmentInstances() {
		// Returns null data until `initView` has created the adapter; calling it before then
		// fails.
		return adapter.getFragments();
	}
	
}
