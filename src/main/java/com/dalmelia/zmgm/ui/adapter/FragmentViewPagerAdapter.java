package com.dalmelia.zmgm.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * ActionbarTab设置界面的切换的适配器
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private CharSequence[] titles;

    private Class<? extends Fragment>[] fragmentClazzs;

    private List<Fragment> fragments = new ArrayList<Fragment>();

    private final Bundle[] bundles;

    /**
     * @param fragments          SupportFragment类
     * @param titles             ActionBar Tab页标题集合
     * @param bundles 每个Fragment对应的参数
     */
    public FragmentViewPagerAdapter(FragmentManager fm,
                                    @SuppressWarnings("unchecked") Class<? extends Fragment>[] fragments,
                                    CharSequence[] titles, Bundle[] bundles) {
        super(fm);
        this.fragmentClazzs = fragments;
        this.titles = titles;
        this.bundles = bundles;
    }

    public FragmentViewPagerAdapter(FragmentManager fm,
                                    Class<? extends Fragment>[] fragments) {
        this(fm, fragments, null, null);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing or short title arrays fall back to a placeholder instead of throwing.
        return titles == null || position > titles.length - 1 ? "请设置PageTtile" : titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Pages may be asked for in any order: the cache is padded with nulls up to position, and
        // a null slot is filled on first use.
        if (position >= fragments.size() || fragments.get(position) == null) {
            Class<?> clazz = fragmentClazzs[position];
            try {
                // Each Fragment class needs a public no-argument constructor; if it fails, the
                // error is printed and null is returned.
                Constructor<? extends Fragment> cons = (Constructor<? extends Fragment>) clazz
                        .getConstructor();
                fragment = cons.newInstance();
                // A bundle is attached only when one exists for this index, so a shorter bundles
                // array is allowed.
                if (bundles != null && position < bundles.length) {
                    fragment.setArguments(bundles[position]);
                }
                keep(position, fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    /**
     * A page the manager restored (the activity was made again) takes the place of the new one in
     * the cache, so getItem hands out the page shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        keep(position, fragment);
        return fragment;
    }

    /** Puts fragment at position in the cache, padded with nulls up to it. */
    private void keep(int position, Fragment fragment) {
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // The page count always comes from the class array, not from the cache.
        return fragmentClazzs.length;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

}
