/*
 * Full-screen pager for the images whose paths arrive in the `path` extra, opening at the `index`
 * extra. The delete button removes the current path and rebuilds every page view. When no paths
 * are left, the screen returns its result and closes. Back via the button or the key returns the
 * remaining paths as the result. A touch that reaches the activity closes it without setting a
 * result.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.util.ArrayList;

public class PicturesDetileActivity extends ActionBarActivity {

	private ViewPager showPic;
	private ShowPicViewPagerAdapter pagerAdapter;
	protected ArrayList<View> viewList = new ArrayList<View>();		//存放view的集合
	private CirclePageIndicator viewPagerIndicator;
	private ImageButton actionBarRightBtn;
	private TextView tv;
	
	private ArrayList<String> paths = new ArrayList<String>();
	private ImageUtils imageUtils;
	
	@Override
	protected void init() {
		setContentView(ResourcesUtils.layout("activity_showpic"));
		// The pager is found here because both `initView` and `initActionBar` use it.
		showPic = (ViewPager) findViewById(ResourcesUtils.id("vp_showPic"));
		super.init();
	}
	
	@Override
	protected void initActionBar() {
		getSupportActionBar().setActionBarLayout(this, ResourcesUtils.layout("actionbar_4"));
		actionBarRightBtn = (ImageButton) findViewById(ResourcesUtils.id("actionBarRightBtn"));
		actionBarRightBtn.setImageResource(ResourcesUtils.drawable("icon_delete"));
		actionBarRightBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by position. For example, with three paths on page index 1, the second
				// path goes and two views are rebuilt.
				paths.remove(showPic.getCurrentItem());
				refershViewList();
				// `getItemPosition` returns `POSITION_NONE`, so this call makes the pager drop and
				// recreate every page.
				pagerAdapter.notifyDataSetChanged();
				showPic.invalidate();
			}
		});
		tv = (TextView) getSupportActionBar().findViewById(ResourcesUtils.id("actionBarTitleLabel"));
		getSupportActionBar().needBack();
		getSupportActionBar().setTitle("已选择图片");
		showPic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The position is shown 1-based; page index 0 of 3 reads "1/3".
				tv.setText((showPic.getCurrentItem() + 1) + "/" + paths.size());
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// Runs after initView has filled paths (BaseActivity.onCreate calls initView first), so
		// the pages are built before the pager first lays them out.
		refershViewList();
	}
	
	@Override
	protected void initView() {
		
		// The `path` extra is required; without it `addAll` gets null and throws.
		paths.addAll(getIntent().getStringArrayListExtra("path"));
		int index = getIntent().getIntExtra("index", 0);
		
		imageUtils = ImageUtils.getInstance();
		
		pagerAdapter = new ShowPicViewPagerAdapter();
		
		showPic.setAdapter(pagerAdapter);
		
		// The dot indicator is hidden, and the title counter shows the position instead.
		findViewById(ResourcesUtils.id("viewPagerIndicator")).setVisibility(View.INVISIBLE);
		
		showPic.setCurrentItem(index);
	}
	
	//根据路径重建view的集合，没有图片时返回结果并关闭
	private void refershViewList(){
		// Every deletion re-inflates all pages and reloads all images.
		viewList.clear();
		for (String p : paths) {
			View v = View.inflate(this, ResourcesUtils.layout("view_show_pic"), null);
			ImageView iv = (ImageView) v.findViewById(ResourcesUtils.id("iv_show_pic"));
			imageUtils.load(p).placeholder(ResourcesUtils.drawable("pic_loading"))
				.setSquareSize(iv.getLayoutParams().width).error(ResourcesUtils.drawable("pic_loading")).into(iv);
			viewList.add(v);
		}
		if(viewList.size() == 0) {
			// With nothing left, an empty path list is returned before finishing.
			setMResult();
			finish();
		} else {
			// Evaluated left to right, so `getCurrentItem() + 1` is added as numbers first; index
			// 1 of 3 gives "2/3".
			tv.setText(showPic.getCurrentItem() + 1 + "/" + paths.size());
		}
	}
	
	class ShowPicViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page objects are the views themselves.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			try {
				((ViewPager) container).removeView((View) object);
			} catch (Exception e) {
			}
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			// Relies on `viewList` staying index-aligned with `paths`.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
		//由于下标会发生改变，需设置返回状态为POSITION_NONE
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		};
	}
	
	@Override
	public void backClick(View v) {
		// The result is set before the base back handling finishes the activity.
		setMResult();
		super.backClick(v);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Any back key sets the result before the default handling runs.
			setMResult();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// `setMResult` is not called here, so the result is whatever was last set, or cancelled if
		// none was set.
		finish();
		return super.onTouchEvent(event);
	}
	
	protected void setMResult() {
		Intent data = new Intent();
		// The caller receives the remaining paths under the same `path` key that was used for
		// input.
		data.putStringArrayListExtra("path", paths);
		setResult(RESULT_OK, data);
	}
	
}
