/*
 * Hosts a two-page pager of a grid fragment and a list fragment, with a two-icon tab strip kept in
 * step with it. initView builds the pager adapter and takes both page fragments from it. It hands
 * each one this fragment's arguments and registers this fragment as their load-state listener. Tab
 * taps move the pager, and page selection moves the tab. Each load-state change copies the
 * children's current grid and list views into fields, which giveUpTouchEvent reads to report
 * whether the shown page is scrolled to its top.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalmelia.zmgm.ui.adapter.FragmentViewPagerAdapter;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.ui.widget.StickyLayout;
import com.dalmelia.zmgm.ui.widget.TabHost;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class PicListOrGridFragment extends BaseFragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, StickyLayout.OnGiveUpTouchEventListener, LoadingPage.onStateListener{

	private TabHost mTab;
	private ViewPager viewPager;
	/**
	 * Order matters: index 0 is the grid and index 1 the list, matching tabIcons and the page
	 * checks in giveUpTouchEvent.
	 */
	private Class[] fragments = {PicGridFragment.class, PicListFragment.class};

	private PicGridFragment picGridFragment;
	private PicListFragment picListFragment;

	private int[] tabIcons = {ResourcesUtils.drawable("icon_tab_user_pic_grid"), ResourcesUtils.drawable("icon_tab_user_pic_list")};
	
	/**
	 * Both view fields stay null until the first onStateChange, and while a field is null
	 * giveUpTouchEvent returns false for that page.
	 */
	private GridView pullGridView;
	private ListView pullListView;

	@Override
	public void initView(LayoutInflater inflater) {
		setContentView(inflater, ResourcesUtils.layout("fragment_pic_list_or_grid"));
		viewPager = (ViewPager)findViewById(ResourcesUtils.id("viewPager"));
		mTab = (TabHost)findViewById(ResourcesUtils.id("myTabs"));

		FragmentViewPagerAdapter fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getActivity().getSupportFragmentManager(), fragments);

		// The casts depend on the order of the fragments array, and the arguments and listener are
		// set before the adapter is attached to the pager.
		picGridFragment = (PicGridFragment)fragmentViewPagerAdapter.getItem(0);
		picListFragment = (PicListFragment)fragmentViewPagerAdapter.getItem(1);
		
		picGridFragment.setArguments(getArguments());
		picListFragment.setArguments(getArguments());
		
		picGridFragment.setStateListener(this);
		picListFragment.setStateListener(this);
		
		viewPager.setAdapter(fragmentViewPagerAdapter);
		viewPager.setOnPageChangeListener(this);

		mTab.setOnTabChangeListener(this);
		mTab.addTab(0, getTab(0));
		mTab.addTab(1, getTab(1));
	}

	/**
	 * position indexes tabIcons, so only 0 and 1 are valid.
	 */
	private View getTab(int position){
		View view = View.inflate(getActivity(), ResourcesUtils.layout("view_pic_tab"), null);
		ImageView picTab = (ImageView) view.findViewById(ResourcesUtils.id("picTab"));
		picTab.setBackgroundResource(tabIcons[position]);
		return view;
	}

	@Override
	public boolean onTabChange(int position) {
		viewPager.setCurrentItem(position);
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	

	@Override
	public void onPageSelected(int position) {
		mTab.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		// Example: first visible position 0 with the top child's top at -12 means partly scrolled
		// and returns false, while a top of 0 returns true. On the grid page a grid with no child
		// also returns true, but on the list page a missing child returns false.
		if (viewPager.getCurrentItem() == 0 && pullGridView != null) {
			// 判断gridview又无数据,可见的第一个条目是否是第0个
		
			if (pullGridView.getFirstVisiblePosition() == 0) {
				// 获取父View中第0个item的距离父类的顶部距离
				View childAt = pullGridView.getChildAt(0);
				return childAt == null || childAt.getTop() >= 0;
			}
		} else if (viewPager.getCurrentItem() == 1 && pullListView != null) {
			if (pullListView.getFirstVisiblePosition() == 0) {
				View childAt = pullListView.getChildAt(0);
				return childAt!=null && childAt.getTop() >= 0;
			}
		}
		return false;
	}

	@Override
	public void onStateChange(LoadingPage.LoadResult state) {
		// Re-read on every state change, so the fields follow whatever views the children hold at
		// that moment, null included.
		pullGridView = picGridFragment.pullGridView;
		pullListView = picListFragment.pullListView;
	}


}
