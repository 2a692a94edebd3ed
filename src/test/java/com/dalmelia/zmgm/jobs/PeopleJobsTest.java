/*
 * Drives the people screens as a user would: log in with start, move between activities by view id
 * names, then check both the screen and what the server's follow and feed endpoints return. Each
 * step waits with host.runUntil for the expected top activity and text, so the order of steps
 * depends on those waits. fromOtherPhone changes server state behind the app's back, which the
 * tests use to check that a pull-down refresh picks it up. The private helpers search the top
 * activity's window: avatarOf matches a HeadIconView by its reflected userId, grid finds the shown
 * GridView, and rowView climbs from a text to its list row to reach a control in that row.
 */
package com.dalmelia.zmgm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalmelia.zmgm.AppHost;
import com.dalmelia.zmgm.AppTestCase;
import com.dalmelia.zmgm.ui.activity.AddFriendsActivity;
import com.dalmelia.zmgm.ui.activity.DynamicActivity;
import com.dalmelia.zmgm.ui.activity.FollowersActivity;
import com.dalmelia.zmgm.ui.activity.FollowingActivity;
import com.dalmelia.zmgm.ui.activity.InviteContactActivity;
import com.dalmelia.zmgm.ui.activity.InviteWeiboFriendsActivity;
import com.dalmelia.zmgm.ui.activity.PhotosActivity;
import com.dalmelia.zmgm.ui.activity.SearchActivity;
import com.dalmelia.zmgm.ui.activity.ShowPicActivity;
import com.dalmelia.zmgm.ui.activity.UserInfoActivity;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.sina.weibo.sdk.WeiboStandIn;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;


/** Jobs of section E (people): profiles, follows, follow lists, search, invites, my photos and participation. */
public class PeopleJobsTest extends AppTestCase {

	@Test
	public void profileFromAnAvatarShowsTheUserHerPicturesAndHerFollowLists() throws Exception {
		start("13800000000", "admin123");
		openProfileFromHome("2");
		host.shot("people-30-profile");
		assertNotNull(onScreen("今天也要开心"));
		// grid() is asked again on each poll because it is null until the grid is shown; her
		// profile must hold exactly two pictures.
		assertTrue(host.runUntil(() -> grid() != null && grid().getCount() == 2, 5000));
		host.click("userInfoFollowingBtn");
		// Her following list must include the logged-in admin, so user 2 follows the admin in the
		// test data.
		assertTrue(host.runUntil(() -> host.top() instanceof FollowingActivity && onScreen("管理员") != null, 5000));
		host.shot("people-30-her-following");
	}

	@Test
	public void followAndUnfollowFromAListRowAndFromTheProfile() throws Exception {
		start("13800000000", "admin123");
		meTab();
		// This button opens the followers list, not the following list.
		host.click("userCenterFollowBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof FollowersActivity && onScreen("小鹿") != null, 5000));
		// The row button toggles: the first tap follows user 2, which the server's follower list
		// confirms, and the second tap undoes it.
		rowView("小鹿", "followingBtn").performClick();
		assertTrue(host.runUntil(() -> onScreen("已关注") != null, 5000));
		assertTrue(api("/follows/followers/guest/?user_id=2").contains("管理员"));
		host.shot("people-31-followers");
		rowView("小鹿", "followingBtn").performClick();
		assertTrue(host.runUntil(() -> onScreen("+ 关注") != null, 5000));
		assertFalse(api("/follows/followers/guest/?user_id=2").contains("管理员"));
		// Once unfollowed, her avatar in the same row opens a profile offering "+ 加闺蜜"; following
		// from there must reach the server again.
		avatarOf("2").performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserInfoActivity && onScreen("+ 加闺蜜") != null, 5000));
		host.click("userInfoToFollowBtn");
		assertTrue(host.runUntil(() -> onScreen("已关注") != null, 5000));
		assertTrue(api("/follows/followers/guest/?user_id=2").contains("管理员"));
	}

	@Test
	public void ownFollowerAndFollowingListsFromTheMeTab() throws Exception {
		start("13900000001", "user123");
		meTab();
		host.shot("people-32-me");
		host.click("userCenterFollowingBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof FollowingActivity && onScreen("管理员") != null, 5000));
		host.shot("people-32-following");
	}

	/** Own follower and following lists pulled down after they emptied elsewhere show no one. */
	@Test
	public void ownListsPulledDownAfterTheyEmptiedShowNoOne() throws Exception {
		// Seeds a follow from the admin to user 2 before this device logs in, so the following
		// list opened later has her row.
		fromOtherPhone("13800000000", "admin123", "POST", "/follows/follow", "follow_id=2");
		start("13800000000", "admin123");
		meTab();
		host.click("userCenterFollowBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof FollowersActivity && onScreen("小鹿") != null, 5000));
		// She unfollows the admin (id 1) while the list is open; only a refresh can drop her row.
		fromOtherPhone("13900000001", "user123", "POST", "/follows/cancelFollow", "follow_id=1");
		// Dragging the list down by 600 pixels pulls it to refresh.
		host.drag(host.view("listView"), 600);
		assertTrue(host.runUntil(() -> onScreen("小鹿") == null, 5000));
		host.back();
		host.click("userCenterFollowingBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof FollowingActivity && onScreen("小鹿") != null, 5000));
		// Empties the following list that was seeded at the start.
		fromOtherPhone("13800000000", "admin123", "POST", "/follows/cancelFollow", "follow_id=2");
		host.drag(host.view("listView"), 600);
		assertTrue(host.runUntil(() -> onScreen("小鹿") == null, 5000));
	}

	@Test
	public void searchFindsAUserByHerChineseNicknameAndOpensHerProfile() throws Exception {
		// Logged out, the add-friends screen and the search still work.
		start(null, null);
		host.click("actionBarHomeFriendAdd");
		assertTrue(host.runUntil(() -> host.top() instanceof AddFriendsActivity, 3000));
		host.shot("people-33-add-friends");
		host.click("searchBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof SearchActivity, 3000));
		host.type("searchEdit", "没有这个人");
		host.click("searchBtn");
		// An unknown nickname must give the "没有该用户" toast.
		assertTrue(host.runUntil(() -> "没有该用户".equals(AppHost.lastToast()), 5000));
		host.type("searchEdit", "小鹿");
		host.click("searchBtn");
		assertTrue(host.runUntil(() -> onScreen("今天也要开心") != null, 5000));
		host.shot("people-33-search");
		rowView("小鹿", "rl_1").performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserInfoActivity && onScreen("100002") != null, 5000));
	}

	@Test
	public void weiboFriendsAfterSignInShowTheRegisteredOneToFollowAndInviteTheOthers() throws Exception {
		start("13800000000", "admin123");
		host.click("actionBarHomeFriendAdd");
		assertTrue(host.runUntil(() -> host.top() instanceof AddFriendsActivity, 3000));
		host.click("addFriendSina");
		assertTrue(host.runUntil(() -> host.top() instanceof InviteWeiboFriendsActivity && onScreen("wb-standin-3") != null, 5000));
		host.shot("people-34-weibo");
		rowView("小鹿", "contactBtn").performClick();
		assertTrue(host.runUntil(() -> api("/follows/followers/guest/?user_id=2").contains("管理员"), 5000));
		// Counting statuses first lets the test pick out the one status this invite posts, at
		// index before.
		int before = WeiboStandIn.statuses().size();
		rowView("wb-standin-3", "contactBtn").performClick();
		assertTrue(host.runUntil(() -> WeiboStandIn.statuses().size() == before + 1, 3000));
		assertTrue(WeiboStandIn.statuses().get(before).toString().contains("@wb-standin-3"));
	}

	@Test
	public void phoneContactsShowTheRegisteredOneToFollowAndInviteTheOthersBySms() throws Exception {
		// The spaced number belongs to user 2's account, and the list is expected to match it
		// anyway; the second contact has no account.
		AppHost.addContact("小鹿姐", "139 0000 0001");
		AppHost.addContact("妈妈", "13700000000");
		start("13800000000", "admin123");
		host.click("actionBarHomeFriendAdd");
		assertTrue(host.runUntil(() -> host.top() instanceof AddFriendsActivity, 3000));
		host.click("addFriendPhone");
		assertTrue(host.runUntil(() -> host.top() instanceof InviteContactActivity && onScreen("妈妈") != null, 5000));
		host.shot("people-35-contacts");
		rowView("小鹿", "contactBtn").performClick();
		assertTrue(host.runUntil(() -> api("/follows/followers/guest/?user_id=2").contains("管理员"), 5000));
		// A contact without an account gets an SMS intent instead, addressed to her number with
		// the invite text in sms_body.
		rowView("妈妈", "contactBtn").performClick();
		Intent sms = shadowOf(host.top()).getNextStartedActivity();
		assertEquals("smsto:13700000000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("快来和我一起分享蜜语吧~"));
	}

	/** Scrolled far down, a contact to invite shown in a recycled row links to no one's profile. */
	@Test
	public void aContactToInviteInARecycledRowLinksToNoOne() throws Exception {
		AppHost.addContact("小鹿姐", "139 0000 0001");
		// Thirty more contacts, e.g. i = 10 gives 同学10 at 13700000010, so that scrolling to the
		// end recycles the row that first showed the registered contact.
		for (int i = 10; i < 40; i++) {
			AppHost.addContact("同学" + i, "137000000" + i);
		}
		start("13800000000", "admin123");
		host.click("actionBarHomeFriendAdd");
		assertTrue(host.runUntil(() -> host.top() instanceof AddFriendsActivity, 3000));
		host.click("addFriendPhone");
		assertTrue(host.runUntil(() -> host.top() instanceof InviteContactActivity && onScreen("小鹿") != null, 5000));
		ListView list = (ListView) host.view("listView");
		list.setSelection(list.getCount() - 1);
		host.run(300);
		assertNull(onScreen("小鹿"));
		// Every visible header icon must have a null userId, so no id from the registered contact
		// survives recycling.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			assertNull(ReflectionHelpers.getField(row.findViewById(com.dalmelia.zmgm.utils.ResourcesUtils.id("contactHeaderIcon")), "userId"));
		}
	}

	@Test
	public void inviteWeChatAndQqFriendsSharesTheInviteText() throws Exception {
		start("13800000000", "admin123");
		host.click("actionBarHomeFriendAdd");
		assertTrue(host.runUntil(() -> host.top() instanceof AddFriendsActivity, 3000));
		// The views with ids 2 and 3 are share buttons; the test checks the content handed to the
		// share service, read from the service's shareMedia field, not any UI.
		host.top().findViewById(2).performClick();
		assertTrue(host.runUntil(() -> "分享成功".equals(AppHost.lastToast()), 3000));
		Object shared = ReflectionHelpers.getField(UMServiceFactory.getUMSocialService("com.umeng.share"), "shareMedia");
		assertEquals("WeiXinShareContent", shared.getClass().getSimpleName());
		assertEquals("快来和我一起分享蜜语吧~", ReflectionHelpers.getField(shared, "shareContent"));
		// No toast is awaited for the second share; only the replaced shareMedia is checked.
		host.top().findViewById(3).performClick();
		shared = ReflectionHelpers.getField(UMServiceFactory.getUMSocialService("com.umeng.share"), "shareMedia");
		assertEquals("QQShareContent", shared.getClass().getSimpleName());
		assertEquals("邀请好友", ReflectionHelpers.getField(shared, "title"));
	}

	@Test
	public void myPhotosShowTheGridOpenAPictureAndDeleteAPostFromTheList() throws Exception {
		start("13900000001", "user123");
		meTab();
		host.click("userCenterPicGallery");
		assertTrue(host.runUntil(() -> host.top() instanceof PhotosActivity && grid() != null && grid().getCount() == 2, 5000));
		host.shot("people-37-grid");
		GridView grid = grid();
		// Opens the first picture full-screen; the 2000 ms run lets it load before the screenshot.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof ShowPicActivity, 3000));
		host.run(2000);
		host.shot("people-37-picture");
		host.top().finish();
		assertTrue(host.runUntil(() -> host.top() instanceof PhotosActivity, 3000));
		// Tab 1 switches the photos screen from the grid to the list of posts.
		tab(1).performClick();
		assertTrue(host.runUntil(() -> onScreen("有时候觉得一个人也挺好的") != null, 5000));
		host.shot("people-37-list");
		rowView("有时候觉得一个人也挺好的", "updatesPicCardBlogDelBtn").performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The delete is confirmed through the dialog's negative button, as the toast and the
		// outbox check show.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(host.runUntil(() -> "删除成功".equals(AppHost.lastToast()), 5000));
		assertFalse(api("/feeds/outbox/?user_id=2").contains("有时候觉得一个人也挺好的"));
		// Lets the list redraw before checking that only the deleted post is gone.
		host.run(300);
		assertTrue(onScreen("草莓蛋糕") != null && onScreen("有时候觉得一个人也挺好的") == null);
		host.shot("people-37-deleted");
	}

	@Test
	public void myParticipationListsThePostsILikedOrCommented() throws Exception {
		start("13800000000", "admin123");
		meTab();
		host.click("userCenterJoined");
		assertTrue(host.runUntil(() -> host.top() instanceof DynamicActivity && onScreen("草莓蛋糕") != null, 5000));
		host.shot("people-38-joined");
	}

	// ---- the user's steps ----

	/** Launches the app to its first tab, logged in when phone is given. */
	private void start(String phone, String password) throws Exception {
		// With a null phone the app stays logged out.
		toMain();
		if (phone != null) {
			host.loginAs(phone, password);
		}
		// The wait's result is not asserted; callers rely on their own later checks.
		host.runUntil(() -> onScreen("读一读") != null, 8000);
	}

	private void meTab() throws Exception {
		tab(3).performClick();
		// The following button must be shown, not just present in the view tree.
		assertTrue(host.runUntil(() -> host.view("userCenterFollowingBtn") != null
				&& host.view("userCenterFollowingBtn").isShown(), 5000));
	}

	/** Scrolls the home list to a post of the user and taps her avatar. */
	private void openProfileFromHome(String userId) throws Exception {
		ListView list = (ListView) find(host.top().getWindow().getDecorView(), v -> v instanceof ListView && v.isShown());
		// Selects each position in turn, running 200 ms after each so rows bind, and stops once
		// her avatar is visible; if none shows it, avatarOf stays null and the click below throws.
		for (int i = 0; i < list.getCount() && avatarOf(userId) == null; i++) {
			list.setSelection(i);
			host.run(200);
		}
		avatarOf(userId).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserInfoActivity && onScreen("100002") != null, 5000));
	}

	/**
	 * Reads HeadIconView's private userId by reflection, so avatars of other users are skipped;
	 * null when none is shown.
	 */
	private View avatarOf(String userId) {
		return find(host.top().getWindow().getDecorView(), v -> v instanceof HeadIconView && v.isShown()
				&& userId.equals(ReflectionHelpers.getField(v, "userId")));
	}

	private GridView grid() {
		return (GridView) find(host.top().getWindow().getDecorView(), v -> v instanceof GridView && v.isShown());
	}

	/** The view idName in the list row that shows text. */
	private View rowView(String text, String idName) {
		View v = onScreen(text);
		assertNotNull(text, v);
		int id = com.dalmelia.zmgm.utils.ResourcesUtils.id(idName);
		// Stops at the direct child of the list, i.e. the row; without an AbsListView above, it
		// reaches the window's root view and the whole window is searched.
		while (v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		// Searching only the row keeps controls with the same id in other rows out.
		View found = v.findViewById(id);
		assertNotNull(idName + " in the row of " + text, found);
		return found;
	}

}
