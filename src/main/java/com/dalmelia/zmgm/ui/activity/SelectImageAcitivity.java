/*
 * Lists every image the media store reports in a grid, with a camera cell in front, and returns
 * the picked file paths, a camera shot's path or a cropped result to the caller. init queries the
 * images into localPicList and builds the adapter before the grid is wired up. Selection state is
 * held in three places that must stay in step: each LocalPicInfo's selected flag,
 * selectPicPositions (indices into localPicList) and select_num, which also counts pictures the
 * caller says were already chosen. In head-icon mode ("type" 1 or 2) the single pick is sent to
 * CutActivity and its result is forwarded; otherwise picture taps open the preview screen, whose
 * returned positions replace the local selection.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.model.domain.LocalPicInfo;
import com.dalmelia.zmgm.utils.FileUtils;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class SelectImageAcitivity extends ActionBarActivity {
    /**
     * GridView
     */
    private GridView gridView;
    /**
     * 本地图片列表
     */
    private ArrayList<LocalPicInfo> localPicList = new ArrayList<LocalPicInfo>();

    /**
     * 每次点击选择图片的 张数
     */
    private int select_num = 0;
    /**
     * 已选中的图片 Position
     */
    private ArrayList<Integer> selectPicPositions = new ArrayList<Integer>();
    /**
     * 是否 点击了 头像选择的图片
     */
    private boolean isSelectHeadIcon = false;


    private String filePath;
    private LocalPicAdapter adapter;
    private ImageUtils imageUtils;
    private ContentResolver cr;
    private TextView tv_date;
    private RelativeLayout rl_date;
    /**
     * Count of pictures chosen before this screen opened, from the "selectNum" extra; it is added
     * into select_num so the limit covers them too.
     */
    private int selected;



    //显示所选图片
    private static final int SHOW_SELECT_PIC = 1;
    //图片剪切
    private static final int REQUEST_CUT_PIC = 2;

    //剪切类型
    private int mCutType;

    /**
     * 用于传入 选择最大图片数量
     */
    public static String MAX_SELECT_NUM = "max_select_num";
    public static int REQUEST_PATHS = 111;
    /**
     * 最多选择 张图片
     */
    private int max_select_num;

    private TextView tv_rightButton;

    @Override
    protected void init() {
        setContentView(ResourcesUtils.layout("activity_select_pic"));
        //查询本地图片文件夹中所有的图片
        getPicList();
        // Defaults to 9 when the caller passes no limit.
        max_select_num = getIntent().getIntExtra(MAX_SELECT_NUM, 9);
        gridView = (GridView) findViewById(ResourcesUtils.id("gridView_select_pic"));
        // adapter is only created at the end of getPicList, so that query must run before this
        // line or the grid gets a null adapter.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new SelectPicGriadViewOnItemClickListener());
        //获取传入的已选图片数量
        selected = getIntent().getIntExtra("selectNum", 0);
        // For example, selectNum 3 with the default limit of 9 leaves room for 6 more picks here.
        select_num += selected;
        // Types 1 and 2 both mean one picture for cropping; mCutType keeps which, and only type 2
        // adds CUT_TYPE 1 to the crop request.
        isSelectHeadIcon = getIntent().getIntExtra("type", 0) == 1 || getIntent().getIntExtra("type", 0) == 2;
        imageUtils = ImageUtils.getInstance();
        //裁剪类型
        mCutType = getIntent().getIntExtra("type",0);
        super.init();
    }

    @Override
    protected void initView() {
        tv_date = (TextView) findViewById(ResourcesUtils.id("tv_date"));
        rl_date = (RelativeLayout) findViewById(ResourcesUtils.id("rl_1"));
        super.initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Keeps the camera shot's path when the system recreates this screen while the camera app is
     * in front; the result then reaches the new instance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        filePath = savedInstanceState.getString("filePath");
    }

    /**
     * 查询本地图片文件夹中所有的图片
     */
    public void getPicList() {
        cr = this.getContentResolver();
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media.DATE_ADDED};
        // No selection or sort order is passed, so the provider's default order is used; the
        // reverse below flips it.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                localPicList.add(new LocalPicInfo("file://" + cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA)), Long.valueOf(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) + "000")));
            }
            cursor.close();
        }
        //反转
        Collections.reverse(localPicList);
        // Built only once the list is filled, so the first getCount already sees every image plus
        // the camera cell.
        adapter = new LocalPicAdapter();
    }

    private void onFinishSelect() {
        if (isSelectHeadIcon) {
            // Head-icon mode crops only the first position in selectPicPositions, i.e. the
            // earliest pick still selected.
            if (selectPicPositions.size() > 0) {
                onFinishSelect(localPicList.get(selectPicPositions.get(0)).getPath());
            } else {
                Toast.makeText(this, "需要选择一张图片", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Returns RESULT_OK even when nothing is selected, with an empty "path" list in
            // selection order.
            Intent data = new Intent();
            ArrayList<String> list = new ArrayList<>();
            for (Integer i : selectPicPositions) {
                list.add(localPicList.get(i).getPath());
            }
            data.putStringArrayListExtra("path", list);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void onFinishSelect(String path) {
        Intent i = new Intent(this, CutActivity.class);
        i.putExtra(Constants.URL, path);
        if (mCutType == 2)
            i.putExtra(Constants.CUT_TYPE, 1);
        startActivityForResult(i, REQUEST_CUT_PIC);
    }

    /**
     * 预览选区图片
     *
     * @param v
     */
    public void preView(View v) {
        if (selectPicPositions.size() == 0) {
            Toast.makeText(this, "你还一张图片都没有选呢", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, ShowSelectedPicActivity.class);
            intent.putExtra("preView", true);
            // The preview screen gets the positions, not the paths, so its returned list is read
            // back against the same localPicList indices.
            intent.putIntegerArrayListExtra("localPicInfo", selectPicPositions);
            intent.putExtra("position", 0);
            intent.putExtra("select_num", select_num);
            startActivityForResult(intent, SHOW_SELECT_PIC);
        }
    }

    @Override
    protected void initActionBar() {
        getSupportActionBar().setActionBarLayout(this, ResourcesUtils.layout("actionbar_2"));
        getSupportActionBar().setTitle("选择图片");

        tv_rightButton = (TextView) getSupportActionBar().findViewById(ResourcesUtils.id("actionBarRightBtn"));
        tv_rightButton.setText("完成");
        // Replaces the plain title set above with the count form, e.g. "选择图片(0/9)".
        actionBarButtonNotifyChange();

        tv_rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onFinishSelect();
            }
        });
        getSupportActionBar().needBack();
        super.initActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // filePath was set just before the camera started, or restored by onRestoreInstanceState
        // if this screen was recreated meanwhile.
        if (requestCode == Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
                && resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("path", filePath);
            result.putExtra("isCamera", true);
            if (isSelectHeadIcon) {
                onFinishSelect("file://" + filePath);
            } else {
                setResult(RESULT_OK, result);
                finish();
            }
            // Returning here keeps super.onActivityResult from seeing the camera result.
            return;
        } else if (requestCode == SHOW_SELECT_PIC && RESULT_OK == resultCode) {
            // allFinished means the user finished from the preview screen, so this screen closes
            // without a second tap on 完成.
            boolean allFinished = data.getBooleanExtra("allFinished", false);
            boolean preView = data.getBooleanExtra("preView", false);
            ArrayList<String> list = new ArrayList<>();
            if (preView) {
                // The preview screen's returned positions replace the local selection. The
                // selected flags and select_num (with the caller's count) are then rebuilt from that
                // list, so the returned list must stay in step with localPicList.
                selectPicPositions = data.getIntegerArrayListExtra("localPicInfo");
                // An empty returned list does not finish; it falls to the rebuild below, which
                // clears every flag and sets select_num back to selected.
                if (allFinished && selectPicPositions.size() != 0) {
                    Intent resultData = new Intent();
                    for (Integer i : selectPicPositions) {
                        list.add(localPicList.get(i).getPath());
                    }
                    resultData.putStringArrayListExtra("path", list);
                    setResult(RESULT_OK, resultData);
                    finish();
                } else {
                    for (LocalPicInfo obj : localPicList) {
                        obj.setSelected(false);
                    }
                    for (Integer i : selectPicPositions) {
                        localPicList.get(i).setSelected(true);
                    }
                    // For example, selected 2 and three returned positions gives 5, so the title
                    // reads 5 out of the limit.
                    select_num = selected + selectPicPositions.size();
                    adapter.notifyDataSetChanged();
                    actionBarButtonNotifyChange();
                }
                return;
            } else {
                // Same rebuild as the preview-mode branch, but the path list is built before the
                // finish check, and this branch falls through to super.
                selectPicPositions = data.getIntegerArrayListExtra("localPicInfo");
                for (LocalPicInfo obj : localPicList) {
                    obj.setSelected(false);
                }
                for (Integer i : selectPicPositions) {
                    localPicList.get(i).setSelected(true);
                }
                ArrayList<Integer> tempList = data.getIntegerArrayListExtra("localPicInfo");
                for (Integer i : tempList) {
                    list.add(localPicList.get(i).getPath());
                }
                if (allFinished) {
                    Intent resultData = new Intent();
                    resultData.putStringArrayListExtra("path", list);
                    setResult(RESULT_OK, resultData);
                    finish();
                } else {
                    // The count carried in through "selectNum" is kept, as in init.
                    select_num = selected + list.size();
                    adapter.notifyDataSetChanged();
                    actionBarButtonNotifyChange();
                }
            }
        } else if (requestCode == REQUEST_CUT_PIC && resultCode == RESULT_OK) {
            // The crop result intent is passed through to the caller as is.
            setResult(RESULT_OK, data);
            finish();
        }
        // Reached by cancelled or unmatched results and by the non-preview and crop branches; the
        // camera and preview-mode branches return before it.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 本地图片Adapter
     */
    private class LocalPicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell for the camera at grid position 0, so grid position p maps to
            // localPicList index p - 1.
            return localPicList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            // The camera cell is inflated fresh each time and never takes a recycled view.
            if (position == 0) {
                v = View.inflate(SelectImageAcitivity.this, ResourcesUtils.layout("view_use_camera"), null);
                ImageView iv = (ImageView) v.findViewById(ResourcesUtils.id("iv_1"));
                iv.setImageDrawable(getResources().getDrawable(ResourcesUtils.drawable("usecamera")));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setBackgroundColor(Color.parseColor("#6B6868"));
            } else {
                // A recycled view is reused only if it has the checkbox, which tells a picture
                // cell from the camera cell.
                if (convertView != null && convertView.findViewById(ResourcesUtils.id("checkbox_select_pic")) != null) {
                    v = convertView;
                } else {
                    v = View.inflate(SelectImageAcitivity.this, ResourcesUtils.layout("view_local_pic"), null);
                }
                v.findViewById(ResourcesUtils.id("checkbox_select_pic")).setVisibility(View.VISIBLE);
                final ImageView iv = (ImageView) v.findViewById(ResourcesUtils.id("iv_1"));
                final CheckBox cb = (CheckBox) v.findViewById(ResourcesUtils.id("checkbox_select_pic"));
                // frame_select_pic starts visible only for grid positions 1 and 2; onUnSelect also
                // hides it.
                if (position <= 2) {
                    v.findViewById(ResourcesUtils.id("frame_select_pic")).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(ResourcesUtils.id("frame_select_pic")).setVisibility(View.INVISIBLE);
                }
                final View finalV = v;
                // The listener is set before setChecked below, so those calls fire it; onSelect
                // returns true for a picture already selected, so restoring a checked box does not
                // count it twice.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            // A pick refused at the limit unchecks the box; that nested call
                            // reaches onUnSelect, which does nothing because the picture was never
                            // marked selected.
                            if (!onSelect(finalV, position)) {
                                compoundButton.setChecked(!isChecked);
                            }
                        } else {
                            onUnSelect(finalV, position);
                        }
                    }
                });
                // selectPicPositions holds list indices, hence position - 1.
                if (selectPicPositions.contains(position - 1)) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }

                String path = localPicList.get(position - 1).getPath();
                imageUtils.load(path).setShortSizeByNumerator(4).into(iv);
                iv.invalidate();
            }
            return v;
        }
    }

    /**
     * select 判断超过最大值 toast + 改变UI
     *
     * @param position
     * @return
     */
    private boolean onSelect(View v, int position) {
        // Returns true when the picture is or becomes selected and false only at the limit; e.g.
        // select_num 9 with max 9 shows the toast and returns false.
        boolean result = false;
        if (!localPicList.get(position - 1).isSelected()) {
            if (select_num < max_select_num) {
                localPicList.get(position - 1).setSelected(true);
                // Appended at the end, so the returned paths follow the order the pictures were
                // picked.
                selectPicPositions.add(position - 1);
                select_num++;
                actionBarButtonNotifyChange();
                result = true;
            } else {
                onMoreThanMax();
            }
        }else{
            result = true;
        }
        return result;
    }

    private void onUnSelect(View v, int position) {
        if (localPicList.get(position - 1).isSelected()) {
            v.findViewById(ResourcesUtils.id("frame_select_pic")).setVisibility(View.INVISIBLE);
            localPicList.get(position - 1).setSelected(false);
            // index stays an int so that remove(int) removes by position; passing the Integer
            // value would call remove(Object) instead.
            select_num--;
            int index = -1;
            for (int i = 0; i < selectPicPositions.size(); i++) {
                if (position - 1 == selectPicPositions.get(i)) {
                    index = i;
                }
            }
            if (index != -1) {
                selectPicPositions.remove(index);
            }
            actionBarButtonNotifyChange();
        }
    }

    private void onMoreThanMax() {
        Toast.makeText(this, "最多选择" + max_select_num + "张图片", Toast.LENGTH_SHORT).show();
    }

    private void actionBarButtonNotifyChange() {
        // For example 3 picked with a limit of 9 shows "选择图片(3/9)".
        getSupportActionBar().setTitle("选择图片(" + select_num + "/" + max_select_num + ")");
    }

    /**
     * Pauses image loading through the library's PauseOnScrollListener while scrolling, and shows
     * a date band for the picture at the top of the view.
     */
    class DatelistPauseOnScrollListener extends PauseOnScrollListener {

        public DatelistPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        public DatelistPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
            super(imageLoader, pauseOnScroll, pauseOnFling, customListener);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            try {
                // Grid position p maps to list index p - 1; with the camera cell at the top, index
                // 1 is used. Any exception, such as an out-of-range index on a short list, leaves
                // the label unchanged.
                Long date = localPicList.get(firstVisibleItem == 0 ? 1 : firstVisibleItem - 1).getDate();
                Long now_Date = Calendar.getInstance().getTimeInMillis();
                // Label bands by age: up to 1 day is "today", up to 7 days "this week", up to 30
                // days "this month" (long arithmetic: 30 days of milliseconds overflow an int).
                // Anything older shows yyyy-MM.
                if (now_Date - date <= 24 * 60 * 60 * 1000) {
                    tv_date.setText("今天");
                } else if (now_Date - date <= 24 * 7 * 60 * 60 * 1000) {
                    tv_date.setText("本周");
                } else if (now_Date - date <= 24L * 30 * 60 * 60 * 1000) {
                    tv_date.setText("本月");
                } else {
                    Date pic_date = new Date(date);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                    String str_date = sdf.format(pic_date);
                    tv_date.setText(str_date);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // The band shows while the list moves and hides again once scrolling is idle.
            if (rl_date.getVisibility() == View.INVISIBLE) {
                rl_date.setVisibility(View.VISIBLE);
            }
            if (scrollState == SCROLL_STATE_IDLE) {
                rl_date.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * GridViewOnItemClick
     */
    private class SelectPicGriadViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file is named by the current time in milliseconds, with no extension, inside
                // the image media directory.
                filePath = FileUtils.getDir(Constants.MEDIA_TYPE_IMAGE)
                        + System.currentTimeMillis();
                Uri fileUri = Uri.fromFile(new File(filePath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent,
                        Constants.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            } else if (!isSelectHeadIcon) {
                Intent intent = new Intent(SelectImageAcitivity.this, ShowSelectedPicActivity.class);
                intent.putIntegerArrayListExtra("localPicInfo", selectPicPositions);
                // Converted to a list index, since the preview screen works on localPicList
                // positions.
                intent.putExtra("position", position - 1);
                intent.putExtra("select_num", select_num);
                startActivityForResult(intent, SHOW_SELECT_PIC);
            }
        }
    }
}
