/*
 * Robolectric tests that drive the app through host, stage server data as another account with
 * fromOtherPhone, and then check the screen, toasts, notifications, logs and server answers. They
 * cover the messages tab and its badge, the letters screen, the settings rows, the super admin's
 * profile menu, recommending posts, push receivers, analytics calls and the debug screen's API
 * switch. The private helpers chain together: launchAs logs in and opens the main screen, and
 * openSettings, openSearch and searchXiaoLu each start from that screen. The tests wait with
 * host.runUntil polls, and an assertion fails if its condition is not met before the time limit.
 */
package com.dalmelia.zmgm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmelia.zmgm.AppTestCase;
import static com.dalmelia.zmgm.AppHost.lastToast;
import com.dalmelia.zmgm.module.pushmodule.UMPushReceiver;
import com.dalmelia.zmgm.receiver.MiPushReceiver;
import com.dalmelia.zmgm.ui.activity.AboutActivity;
import com.dalmelia.zmgm.ui.activity.AddFriendsActivity;
import com.dalmelia.zmgm.ui.activity.ConversationActivity;
import com.dalmelia.zmgm.ui.activity.DEBUGActivity;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.activity.LoginActivity;
import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.ui.activity.SearchActivity;
import com.dalmelia.zmgm.ui.activity.SettingActivity;
import com.dalmelia.zmgm.ui.activity.ShareActivity;
import com.dalmelia.zmgm.ui.activity.UserInfoActivity;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs of issue 12: notices, letters, settings, admin menus, push, analytics and the debug screen. */
public class MessagesSettingsAdminTest extends AppTestCase {

	/**
	 * The admin and user credentials serve both for logging in on the tested app and for
	 * fromOtherPhone calls, where the admin acts on the user's posts to create notices for the
	 * user.
	 */
	private static final String ADMIN = "13800000000", ADMIN_PW = "admin123";
	private static final String USER = "13900000001", USER_PW = "user123";

	/**
	 * True only when the tab's icon_new view is VISIBLE, so INVISIBLE and GONE both count as no
	 * badge; in these tests tab 2 is the messages tab.
	 */
	private boolean badge(int i) {
		return tab(i).findViewById(ResourcesUtils.id("icon_new")).getVisibility() == View.VISIBLE;
	}

	/** Job 39: a guest is asked to log in; once logged in, the likes and comments of others show. */
	@Test
	public void noticesOfOthersShowOnTheMessagesTab() throws Exception {
		// The comment, like and follow are made before the app starts, so the user's notices
		// already exist on the server when the tab first loads.
		fromOtherPhone(ADMIN, ADMIN_PW, "PUT", "/comments/", "feed_id=202&content=抱抱你");
		fromOtherPhone(ADMIN, ADMIN_PW, "PUT", "/feeds/Like/", "feed_id=202");
		fromOtherPhone(ADMIN, ADMIN_PW, "POST", "/follows/follow", "follow_id=2");
		toMain();
		tab(2).performClick();
		// A guest sees a 去登录 button, and its dialog's login view leads to LoginActivity.
		assertTrue(host.runUntil(() -> onScreen("去登录") != null, 5000));
		host.shot("j39-1-guest");
		onScreen("去登录").performClick();
		host.run(200);
		ShadowDialog.getLatestDialog().findViewById(ResourcesUtils.id("login")).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 3000));
		host.type("accountEdit", USER);
		host.type("passwordEdit", USER_PW);
		host.click("loginSubmitBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		// The badge must appear after login, before the tab's list is opened; the assertion
		// further down checks that showing the notices clears it.
		assertTrue(host.runUntil(() -> badge(2), 5000));
		onScreen("去登录").performClick();
		assertTrue(host.runUntil(() -> onScreen("赞了你") != null, 5000));
		host.shot("j39-2-notices");
		assertNotNull(onScreen("抱抱你"));
		assertTrue(host.runUntil(() -> !badge(2), 3000));
		// Tapping the like notice must open the liked post's detail, identified by its text.
		host.tapRow(onScreen("赞了你"));
		assertTrue(host.runUntil(() -> host.top() instanceof FeedDetailActivity
				&& onScreen("有时候觉得一个人也挺好的") != null, 5000));
	}

	/** Job 39: after the screen turns, the messages tab shows its notices and a badged tap takes in a new one. */
	@Test
	public void noticesTakeTheNewOneOnTheBadgedTabAfterTheScreenTurns() throws Exception {
		// Only a like exists when the tab first loads; the comment is added after the activity is
		// recreated, to show that the recreated tab still takes in new notices.
		fromOtherPhone(ADMIN, ADMIN_PW, "PUT", "/feeds/Like/", "feed_id=202");
		launchAs(USER, USER_PW);
		tab(2).performClick();
		assertTrue(host.runUntil(() -> onScreen("赞了你") != null, 5000));
		// After recreate the first tap on tab 2 shows only the older like; the new comment shows
		// only after the badge appears on tab 0 and tab 2 is tapped again.
		host.recreate();
		tab(0).performClick();
		host.run(300);
		fromOtherPhone(ADMIN, ADMIN_PW, "PUT", "/comments/", "feed_id=202&content=抱抱你");
		tab(2).performClick();
		assertTrue(host.runUntil(() -> onScreen("赞了你") != null, 5000));
		tab(0).performClick();
		assertTrue(host.runUntil(() -> badge(2), 5000));
		tab(2).performClick();
		assertTrue(host.runUntil(() -> onScreen("抱抱你") != null, 5000));
		host.shot("j39-3-turned");
	}

	/** Launched, logged in as phone, on the main screen. */
	private void launchAs(String phone, String password) throws Exception {
		// The login runs before toMain, so the main screen starts with a session already in place.
		host.loginAs(phone, password);
		toMain();
	}

	/** The Me tab's settings row: SettingActivity. */
	private void openSettings() throws Exception {
		// Index 3 is the Me tab; the wait covers the time before its settings row exists.
		tab(3).performClick();
		assertTrue(host.runUntil(() -> host.view("userCenterSetting") != null, 5000));
		host.click("userCenterSetting");
		assertTrue(host.runUntil(() -> host.top() instanceof SettingActivity, 3000));
	}

	/** Home → add friends → the search bar: SearchActivity. */
	private void openSearch() throws Exception {
		host.click("actionBarHomeFriendAdd");
		assertTrue(host.runUntil(() -> host.top() instanceof AddFriendsActivity, 3000));
		host.click("searchBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof SearchActivity, 3000));
	}

	/** The search screen, 小鹿 searched for and found. */
	private void searchXiaoLu() throws Exception {
		openSearch();
		host.type("searchEdit", "小鹿");
		host.click("searchBtn");
		assertTrue(host.runUntil(() -> onScreen("今天也要开心") != null, 5000));
	}

	/**
	 * Returns the raw JSON text from api; callers match substrings such as "role":2 instead of
	 * parsing it.
	 */
	private String user(String id) throws Exception {
		return api("/users/?user_id=" + id);
	}

	/** Job 40: the letters screen shows its list, input and emoji panel; sending hides the panel. */
	@Test
	public void conversationScreenShowsItsListAndEmojiPanel() throws Exception {
		launchAs(USER, USER_PW);
		host.start(new Intent(host.top(), ConversationActivity.class), -1);
		assertTrue(host.runUntil(() -> host.view("emojIconEdit") != null && host.view("emojIconEdit").isShown(), 3000));
		host.type("emojIconEdit", "在吗");
		host.click("emojiShowBtn");
		assertEquals(View.VISIBLE, host.view("emojicons").getVisibility());
		host.run(300);
		host.shot("j40-conversation");
		// After the send the emoji panel must be GONE while the input still holds 在吗, as the next
		// asserts require.
		host.click("sendBtn");
		assertEquals(View.GONE, host.view("emojicons").getVisibility());
		assertEquals("在吗", ((TextView) host.view("emojIconEdit")).getText().toString());
	}

	/** Job 41: update check, cache size and clearing, About with the version, feedback, recommending the app. */
	@Test
	public void settingsRowsDoTheirWork() throws Exception {
		launchAs(USER, USER_PW);
		// A 2048-byte file in the app's cache dir makes the settings row read 当前有2, and 当前有0 once
		// the cache is cleared.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img-cache.jpg");
		Files.write(cached.toPath(), new byte[2048]);
		openSettings();
		assertNotNull(onScreen("当前有2"));
		host.shot("j41-1-settings");
		host.click("settingUpdatesBtn");
		assertEquals("没有更新", lastToast());
		host.click("settingClearBtn");
		assertEquals("清除缓存成功", lastToast());
		assertTrue(!cached.exists());
		assertNotNull(onScreen("当前有0"));
		// The feedback row must leave SettingActivity on top.
		host.click("settingFeedBtn");
		assertTrue(host.top() instanceof SettingActivity);
		host.click("settingAboutBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof AboutActivity, 3000));
		assertNotNull(onScreen("1.3.2"));
		host.shot("j41-2-about");
		// The About screen is closed with finish(), not back, and the poll waits for
		// SettingActivity to return.
		host.top().finish();
		assertTrue(host.runUntil(() -> host.top() instanceof SettingActivity, 3000));
		host.click("shareToFriend");
		assertTrue(host.runUntil(() -> host.top() instanceof ShareActivity, 3000));
		host.shot("j41-3-share");
	}

	/** Job 42: the super admin's menu on a profile sets and removes roles, bans and unbans. */
	@Test
	public void superAdminSetsRolesAndBansFromTheProfileMenu() throws Exception {
		launchAs(ADMIN, ADMIN_PW);
		searchXiaoLu();
		host.tapRow(onScreen("今天也要开心"));
		assertTrue(host.runUntil(() -> host.top() instanceof UserInfoActivity
				&& onScreen("今天也要开心") != null, 5000));
		// The label is read after each menu action: item 1 must show 超级管理员 and role 2 on the
		// server, item 2 clears it to role 0, item 4 shows [封号7天] and blocks the user's login, and
		// item 5 clears the ban so a comment returns ok.
		TextView label = (TextView) host.view("tv_isRole");
		host.click("userInfoMenuBtn");
		host.shot("j42-menu");
		host.popupItem(1);
		assertTrue(host.runUntil(() -> label.getText().toString().equals("超级管理员"), 3000));
		assertTrue(user("2").contains("\"role\":2"));
		host.popupItem(2);
		assertTrue(host.runUntil(() -> label.getText().toString().isEmpty(), 3000));
		assertTrue(user("2").contains("\"role\":0"));
		host.popupItem(4);
		assertTrue(host.runUntil(() -> label.getText().toString().equals("[封号7天]"), 3000));
		assertTrue(fromOtherPhone(null, null, "POST", "/users/login/", "phonenum=" + USER + "&password=" + USER_PW)
				.contains("封禁"));
		host.popupItem(5);
		assertTrue(host.runUntil(() -> label.getText().toString().isEmpty(), 3000));
		assertTrue(fromOtherPhone(USER, USER_PW, "PUT", "/comments/", "feed_id=201&content=hi").contains("\"ok\""));
	}

	/** Job 42: the menu tapped before the profile has come does nothing; after, it opens. */
	@Test
	public void superAdminsMenuTappedBeforeTheProfileHasComeOpensOnceItHas() throws Exception {
		launchAs(ADMIN, ADMIN_PW);
		searchXiaoLu();
		// While the test holds the store's monitor, the profile tap and the first menu click run
		// before the profile text has shown; only the later click, after 今天也要开心 appears, must open
		// the popup.
		synchronized (ReflectionHelpers.getField(server, "store")) { // the server is slow to answer
			host.item("listView", 0).findViewById(ResourcesUtils.id("rl_1")).performClick();
			assertTrue(host.runUntil(() -> host.top() instanceof UserInfoActivity, 3000));
			host.click("userInfoMenuBtn");
		}
		assertTrue(host.runUntil(() -> onScreen("今天也要开心") != null, 5000));
		host.click("userInfoMenuBtn");
		// The app shadow's latest popup window must be showing after the second click.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** Job 43: an admin recommends a post to the home list once; a second time is refused. */
	@Test
	public void adminRecommendsAPostToTheHomeList() throws Exception {
		launchAs(ADMIN, ADMIN_PW);
		// Tab 1 lists the coteries, and the 树洞 coterie holds the post being recommended.
		tab(1).performClick();
		assertTrue(host.runUntil(() -> onScreen("树洞") != null, 5000));
		host.tapRow(onScreen("树洞"));
		assertTrue(host.runUntil(() -> onScreen("有时候觉得一个人也挺好的") != null, 5000));
		host.tapRow(onScreen("有时候觉得一个人也挺好的"));
		assertTrue(host.runUntil(() -> host.top() instanceof FeedDetailActivity
				&& onScreen("有时候觉得一个人也挺好的") != null, 5000));
		// In the action bar menu item 0 recommends and item 1 cancels; a second recommend must be
		// refused, and /feeds/recommend is checked by substring before and after the cancel.
		host.click("actionBarRightBtn");
		host.popupItem(0);
		assertTrue(host.runUntil(() -> "推荐成功!".equals(lastToast()), 3000));
		assertNotNull(onScreen("已经被推荐到首页"));
		assertTrue(api("/feeds/recommend").contains("有时候觉得一个人也挺好的"));
		host.click("actionBarRightBtn");
		host.popupItem(0);
		assertTrue(host.runUntil(() -> "请勿重复推荐".equals(lastToast()), 3000));
		host.click("actionBarRightBtn");
		host.popupItem(1);
		assertTrue(host.runUntil(() -> "已取消推荐".equals(lastToast()), 3000));
		assertTrue(!api("/feeds/recommend").contains("有时候觉得一个人也挺好的"));
	}

	/**
	 * Job 44: a push registration reaches the server; a pushed notice becomes a notification that
	 * opens the messages tab, which then shows the notices that came after it had loaded.
	 */
	@Test
	public void pushRegistersItsTokenAndANoticeOpensTheMessagesTab() throws Exception {
		launchAs(USER, USER_PW);
		Context app = RuntimeEnvironment.getApplication();
		// A register command carrying the token mi-reg-7 goes to MiPushReceiver; the poll reads
		// the user's record and treats any failed request as false, so it retries until the 5000
		// ms limit.
		Intent register = new Intent().setClass(app, MiPushReceiver.class).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
				new MiPushCommandMessage("register", Arrays.asList("mi-reg-7"), 0));
		app.sendBroadcast(register);
		assertTrue(host.runUntil(() -> {
			try {
				return fromOtherPhone(USER, USER_PW, "GET", "/users/", null).contains("\"MiPushToken\":\"mi-reg-7\"");
			} catch (Exception e) {
				return false;
			}
		}, 5000));
		// The like comes before the tab loads and the comment after, so the notification opened
		// later must bring in a notice the tab did not have yet.
		fromOtherPhone(ADMIN, ADMIN_PW, "PUT", "/feeds/Like/", "feed_id=202");
		tab(2).performClick();
		assertTrue(host.runUntil(() -> onScreen("赞了你") != null, 5000));
		fromOtherPhone(ADMIN, ADMIN_PW, "PUT", "/comments/", "feed_id=202&content=抱抱你");
		// A push body started as a UMPushReceiver service must post notification id 1 with the
		// pushed content as its text.
		host.startService(UMPushReceiver.class, new Intent(app, UMPushReceiver.class)
				.putExtra("body", "{\"title\":\"闺蜜消息\",\"content\":\"管理员评论了你\",\"location\":\"notice\"}"));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertNotNull(n);
		assertEquals("管理员评论了你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A second push through MiPushReceiver reuses id 1, so the notification's text changes to
		// 又有新消息.
		app.sendBroadcast(new Intent().setClass(app, MiPushReceiver.class).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
				new MiPushMessage("{\"title\":\"闺蜜消息\",\"content\":\"又有新消息\"}", "{\"location\":\"notice\",\"pop\":1}")));
		host.run(200);
		n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("又有新消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Opening the notification's saved intent must show the comment made after the tab had
		// loaded.
		host.open(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(host.runUntil(() -> onScreen("抱抱你") != null, 5000));
		host.shot("j44-notice-opened");
	}

	/** Job 45: every screen's page and session calls reach the analytics stand-in, each start with its end. */
	@Test
	public void analyticsCallsReachTheStandInOnEveryScreen() throws Exception {
		launchAs(USER, USER_PW);
		openSettings();
		host.top().finish();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));
		List<String> calls = new ArrayList<>();
		// Analytics calls are read as messages logged under the tag MobclickAgent; each screen
		// needs its onPageStart and onResume, and leaving settings must log onPageEnd and onPause.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			calls.add(item.msg);
		}
		for (String page : new String[] { "MainActivity", "SettingActivity" }) {
			assertTrue(calls.toString(), calls.contains("onPageStart " + page) && calls.contains("onResume " + page));
		}
		assertTrue(calls.contains("onPageEnd SettingActivity") && calls.contains("onPause SettingActivity"));
	}

	/** Job 46: five quick taps open the debug screen; the API chosen there is used by later calls. */
	@Test
	public void debugScreenSwitchesTheApiForLaterCalls() throws Exception {
		toMain();
		openSearch();
		// Four taps, a 600 ms pause and a fifth must not open the debug screen, since the pause
		// breaks the run; five taps in a row open it.
		for (int i = 0; i < 4; i++) {
			host.view("debugbtn").performClick();
		}
		host.run(600);
		host.view("debugbtn").performClick();
		assertTrue(host.top() instanceof SearchActivity);
		for (int i = 0; i < 5; i++) {
			host.view("debugbtn").performClick();
		}
		assertTrue(host.runUntil(() -> host.top() instanceof DEBUGActivity, 3000));
		host.shot("j46-debug");
		RadioGroup urls = (RadioGroup) host.view("debugUrlRG");
		// RadioGroup.check takes a view id, so 2 and 0 are ids of buttons in debugUrlRG; after 2
		// the search must not reach the test server, and 0 brings the search back.
		urls.check(2);
		host.top().finish();
		assertTrue(host.runUntil(() -> host.top() instanceof SearchActivity, 3000));
		host.type("searchEdit", "小鹿");
		host.click("searchBtn");
		// A fixed wait is used because there is nothing on screen to wait for; the server log must
		// then hold no /users/search request.
		host.run(1500);
		assertTrue(server.log().stream().noneMatch(l -> l.contains("/users/search")));
		for (int i = 0; i < 5; i++) {
			host.view("debugbtn").performClick();
		}
		assertTrue(host.runUntil(() -> host.top() instanceof DEBUGActivity, 3000));
		((RadioGroup) host.view("debugUrlRG")).check(0);
		host.top().finish();
		assertTrue(host.runUntil(() -> host.top() instanceof SearchActivity, 3000));
		host.click("searchBtn");
		assertTrue(host.runUntil(() -> onScreen("今天也要开心") != null, 5000));
	}
}
