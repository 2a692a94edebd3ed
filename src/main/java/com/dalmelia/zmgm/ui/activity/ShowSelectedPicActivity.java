/*
 * Shows device pictures full-screen in a pager of three reused views and lets the user tick or
 * untick each one, then returns the chosen gallery positions to the caller. init reads the intent
 * extras and builds the picture list: the whole gallery normally, or only the passed positions
 * when previewing. initView then wires up the counter, the checkbox and the pager. Page changes
 * sync the checkbox to the stored state. Checkbox changes update selectPicPositions, or
 * tempSelectList in preview, and finishSelect packs the result. A tap on a photo slides the header
 * and bottom bars out or back in.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dalmelia.viewlib.photoview.PhotoView;
import com.dalmelia.viewlib.photoview.PhotoViewAttacher;
import com.dalmelia.zmgm.model.domain.LocalPicInfo;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShowSelectedPicActivity extends BaseActivity implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

    ViewPager vp_showPic;
    TextView tv_pic_position;
    CheckBox cb_pic_isSelected;

    /**
     * set1 hides the bars and set2 shows them; each set's end listener flips nextAnimIsHeader, so
     * the next tap plays the other set.
     */
    AnimatorSet set1 = new AnimatorSet();
    AnimatorSet set2 = new AnimatorSet();
    boolean nextAnimIsHeader = true;

    private SelectPicAdapter adapter;

    private View headerView, bottomView;
    private int screenHeight;

    int position;//当前viewPager的位置
    boolean preView; //是否为预览状态
    ArrayList<Integer> selectPicPositions;//被选中图片的位置记录
    /**
     * Marks which of the adapter's three reused views are already attached to the pager, indexed
     * by page number modulo 3.
     */
    private Boolean[] addedList = {false, false, false};//viewPager定义为有三个分页

    private int select_num;//已选中的图片个数
    private int max_select_num = 9;//最大选择数目


    private List<LocalPicInfo> localPicInfos = new ArrayList<>();
    /**
     * In preview there is one flag per entry of selectPicPositions, in the same order, so pager
     * index i stands for selectPicPositions.get(i); finishSelect uses these flags to drop unticked
     * entries.
     */
    private ArrayList<Boolean> tempSelectList = new ArrayList<>();//在预览状态用来记录selected的状态

    private ContentResolver cr;
    private ImageUtils imageUtils;

    @Override
    protected void init() {
        //接受传递过来的数据，是全部的列表还是被选中的列表
        selectPicPositions = getIntent().getIntegerArrayListExtra("localPicInfo");
        position = getIntent().getIntExtra("position", 0);
        select_num = getIntent().getIntExtra("select_num", 0);
        preView = getIntent().getBooleanExtra("preView", false);

        // localPicInfos is filled before the layout is set; the counter text and the adapter count
        // both read its size.
        if (preView) {
            getPicList(selectPicPositions);
        } else {
            getPicList();
        }
        setContentView(ResourcesUtils.layout("activity_showselectedpic"));
        imageUtils = ImageUtils.getInstance();

        Display mDisplay = getWindowManager().getDefaultDisplay();
        screenHeight = mDisplay.getHeight();

        set1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                nextAnimIsHeader = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                nextAnimIsHeader = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        super.init();
    }

    @Override
    protected void initView() {

        tv_pic_position = (TextView) findViewById(ResourcesUtils.id("tv_show_pic_position"));
        // The counter is one-based, e.g. page 0 of 12 pictures shows 1/12.
        tv_pic_position.setText(position + 1 + "/" + localPicInfos.size());
        cb_pic_isSelected = (CheckBox) findViewById(ResourcesUtils.id("cb_pic_is_selected"));
        // The listener is set before the setChecked calls below, so those calls go through
        // onCheckedChanged, whose guards return early because the state they set already matches
        // the stored lists.
        cb_pic_isSelected.setOnCheckedChangeListener(this);

        vp_showPic = (ViewPager) findViewById(ResourcesUtils.id("vp_showPic"));//展示viewPager界面
        adapter = new SelectPicAdapter();
        vp_showPic.setAdapter(adapter);
        // The pager is positioned before the checkbox is ticked, because onCheckedChanged reads
        // getCurrentItem.
        vp_showPic.setCurrentItem(position, false);//showItem操作，设置false是为了去除viewPager的滑动过度效果
        vp_showPic.setOnPageChangeListener(this);

        if (selectPicPositions.contains(position)) {
            cb_pic_isSelected.setChecked(true);
        }
        // In preview every shown picture starts ticked, matching the all-true tempSelectList.
        if (preView) {
            cb_pic_isSelected.setChecked(true);
        }

        headerView = findViewById(ResourcesUtils.id("rl_1"));
        bottomView = findViewById(ResourcesUtils.id("rl_2"));

        super.initView();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // setChecked fires onCheckedChanged only when the box flips, and the new state then equals
        // the stored state of the shown page, which the guards there treat as no change.
        tv_pic_position.setText(i + 1 + "/" + localPicInfos.size());
        if (preView) {
            if (tempSelectList.get(i)) {
                cb_pic_isSelected.setChecked(true);
            } else {
                cb_pic_isSelected.setChecked(false);
            }
        } else {
            if (selectPicPositions.contains(i)) {
                cb_pic_isSelected.setChecked(true);
            } else {
                cb_pic_isSelected.setChecked(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Cycles three PhotoViews across all pages: page i always uses view i % 3, so any three
     * consecutive pages get distinct views, e.g. pages 3, 4 and 5 use views 0, 1 and 2.
     */
    private class SelectPicAdapter extends PagerAdapter {
        ArrayList<ImageView> viewList = new ArrayList<>();

        public SelectPicAdapter() {
            for (int i = 0; i < 3; ++i) {
                PhotoView iv = new PhotoView(ShowSelectedPicActivity.this);
                iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setClickable(true);
                // Tapping the photo toggles the header and bottom bars.
                iv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        topbottomAnimtion();
                    }
                });
                viewList.add(iv);
            }
        }

        @Override
        public int getCount() {
            return localPicInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object o) {
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {

            // addedList keeps each view from being added to the container twice.
            if (i <= 2 && !addedList[i]) {//如果是前三页的view，要先被加载进viewGroup里
                viewGroup.addView(viewList.get(i));
                addedList[i] = true;
            }
            if (!addedList[i % 3]) {
                viewGroup.addView(viewList.get(i % 3));
                addedList[i % 3] = true;
            }

            // Loads page i's picture into the shared view, replacing what page i - 3 or i + 3
            // showed there; the loading drawable serves as both placeholder and error image.
            imageUtils.load(localPicInfos.get(i).getPath())
                       .placeholder(ResourcesUtils.drawable("pic_loading"))
                       .setSquareSize(viewList.get(i % 3).getLayoutParams().width)
                       .error(ResourcesUtils.drawable("pic_loading"))
                       .into(viewList.get(i % 3));


            // The view itself is the key object, matching the identity check in isViewFromObject.
            return viewList.get(i % 3);
        }
    }

    /**
     * Returns allFinished, preView and the selected positions as the activity result, then closes.
     */
    private void finishSelect(boolean isAllFinish) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        // Extras added after setResult still arrive, because the same Intent object is kept as the
        // result.
        intent.putExtra("allFinished", isAllFinish);
        intent.putExtra("preView", preView);
        if (preView) {
            // Walks backwards so removing index i doesn't shift entries not yet checked;
            // remove(int) removes by index. E.g. positions [5, 12, 30] with flags [true, false,
            // true] leave [5, 30].
            for (int i = selectPicPositions.size() - 1; i >= 0; --i) {
                if (!tempSelectList.get(i)) {
                    selectPicPositions.remove(i);
                }
            }
            intent.putIntegerArrayListExtra("localPicInfo", selectPicPositions);
        } else {
            intent.putIntegerArrayListExtra("localPicInfo", selectPicPositions);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishSelect(false);
    }

    public void backClick(View v) {
        finishSelect(false);
    }

    /**
     * allFinished is true only when select_num is above zero.
     */
    public void finishClick(View v) {
        if (select_num == 0) {
            finishSelect(false);
        } else {
            finishSelect(true);
        }
    }


    public void topbottomAnimtion() {
        // Taps while either set is running are ignored, so the bars are never hidden and shown at
        // the same time.
        if (!set1.isRunning() && !set2.isRunning()) {
            if (nextAnimIsHeader) {
                // Hide step: the header moves from its top to minus its height and fades out, and
                // the bottom bar drops 90 pixels and fades out, all over 200 ms.
                set1.playTogether(
                        ObjectAnimator.ofFloat(headerView, "translationY", headerView.getTop(), -headerView.getHeight()),
                        ObjectAnimator.ofFloat(headerView, "alpha", 1.0f, 0.0f),

                        ObjectAnimator.ofFloat(bottomView, "translationY", 0.0f,90),
                        ObjectAnimator.ofFloat(bottomView, "alpha", 1.0f, 0.0f));
                set1.setDuration(200).start();
            } else {
                // Show step: the reverse of the hide step, also over 200 ms.
                set2.playTogether(
                        ObjectAnimator.ofFloat(headerView, "translationY", -headerView.getHeight(), headerView.getTop()),
                        ObjectAnimator.ofFloat(headerView, "alpha", 0.0f, 1.0f),

                        ObjectAnimator.ofFloat(bottomView, "translationY", 90,0.0f),
                        ObjectAnimator.ofFloat(bottomView, "alpha", 0.0f, 1.0f));
                set2.setDuration(200).start();
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // In preview only the flag for the current pager index changes; select_num and the
        // nine-picture limit are not touched.
        if (preView) {
            if (tempSelectList.get(vp_showPic.getCurrentItem()) && isChecked || !tempSelectList.get(vp_showPic.getCurrentItem()) && !isChecked) {
                return;
            } else {
                tempSelectList.set(vp_showPic.getCurrentItem(), isChecked);
                // The pager index is not a gallery position; finishSelect drops the unticked ones
                // from selectPicPositions by tempSelectList.
                return;
            }
        }

        // Returns when the box already matches the list, as it does for the setChecked calls made
        // at start and while paging.
        if (selectPicPositions.contains(vp_showPic.getCurrentItem()) && isChecked || !selectPicPositions.contains(vp_showPic.getCurrentItem()) && !isChecked) {
            return;
        }
        if (isChecked) {
            if (select_num < max_select_num) {
                selectPicPositions.add(vp_showPic.getCurrentItem());
                ++select_num;
            } else {
                // Unticks the box again; that call re-enters this method and returns at the guard
                // above, because the position isn't in the list.
                compoundButton.setChecked(!isChecked);
                Toast.makeText(ShowSelectedPicActivity.this, "最多只能选择9张图片", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Finds the last entry equal to the current page and removes it by index; if none
            // matches, neither the list nor the count changes.
            int index = -1;
            for (int i = 0; i < selectPicPositions.size(); ++i) {
                if (selectPicPositions.get(i).equals(vp_showPic.getCurrentItem())) {
                    index = i;
                }
            }

            if(index!=-1){
                selectPicPositions.remove(index);
                --select_num;
                 }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads every row, as SelectImageAcitivity does, so the positions both screens share point at
     * the same pictures.
     */
    public void getPicList() {
        Log.d("test", "load");
        cr = this.getContentResolver();
        String[] projection = new String[]{
                "_id",
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED
        };
        // A null cursor leaves localPicInfos empty, so the pager has no pages.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // DATE_ADDED is in seconds, and appending 000 turns it into milliseconds, e.g.
                // 1500000000 becomes 1500000000000.
                localPicInfos.add(new LocalPicInfo("file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)),
                        Long.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) + "000")));
            }
            cursor.close();
        }
        // Reverses the order the query returned.
        Collections.reverse(localPicInfos);
    }

    /**
     * Builds the preview list: queries and orders the gallery as the method above does, then keeps
     * only the pictures at the passed positions, in the order given, each marked selected.
     */
    public void getPicList(ArrayList<Integer> list) {
        ArrayList<LocalPicInfo> tempList = new ArrayList<>();
        cr = this.getContentResolver();
        String[] projection = new String[]{
                "_id",
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED
        };
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()==true) {
                tempList.add(new LocalPicInfo("file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)),
                        Long.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) + "000")));
            }
            cursor.close();
        }
        Collections.reverse(tempList);
        for(int picIndex : list){
                // A position outside the gallery's range throws IndexOutOfBoundsException.
                tempList.get(picIndex).setSelected(true);
                localPicInfos.add(tempList.get(picIndex));
        }
        // One true flag per passed position keeps tempSelectList the same length and order as
        // selectPicPositions.
        for(int picIndex : list){
            tempSelectList.add(true);
        }
    }
}
