package com.dalmelia.zmgm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalmelia.zmgm.AppHost;
import com.dalmelia.zmgm.AppTestCase;
import com.dalmelia.zmgm.ui.activity.AllCoterieFansActivity;
import com.dalmelia.zmgm.ui.activity.AuthorizeActivity;
import com.dalmelia.zmgm.ui.activity.CoterieDetailActivity;
import com.dalmelia.zmgm.ui.activity.CoterieFeedsActivity;
import com.dalmelia.zmgm.ui.activity.UserInfoActivity;
import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.ui.activity.MyCoterieActivity;
import com.dalmelia.zmgm.ui.activity.WebViewActivity;
import com.dalmelia.zmgm.ui.widget.MyViewPager;

import org.junit.Test;
import org.robolectric.Shadows;

/** The coterie jobs: browse, read, follow, details and fans, my coteries, create/edit, delete and restore. */
public class CoterieJobsTest extends AppTestCase {

	/** From the launcher to the second tab, whose coterie list and banner come up. */
	private void openCoterieTab() throws Exception {
		host.launch();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		((ViewGroup) host.view("myTabs")).getChildAt(1).performClick();
		assertTrue(host.runUntil(() -> onScreen("好文推荐") != null, 8000));
	}

	@Test
	public void browseCoteries() throws Exception {
		openCoterieTab();
		host.run(500);
		host.shot("coterie-1-list");
		// the banner opens the page it links to
		ViewGroup pager = (ViewGroup) find(host.top().getWindow().getDecorView(), MyViewPager.class);
		pager.getChildAt(0).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof WebViewActivity, 3000));
		host.shot("coterie-2-banner");
		WebView web = (WebView) host.view("zmgm_webView");
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/protocol.html"));
		assertNotNull(onScreen("用户协议"));
		host.click("actionBarBackBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));
		// a row opens the coterie's posts
		host.clickRow("树洞");
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieFeedsActivity
				&& onScreen("有时候觉得一个人也挺好的") != null, 8000));
		host.shot("coterie-3-feeds");
	}

	@Test
	public void readCoteriePosts() throws Exception {
		openCoterieTab();
		host.clickRow("晒美食");
		assertTrue(host.runUntil(() -> onScreen("周末自己做的草莓蛋糕") != null, 8000));
		assertNotNull(onScreen("好吃的都晒出来"));
		// the header opens the coterie's details
		host.clickRow("好吃的都晒出来");
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieDetailActivity
				&& onScreen("管理员") != null, 8000));
		host.shot("coterie-4-detail");
		dump(host.top().getWindow().getDecorView(), "");
	}

	@Test
	public void coterieDetailsFansAndUnfollow() throws Exception {
		host.loginAs("13900000001", "user123");
		openCoterieTab();
		host.clickRow("晒美食");
		assertTrue(host.runUntil(() -> onScreen("好吃的都晒出来") != null, 8000));
		host.clickRow("好吃的都晒出来");
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieDetailActivity
				&& onScreen("管理员") != null, 8000));
		host.click("coterie_fans");
		assertTrue(host.runUntil(() -> host.top() instanceof AllCoterieFansActivity
				&& onScreen("小鹿") != null, 8000));
		host.shot("coterie-5-fans");
		host.clickRow("小鹿");
		assertTrue(host.runUntil(() -> host.top() instanceof UserInfoActivity, 8000));
		host.run(1500);
		host.shot("coterie-6-fan");
		host.top().finish();
		host.runUntil(() -> host.top() instanceof AllCoterieFansActivity, 3000);
		host.top().finish();
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieDetailActivity, 3000));
		host.click("btn_unlike");
		host.run(1500);
		host.shot("coterie-7-unfollowed");
		dump(host.top().getWindow().getDecorView(), "");
	}

	@Test
	public void followCoterie() throws Exception {
		openCoterieTab();
		host.clickRow("好文推荐");
		assertTrue(host.runUntil(() -> onScreen("管理员推荐的好文章链接") != null, 8000));
		host.click("actionBarRight1Btn");
		assertTrue(host.runUntil(() -> host.top() instanceof AuthorizeActivity, 3000));
		host.top().finish();
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieFeedsActivity, 3000));
		host.loginAs("13900000001", "user123");
		host.click("actionBarRight1Btn");
		assertTrue(host.runUntil(() -> "关注成功".equals(AppHost.lastToast()), 5000));
		host.shot("coterie-8-followed");
		assertEquals(View.GONE, host.view("actionBarRight1Btn").getVisibility());
		assertTrue(api("/follows/followingCoteries?userId=2").contains("好文推荐"));
	}

	@Test
	public void myCoteries() throws Exception {
		host.loginAs("13900000001", "user123");
		host.launch();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		((ViewGroup) host.view("myTabs")).getChildAt(3).performClick();
		host.run(500);
		host.click("userCenterJoinedCoterie");
		assertTrue(host.runUntil(() -> host.top() instanceof MyCoterieActivity && onScreen("树洞") != null, 8000));
		host.shot("coterie-9-mine");
		assertNotNull(onScreen("晒美食"));
		assertNull(onScreen("好文推荐"));
		host.clickRow("树洞");
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieFeedsActivity
				&& onScreen("有时候觉得一个人也挺好的") != null, 8000));
	}

	/** The backend replacement's answer to a GET, as text. */
	private static String api(String path) throws Exception {
		java.net.URL url = new java.net.URL(System.getProperty("gms.api", "http://127.0.0.1:8686") + path);
		try (java.io.InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	static android.view.View find(android.view.View v, Class<?> cls) {
		if (cls.isInstance(v)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			android.view.View f = find(((ViewGroup) v).getChildAt(i), cls);
			if (f != null) return f;
		}
		return null;
	}

	static void dump(android.view.View v, String ind) {
		if (!v.isShown()) return;
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
		String id = "";
		try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
		System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + " " + xy[0] + "," + xy[1] + " " + v.getWidth() + "x" + v.getHeight() + t);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
	}
}
