/*
 * Shows a full-screen, swipeable set of images starting at the page given by the "index" extra,
 * and closes on a tap. initPics gathers the image paths from the "path" extra or, when that is
 * absent, from ShowPicService. The adapter pairs each path with the entry at the same position in
 * the "smallUrls" extra, which is shown while the large image from ImageUrlsUtil loads. The "mode"
 * extra picks how the page position is shown: a CirclePageIndicator, or an "n/total" text that
 * onPageSelected keeps current.
 */
package com.dalmelia.zmgm.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.dalmelia.viewlib.photoview.HackyViewPager;
import com.dalmelia.zmgm.model.service.ShowPicService;
import com.dalmelia.zmgm.ui.widget.LoadingImageGroup;
import com.dalmelia.zmgm.utils.ImageUrlsUtil;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;

public class ShowPicActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private HackyViewPager showPic;
    /**
     * Filled once in initPics; the adapter's view list and getCount both take its size, so it must
     * not change after the adapter is set.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    private ImageUtils imageUtils;
    private int sidelength = 0;
    private TextView numberIndicator;
    public static final int MODE_CIRCLEINDICATOR = 0;
    public static final int MODE_NUMBERINDICATOR = 1;
    /**
     * Read from the "mode" extra; any value other than MODE_NUMBERINDICATOR gives the circle
     * indicator.
     */
    private int m_Mode = MODE_CIRCLEINDICATOR;

    /**
     * Looked up by the same position as paths, so it needs at least as many entries as paths.
     */
    private ArrayList<String> smallUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourcesUtils.layout("activity_showpic"));
        initPics();
    }

    private void initPics() {
        smallUrls = (ArrayList<String>) getIntent().getSerializableExtra("smallUrls");
        showPic = (HackyViewPager) findViewById(ResourcesUtils.id("vp_showPic"));
        if (getIntent().getStringArrayListExtra("path") == null) {
            paths.addAll(ShowPicService.getInstance().getPicPaths());
        } else {
            paths.addAll(getIntent().getStringArrayListExtra("path"));
        }
        sidelength = getIntent().getIntExtra("sidelength", 0);
        int index = getIntent().getIntExtra("index", 0);
        m_Mode = getIntent().getIntExtra("mode", MODE_CIRCLEINDICATOR);
        imageUtils = ImageUtils.getInstance();
        showPic.setAdapter(new ShowPicViewPagerAdapter());
        showPic.setOnClickListener(this);
        showPic.setOnPageChangeListener(this);
        CirclePageIndicator viewPagerIndicator = (CirclePageIndicator) findViewById(ResourcesUtils.id("viewPagerIndicator"));
        numberIndicator = (TextView) findViewById(ResourcesUtils.id("numberIndicator"));
        // The first label is set here because setCurrentItem to the page already shown, such as
        // index 0, does not call onPageSelected. With index 2 and five paths it reads "3/5".
        if (m_Mode == MODE_NUMBERINDICATOR) {
            viewPagerIndicator.setVisibility(View.GONE);
            numberIndicator.setVisibility(View.VISIBLE);
            numberIndicator.setText((index + 1) + "/" + paths.size());
        } else {
            viewPagerIndicator.setViewPager(showPic);
            // The 00 alpha byte makes the circle outline fully transparent.
            viewPagerIndicator.setStrokeColor(Color.parseColor("#00ffffff"));
        }
        showPic.setCurrentItem(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    class ShowPicViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> viewList = new ArrayList<View>();
        private Boolean[] added = new Boolean[]{false, false, false};

        /**
         * One LoadingImageGroup per path is created up front and kept, so instantiateItem and
         * destroyItem add and remove the same view for a position instead of building new ones.
         */
        public ShowPicViewPagerAdapter() {
            for (int i = 0; i < paths.size(); i++) {
                LoadingImageGroup lig = new LoadingImageGroup(ShowPicActivity.this);
                lig.setOnClickListener(ShowPicActivity.this);
                viewList.add(lig);
            }
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the match.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            collection.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            LoadingImageGroup iv = (LoadingImageGroup) viewList.get(position);
            // The small URL is shown while the large one, derived from the path, loads.
            String bigUrl = ImageUrlsUtil.getUrlForBigPic(paths.get(position));
            String loadUrl = smallUrls.get(position);
            iv.setLoadImageUri(loadUrl);
            iv.setPicImageUri(bigUrl);
            // Both a tap on the group and a tap on its photo close the activity.
            iv.setOnPhotoClickListener(new LoadingImageGroup.OnPhotoClickListener() {
                @Override
                public void onClick() {
                    ShowPicActivity.this.finish();
                }
            });
            return viewList.get(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (m_Mode == MODE_NUMBERINDICATOR) {
            // Positions are zero-based, so page 0 of 4 reads "1/4".
            numberIndicator.setText((position + 1) + "/" + paths.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
