/*
 * Runs the coterie flows under a 720dp-tall screen: the coterie list and its banner, a coterie's
 * posts and details, its fans, follow and unfollow, my coteries, create and edit, and delete and
 * restore. It uses the host and backend helpers from AppTestCase. Results are checked on screen
 * and on the server over HTTP through api(), and fromOtherPhone() sends a request with another
 * phone's login to change server data while the app runs. coterie() scans the server's /channels/
 * listing for one coterie by name. Lists load asynchronously, so most steps wait with runUntil
 * until a known text is shown.
 */
package com.dalmelia.zmgm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alibaba.fastjson.JSONObject;
import com.dalmelia.zmgm.AppHost;
import com.dalmelia.zmgm.AppTestCase;
import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.ui.activity.AllCoterieFansActivity;
import com.dalmelia.zmgm.ui.activity.AuthorizeActivity;
import com.dalmelia.zmgm.ui.activity.CoterieDetailActivity;
import com.dalmelia.zmgm.ui.activity.CoterieFeedsActivity;
import com.dalmelia.zmgm.ui.activity.CoterieManageActivity;
import com.dalmelia.zmgm.ui.activity.CreateCoterieActivity;
import com.dalmelia.zmgm.ui.activity.CutActivity;
import com.dalmelia.zmgm.ui.activity.SelectImageAcitivity;
import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.ui.activity.MyCoterieActivity;
import com.dalmelia.zmgm.ui.activity.UserInfoActivity;
import com.dalmelia.zmgm.ui.activity.WebViewActivity;
import com.dalmelia.zmgm.ui.fragment.SelectCoterieFragment;
import com.dalmelia.zmgm.ui.widget.MyViewPager;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;


/** The coterie jobs: browse, read, follow, details and fans, my coteries, create/edit, delete and restore. */
@Config(qualifiers = "h720dp")
public class CoterieJobsTest extends AppTestCase {

	/** From the launcher to the second tab, whose coterie list and banner come up. */
	private void openCoterieTab() throws Exception {
		// The "好文推荐" text appearing is taken as the sign that the coterie list has loaded.
		toMain();
		tab(1).performClick();
		assertTrue(host.runUntil(() -> onScreen("好文推荐") != null, 8000));
	}

	/** From the coterie tab, the coterie named name, then its header (its intro): its details. */
	private void openCoterieDetail(String name, String intro) throws Exception {
		// The first click opens the coterie's posts, whose header shows its intro; clicking that
		// header opens the details, which count as loaded once "管理员" is shown.
		host.clickRow(name);
		assertTrue(host.runUntil(() -> onScreen(intro) != null, 8000));
		host.clickRow(intro);
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieDetailActivity
				&& onScreen("管理员") != null, 8000));
	}

	@Test
	public void browseCoteries() throws Exception {
		openCoterieTab();
		host.run(500);
		host.shot("coterie-1-list");
		assertNotNull(onScreen("晒美食"));
		assertNotNull(onScreen("树洞"));
		// the list is kept for the next start
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("values", 0)
				.getString("channels", "").contains("好文推荐"));
		// the banner opens the page it links to
		ViewGroup pager = (ViewGroup) find(host.top().getWindow().getDecorView(), MyViewPager.class);
		pager.getChildAt(0).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof WebViewActivity, 3000));
		host.shot("coterie-2-banner");
		WebView web = (WebView) host.view("zmgm_webView");
		// The banner used in this test links to a page whose URL ends in /protocol.html.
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
	}

	@Test
	public void coteriePostsWithoutANetworkOfferARetry() throws Exception {
		openCoterieTab();
		// The backend is stopped before the row is clicked, so the posts request fails and the
		// error view is shown.
		AppHost.stopBackend();
		host.clickRow("晒美食");
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieFeedsActivity && onScreen("网络异常") != null, 8000));
		host.shot("coterie-net-error");
		AppHost.startBackend();
		// The backend is back up, so clicking the error view retries and loads the posts.
		onScreen("网络异常").performClick();
		assertTrue(host.runUntil(() -> onScreen("周末自己做的草莓蛋糕") != null, 8000));
	}

	@Test
	public void coterieRowsRedrawnInPlaceAfterAScrollShowTheirOwnCoteries() throws Exception {
		// Adds eight coteries through the server first; with the list's three others this makes 11
		// items, which the wait below expects.
		for (int i = 1; i <= 8; i++) {
			fromOtherPhone("13800000000", "admin123", "PUT", "/channels/channel", "name=圈子" + i + "&type=1");
		}
		openCoterieTab();
		// Keeps the last SelectCoterieFragment in the main screen's fragments.
		SelectCoterieFragment page = null;
		for (Fragment f : ((MainActivity) host.top()).getSupportFragmentManager().getFragments()) {
			if (f instanceof SelectCoterieFragment) {
				page = (SelectCoterieFragment) f;
			}
		}
		// This is the fragment's own list, not a copy, so renaming an item changes what
		// refershView then shows.
		List<Coterie> data = ReflectionHelpers.getField(page, "data");
		assertTrue(host.runUntil(() -> data.size() == 11, 5000));
		host.run(300);
		// The coterie list is found as the ListView that contains a "已产生了" text.
		ListView coteries = (ListView) find(host.top().getWindow().getDecorView(),
				v -> v instanceof ListView && findText(v, "已产生了") != null);
		// Scrolling to position 4 must move the first visible position past 0, so rows are reused
		// for other items.
		coteries.setSelection(4);
		host.run(300);
		int first = coteries.getFirstVisiblePosition();
		assertTrue(first > 0);
		// List positions include the header rows, so the data index is position minus the header
		// count: with first 4 and one header, item 3 is renamed.
		data.get(first - coteries.getHeaderViewsCount()).setName("改了名的圈子");
		ReflectionHelpers.callInstanceMethod(page, "refershView");
		// Each visible row must show its own item's name; header rows have no title view, and rows
		// past the data are skipped.
		for (int i = 0; i < coteries.getChildCount(); i++) {
			TextView title = (TextView) coteries.getChildAt(i).findViewById(ResourcesUtils.id("circlesItemTitleLabel"));
			int row = first + i - coteries.getHeaderViewsCount();
			if (title != null && row < data.size()) {
				assertEquals(data.get(row).getName(), title.getText().toString());
			}
		}
	}

	@Test
	public void aCoterieWhoseLastPostWentEmptiesOnARefresh() throws Exception {
		openCoterieTab();
		host.clickRow("树洞");
		assertTrue(host.runUntil(() -> onScreen("有时候觉得一个人也挺好的") != null, 8000));
		// Another login deletes feed 202, the coterie's only post, while its list is still on
		// screen.
		fromOtherPhone("13900000001", "user123", "DELETE", "/feeds/", "feed_id=202");
		PullToRefreshListView list = (PullToRefreshListView) host.view("listView");
		// Dragging down by 600 starts a refresh; afterwards the post is gone and the header with
		// the intro stays.
		host.drag(list, 600);
		assertTrue(host.runUntil(() -> !list.isRefreshing(), 5000));
		host.run(300);
		assertNull(onScreen("有时候觉得一个人也挺好的"));
		assertNotNull(onScreen("只说心里话"));
		// a pull up on the empty list ends at once
		host.drag(list, -600);
		assertTrue(host.runUntil(() -> !list.isRefreshing(), 3000));
	}

	@Test
	public void coterieDetailsFansAndUnfollow() throws Exception {
		host.loginAs("13900000001", "user123");
		openCoterieTab();
		openCoterieDetail("晒美食", "好吃的都晒出来");
		host.click("coterie_fans");
		assertTrue(host.runUntil(() -> host.top() instanceof AllCoterieFansActivity
				&& onScreen("小鹿") != null, 8000));
		host.shot("coterie-5-fans");
		host.clickRow("小鹿");
		assertTrue(host.runUntil(() -> host.top() instanceof UserInfoActivity && onScreen("今天也要开心") != null, 8000));
		host.shot("coterie-6-fan");
		host.top().onBackPressed();
		assertTrue(host.runUntil(() -> host.top() instanceof AllCoterieFansActivity, 3000));
		host.top().onBackPressed();
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieDetailActivity, 3000));
		// After unfollowing, the button hides and the fan count drops to "1"; the server no longer
		// lists the coterie for user 2.
		host.click("btn_unlike");
		assertTrue(host.runUntil(() -> host.view("btn_unlike").getVisibility() == View.GONE, 5000));
		host.shot("coterie-7-unfollowed");
		assertEquals("1", ((TextView) host.view("coterie_fans").findViewById(
				ResourcesUtils.id("tv_coterie_people_value"))).getText().toString());
		assertFalse(api("/follows/followingCoteries?userId=2").contains("晒美食"));
	}

	/** Pulled up, the fans of a coterie that had none ask for the first page and show a new fan. */
	@Test
	public void fansOfACoterieWithNonePulledUpShowANewFan() throws Exception {
		// Channel 102 starts with no fans, since user 2 unfollows it before the app starts.
		fromOtherPhone("13900000001", "user123", "POST", "/follows/cancelFollowCoterie", "channelId=102");
		openCoterieTab();
		openCoterieDetail("树洞", "只说心里话");
		host.click("coterie_fans");
		assertTrue(host.runUntil(() -> host.top() instanceof AllCoterieFansActivity
				&& host.view("listView") != null && host.view("listView").isShown(), 8000));
		// The follow is made after the empty fan list is shown, so only a pull up can fetch it.
		fromOtherPhone("13900000001", "user123", "PUT", "/follows/followCoterie", "channelId=102");
		host.drag(host.view("listView"), -600);
		assertTrue(host.runUntil(() -> onScreen("小鹿") != null, 5000));
	}

	/** A coterie screen opened without its coterie closes, back to the main screen. */
	@Test
	public void aCoterieScreenWithoutItsCoterieCloses() throws Exception {
		toMain();
		// The intent carries no coterie, so the screen must close and leave the main screen on
		// top.
		host.start(new Intent(host.top(), CoterieFeedsActivity.class), -1);
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));
	}

	@Test
	public void followCoterie() throws Exception {
		openCoterieTab();
		host.clickRow("好文推荐");
		assertTrue(host.runUntil(() -> onScreen("管理员推荐的好文章链接") != null, 8000));
		// As a guest, following opens the sign-in hub; back returns to the posts, and after login
		// the same button follows and hides.
		host.click("actionBarRight1Btn");
		assertTrue(host.runUntil(() -> host.top() instanceof AuthorizeActivity, 3000));
		host.top().onBackPressed();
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
		toMain();
		tab(3).performClick();
		host.run(500);
		host.click("userCenterJoinedCoterie");
		// User 2's coteries include "树洞" and "晒美食" but not "好文推荐".
		assertTrue(host.runUntil(() -> host.top() instanceof MyCoterieActivity && onScreen("树洞") != null, 8000));
		host.shot("coterie-9-mine");
		assertNotNull(onScreen("晒美食"));
		assertNull(onScreen("好文推荐"));
		host.clickRow("树洞");
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieFeedsActivity
				&& onScreen("有时候觉得一个人也挺好的") != null, 8000));
	}

	@Test
	public void createCoterieWithIcon() throws Exception {
		AppHost.addPicture("gallery.jpg", Color.RED);
		host.loginAs("13800000000", "admin123");
		toMain();
		tab(3).performClick();
		host.run(500);
		host.click("userCenterCreateCoterie");
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieManageActivity, 5000));
		host.run(500);
		host.shot("coterie-10-manage");
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof CreateCoterieActivity, 3000));
		// no name: the server refuses it
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> "圈子名称不能为空".equals(AppHost.lastToast()), 5000));
		host.type("coreateCoterieTitleEdit", "读书会");
		host.type("coreateCoterieContentEdit", "每周一本书");
		// radio_text sets the type that is checked below as 1.
		host.click("radio_text");
		host.click("addImageBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof SelectImageAcitivity, 3000));
		host.run(300);
		host.shot("coterie-11-pick");
		// host.click by id clicks the first checkbox_select_pic it finds, selecting that gallery
		// picture.
		host.click("checkbox_select_pic");
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof CutActivity, 3000));
		host.run(300);
		host.shot("coterie-12-cut");
		host.click("btn_cut");
		assertTrue(host.runUntil(() -> host.top() instanceof CreateCoterieActivity, 3000));
		host.run(500);
		host.shot("coterie-13-create");
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> "创建成功".equals(AppHost.lastToast()), 8000));
		JSONObject made = coterie("读书会");
		assertEquals("每周一本书", made.getString("description"));
		assertEquals(1, made.getIntValue("type"));
		// the icon went up through the upload port and the server serves it
		assertTrue(new java.net.URL(made.getString("icon")).openStream().readAllBytes().length > 0);
	}

	@Test
	public void editCoterieFromItsDetails() throws Exception {
		host.loginAs("13800000000", "admin123");
		openCoterieTab();
		openCoterieDetail("树洞", "只说心里话");
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof CreateCoterieActivity, 3000));
		host.run(300);
		host.shot("coterie-14-edit");
		// The edit form opens filled with the coterie's current name.
		assertEquals("树洞", ((TextView) host.view("coreateCoterieTitleEdit")).getText().toString());
		host.type("coreateCoterieContentEdit", "悄悄话都说在这里");
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> "修改成功".equals(AppHost.lastToast()), 5000));
		JSONObject changed = coterie("树洞");
		assertEquals("悄悄话都说在这里", changed.getString("description"));
		assertEquals(1, changed.getIntValue("type"));
		// Only the description changes: the type stays 1 and the icon keeps its seeded file.
		assertTrue(changed.getString("icon").endsWith("/files/seed-coterie-102"));
	}

	@Test
	public void deleteCoterieAndRestoreIt() throws Exception {
		host.loginAs("13800000000", "admin123");
		openCoterieTab();
		// the banner row above the coteries is no coterie to delete
		ListView coteries = (ListView) find(host.top().getWindow().getDecorView(),
				v -> v instanceof ListView && findText(v, "树洞") != null);
		// headerViewsCount() - 1 is the last header row, the banner; a long click on it must open
		// no dialog.
		host.longClickItem(coteries, coteries.getHeaderViewsCount() - 1);
		assertNull(AppHost.dialog());
		host.longClickRow("树洞");
		// BUTTON_NEGATIVE is the button that confirms here: the delete toast follows it.
		host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.runUntil(() -> "删除成功".equals(AppHost.lastToast()), 5000));
		host.run(300);
		host.shot("coterie-15-deleted");
		assertNull(onScreen("树洞"));
		// After the delete, the server's /channels/ listing no longer holds the coterie.
		assertNull(coterie("树洞"));
		// restore it from the deleted list
		tab(3).performClick();
		host.run(500);
		host.click("userCenterCreateCoterie");
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieManageActivity && onScreen("树洞") != null, 5000));
		host.shot("coterie-16-manage");
		// In the manage screen's deleted list, the same long click and negative button restore the
		// coterie, which then leaves that list.
		host.longClickRow("树洞");
		host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.runUntil(() -> "恢复成功".equals(AppHost.lastToast()), 5000));
		assertNull(onScreen("树洞"));
		assertNotNull(coterie("树洞"));
	}

	/** The coterie named name as the server lists it, or null. */
	private JSONObject coterie(String name) throws Exception {
		// Scans the "data" array of the /channels/ reply in order and returns the first entry
		// whose name matches; null when none does.
		for (Object o : JSON.parseObject(api("/channels/")).getJSONArray("data")) {
			if (name.equals(((JSONObject) o).getString("name"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
