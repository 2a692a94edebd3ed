/*
 * A photo-album screen. It resets `GalleryService`'s shared state, then places a new
 * `PicListOrGridFragment` in the `content` container and sets a back-enabled action bar.
 */
package com.dalmelia.zmgm.ui.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dalmelia.zmgm.model.service.GalleryService;
import com.dalmelia.zmgm.ui.fragment.PicListOrGridFragment;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class PhotosActivity extends ActionBarActivity {
	
	@Override
	protected void init() {
		super.init();
		// Unlike `PagerActivity`, the layout is set after `super.init()`; `initView` still needs
		// it for the `content` container.
		setContentView(ResourcesUtils.layout("activity_photos"));
	}
	
	@Override
	protected void initView() {
		super.initView();
		// The gallery state is reset before the fragment is created, so the fragment starts from a
		// fresh gallery.
		GalleryService.getInstance().reset();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		PicListOrGridFragment fragment = new PicListOrGridFragment();
		transaction.add(ResourcesUtils.id("content"), fragment);
		transaction.commit();
	}
	
	@Override
	protected void initActionBar() {
		ActionBarHelper.ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
		actionBar.needBack();
		actionBar.setTitle("我的相册");
		super.initActionBar();
	}
	
}
