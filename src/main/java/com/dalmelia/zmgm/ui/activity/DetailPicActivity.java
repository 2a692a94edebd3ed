/*
 * Shows full-screen images from the "paths" list extra in a ViewPager, opening at the "index"
 * extra. The adapter is created only after the first layout pass, so the pager's width and height
 * are known and serve as the decode size. Each page first shows any cached "_middle" bitmap for
 * its path. A background task then decodes a version sampled to the pager size and replaces it.
 */
package com.dalmelia.zmgm.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dalmelia.zmgm.utils.BitmapUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.List;

/**
 * 图片详情列表
 *
 */
public class DetailPicActivity extends BaseActivity {
    public static final String PATHS = "paths";
    public static final String INDEX = "index";
    private ViewPager viewPager;
    private List<String> paths;
    private DetailPicAdapter adapter;
    private int imageViewWidth;
    private int imageViewHeight;
    private int index;

    @Override
    protected void init() {
        setContentView(ResourcesUtils.layout("activity_detail_pic_veiwpager"));

        // Paths may be null; getCount then reports no pages.
        paths = getIntent().getStringArrayListExtra(PATHS);
        index = getIntent().getIntExtra(INDEX, 0);
        viewPager = (ViewPager) findViewById(ResourcesUtils.id("viewPager"));
        // Measuring waits for layout, because the pager's size is 0 before it.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                imageViewWidth = viewPager.getWidth();
                imageViewHeight = viewPager.getHeight();
                adapter = new DetailPicAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(index);
                // Removing the listener stops later layouts from building a new adapter and
                // jumping back to index.
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    class DetailPicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths == null ? 0 : paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View rootView = View.inflate(DetailPicActivity.this, ResourcesUtils.layout("view_detail_pic"), null);
            final ImageView detailPicIV = (ImageView) rootView.findViewById(ResourcesUtils.id("detailPicIV"));
            new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the UI thread, so a cached preview appears at once
                    // while the full decode runs.
                    Bitmap bitmap = BitmapUtils.cache.get(paths.get(position) + "_middle");
                    if (bitmap != null) {
                        detailPicIV.setImageBitmap(bitmap);
                    }
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Decodes a version sampled to fit the pager size measured in onGlobalLayout.
                    return BitmapUtils.decodeSampledBitmapFromPath(paths.get(position), imageViewWidth, imageViewHeight);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // Replaces the preview; a task whose page has already been removed still sets
                    // the bitmap on the detached view.
                    detailPicIV.setImageBitmap(result);
                }
            }.execute();
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
