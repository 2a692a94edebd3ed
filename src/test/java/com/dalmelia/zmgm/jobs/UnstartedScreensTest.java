package com.dalmelia.zmgm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.sina.weibo.sdk.WeiboStandIn;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalmelia.zmgm.AppTestCase;
import com.dalmelia.zmgm.ui.activity.BindAccountActivity;
import com.dalmelia.zmgm.ui.activity.CoterieFeedsActivity_Bak;
import com.dalmelia.zmgm.ui.activity.CoterieInfoActivity;
import com.dalmelia.zmgm.ui.activity.DetailPicActivity;
import com.dalmelia.zmgm.ui.activity.FoundPassWordStepOneActivtiy;
import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.ui.activity.PickerTestActivity;
import com.dalmelia.zmgm.ui.adapter.FragmentViewPagerAdapter;
import com.dalmelia.zmgm.ui.fragment.RecommendWithAdapterFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The screens the manifest declares but nothing in the app starts: each opens with the extras its
 * own code reads and shows what its code builds.
 */
public class UnstartedScreensTest extends AppTestCase {

	private Activity open(Intent intent, String shot) throws Exception {
		Activity a = host.start(intent, -1);
		host.run(800);
		host.shot("unstarted-" + shot);
		return a;
	}

	private void close(Activity a) throws Exception {
		a.finish();
		host.runUntil(() -> host.top() instanceof MainActivity, 3000);
	}

	@Test
	public void unstartedScreensOpenWithTheExtrasTheyRead() throws Exception {
		toMain();
		Context app = RuntimeEnvironment.getApplication();

		ArrayList<String> pictures = new ArrayList<String>();
		for (int color : new int[] { Color.RED, Color.BLUE }) {
			File f = new File(app.getFilesDir(), "pic-" + color + ".png");
			Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(color);
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			pictures.add(f.getPath());
		}
		Activity a = host.start(new Intent(app, DetailPicActivity.class).putStringArrayListExtra(DetailPicActivity.PATHS, pictures)
				.putExtra(DetailPicActivity.INDEX, 1), -1);
		ViewPager pager = find(a.getWindow().getDecorView(), ViewPager.class);
		assertTrue(host.runUntil(() -> pager.getCurrentItem() == 1 && pager.getChildCount() == 2, 3000));
		assertTrue(host.runUntil(() -> find(pager, v -> v instanceof ImageView
				&& ((ImageView) v).getDrawable() != null) != null, 5000));
		host.shot("unstarted-detail-pic");
		close(a);

		a = open(new Intent(app, CoterieFeedsActivity_Bak.class).putExtra("channel_id", "101")
				.putExtra("channel_name", "晒美食"), "coterie-bak");
		assertNotNull(onScreen("晒美食"));
		assertNotNull(onScreen("最新"));
		assertTrue(host.runUntil(() -> onScreen("草莓蛋糕") != null, 5000));
		host.shot("unstarted-coterie-bak");
		close(a);

		a = open(new Intent(app, FoundPassWordStepOneActivtiy.class), "found-password-step-one");
		assertNotNull(onScreen("找回密码"));
		close(a);

		a = open(new Intent(app, BindAccountActivity.class), "bind-account");
		for (String row : new String[] { "绑定账号", "新浪微博", "QQ账号", "微信账号", "手机号" }) {
			assertNotNull(row, onScreen(row));
		}
		close(a);

		for (Class<? extends Activity> plain : Arrays.asList(CoterieInfoActivity.class, PickerTestActivity.class,
				com.dalmelia.zmgm.open.sina.WBShareActivity.class, com.share.umeng.MainActivity.class)) {
			a = open(new Intent(app, plain), plain.getSimpleName());
			assertFalse(plain.getName(), a.isFinishing());
			close(a);
		}

		for (Class<? extends Activity> callback : Arrays.asList(com.dalmelia.gms.wxapi.WXEntryActivity.class,
				com.dalmelia.zmgm.wxapi.WXEntryActivity.class)) {
			a = host.start(new Intent(app, callback), -1);
			assertTrue(callback.getName(), a.isFinishing());
			assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));
		}
	}

	@Test
	public void weiboShareTestScreenSharesTextBeforeItsRegisterButtonIsTapped() throws Exception {
		toMain();
		open(new Intent(RuntimeEnvironment.getApplication(), com.dalmelia.zmgm.open.sina.WBShareActivity.class), "wb-share");
		int before = WeiboStandIn.statuses().size();
		onScreen("分享文字到微博").performClick();
		assertEquals(before + 1, WeiboStandIn.statuses().size());
		assertEquals("哈哈哈哈哈哈", WeiboStandIn.statuses().get(before).getString("text"));
	}

	@Test
	public void unstartedListsEmptyOnARefreshAndSetTheirHeightOnce() throws Exception {
		toMain();
		Context app = RuntimeEnvironment.getApplication();

		// the hot page of a coterie whose only post goes: a refresh empties it, a pull up just ends
		Activity a = open(new Intent(app, CoterieFeedsActivity_Bak.class).putExtra("channel_id", "102")
				.putExtra("channel_name", "树洞"), "coterie-bak-102");
		assertTrue(host.runUntil(() -> onScreen("一个人也挺好") != null, 5000));
		FragmentViewPagerAdapter pages = ReflectionHelpers.getField(a, "adapter");
		PullToRefreshListView hot = ReflectionHelpers.getField(pages.getItem(0), "pullListSwipeReflush");
		fromOtherPhone("13900000001", "user123", "DELETE", "/feeds/", "feed_id=202");
		host.drag(hot, 600);
		assertTrue(host.runUntil(() -> !hot.isRefreshing(), 5000));
		host.run(300);
		assertNull(findText(hot, "一个人也挺好"));
		host.drag(hot, -600);
		assertTrue(host.runUntil(() -> !hot.isRefreshing(), 3000));
		close(a);

		// the recommend list, which no screen holds, moves below the indicator once
		a = host.start(new Intent(app, CoterieInfoActivity.class), -1);
		RecommendWithAdapterFragment recommend = new RecommendWithAdapterFragment();
		((FragmentActivity) a).getSupportFragmentManager().beginTransaction().add(android.R.id.content, recommend).commit();
		assertTrue(host.runUntil(() -> onScreen("草莓蛋糕") != null, 5000));
		PullToRefreshListView list = ReflectionHelpers.getField(recommend, "pullListSwipeReflush");
		host.run(300);
		int height = list.getLayoutParams().height;
		host.run(500);
		assertEquals(height, list.getLayoutParams().height);
		close(a);
	}
}
