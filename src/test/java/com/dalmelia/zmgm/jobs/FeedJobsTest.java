package com.dalmelia.zmgm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmelia.zmgm.AppHost;
import com.dalmelia.zmgm.AppTestCase;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.ui.activity.ActionBarActivity;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.activity.LikedUsersActivity;
import com.dalmelia.zmgm.ui.activity.LoginActivity;
import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.ui.activity.ShareActivity;
import com.dalmelia.zmgm.ui.activity.ShowPicActivity;
import com.dalmelia.zmgm.ui.activity.UserInfoActivity;
import com.dalmelia.zmgm.ui.activity.WebViewActivity;
import com.dalmelia.zmgm.ui.adapter.FragmentViewPagerAdapter;
import com.dalmelia.zmgm.ui.fragment.HomeFragment;
import com.dalmelia.zmgm.ui.holder.BlogDetailHolder;
import com.dalmelia.zmgm.ui.holder.FeedWithUrlHolder;
import com.dalmelia.zmgm.ui.spanable.ClickAbleImageSpan;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.WeiboStandIn;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/** Jobs 11-19: the home feeds, a post's detail, comments, likes, pictures, deleting, sharing, links. */
@Config(qualifiers = "w360dp-h1000dp")
public class FeedJobsTest extends AppTestCase {

	// ---- job 11 ----
	@Test
	public void homeFeedsRefreshPageAndAGuestIsAskedToLogInOnPagesOneAndTwo() throws Exception {
		openHome();
		assertNotNull(onScreen("草莓蛋糕"));
		host.shot("feeds-11-all");

		PullToRefreshListView all = list(0);
		// Only requests logged after this point count, so the load done when the screen opened
		// cannot pass the check below.
		int before = server.log().size();
		host.drag(all, 600);
		// The refresh must end before the next step, or the tap on the tab would land while the
		// list is still refreshing.
		assertTrue(host.runUntil(() -> !all.isRefreshing(), 5000));
		assertTrue(server.log().subList(before, server.log().size()).toString().contains("GET /feeds/all/?updated=9223372036854775807"));
		// a tap on the Home tab while it shows reloads the page
		int beforeTap = server.log().size();
		tab(0).performClick();
		// Both the new first-page request and the end of the refresh are awaited, since the tap
		// may first return before the reload is sent.
		assertTrue(host.runUntil(() -> server.log().subList(beforeTap, server.log().size()).toString()
				.contains("GET /feeds/all/?updated=9223372036854775807") && !all.isRefreshing(), 5000));
		// Jumping to the last row makes the upward drag below ask for the next page rather than
		// refresh.
		all.getRefreshableView().setSelection(all.getRefreshableView().getCount() - 1);
		host.run(300);
		host.drag(all, -600);
		assertTrue(host.runUntil(() -> "没有更多蜜语~".equals(AppHost.lastToast()), 5000));
		// The seed holds three posts on this page, so loading more finds none and the list keeps
		// 3.
		assertEquals(3, data(0).size());

		// a guest on page 1 gets the page's "去登录" button, which leads to the log-in screen
		host.click("homeTabUpdatesBtn");
		assertTrue(host.runUntil(() -> onScreen("去登录") != null, 5000));
		host.shot("feeds-11-coterie-guest");
		// Any dialog already up is cleared first, so the dialog checked below is the one the
		// button brings.
		dismissDialog();
		onScreen("去登录").performClick();
		host.run(100);
		assertNotNull(AppHost.dialog());
		AppHost.dialog().findViewById(ResourcesUtils.id("login")).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 3000));
		host.type("accountEdit", "13900000001");
		host.type("passwordEdit", "user123");
		host.click("loginSubmitBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		// The page may put up its log-in dialog again on return; it is cleared so the button can
		// be tapped.
		dismissDialog();
		// The button is still on screen after logging in; a tap on it loads the page for the
		// logged-in user.
		onScreen("去登录").performClick();
		assertTrue(host.runUntil(() -> data(1).size() == 2, 5000));
		assertNotNull(onScreen("一个人也挺好"));
		host.shot("feeds-11-coterie");

		// page 2: the posts of the users followed (and one's own)
		host.click("tv_home_coterie");
		assertTrue(host.runUntil(() -> data(2).size() == 3, 5000));
		host.shot("feeds-11-updates");

		// back on page 1, a post from another phone in a followed coterie comes in on a pull
		host.click("homeTabUpdatesBtn");
		// The post goes in on the server only, so the app sees it only after the pull that
		// follows.
		fromOtherPhone("13800000000", "admin123", "PUT", "/feeds/",
				"feed=" + URLEncoder.encode("{\"content\":\"树洞里新来的话\",\"channelId\":\"102\"}", "UTF-8"));
		host.drag(list(1), 600);
		assertTrue(host.runUntil(() -> !list(1).isRefreshing() && onScreen("树洞里新来的话") != null, 5000));

		// the Home screen leaves the event bus when it goes
		Fragment home = null;
		// The Home fragment is found before closing, since the fragment manager cannot be reached
		// once the activity is gone.
		for (Fragment f : ((MainActivity) host.top()).getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				home = f;
			}
		}
		host.close();
		assertFalse(EventBus.getDefault().isRegistered(home));
	}

	/** Job 11 after the screen turns: a tap on the Home tab reloads the page the manager restored. */
	@Test
	public void homeTabTappedAfterTheScreenTurnsReloadsThePageShown() throws Exception {
		openHome();
		// The activity is rebuilt, and the pages come back from the fragment manager rather than
		// being built again.
		host.recreate();
		assertTrue(host.runUntil(() -> onScreen("草莓蛋糕") != null, 5000));
		// Lets the restored pages finish their first load, so the request checked below comes from
		// the tap.
		host.run(300);
		int before = server.log().size();
		tab(0).performClick();
		assertTrue(host.runUntil(() -> server.log().subList(before, server.log().size()).toString()
				.contains("GET /feeds/all/?updated=9223372036854775807"), 5000));
	}

	// ---- job 12 ----
	@Test
	public void readAPostWithItsPicturesLikesAndCommentsAndADeletedOneCloses() throws Exception {
		openHome();
		host.clickItem(list(0).getRefreshableView(), rowOf(0, "201"));
		assertTrue(host.runUntil(() -> host.top() instanceof FeedDetailActivity
				&& onScreen("看起来好好吃") != null, 5000));
		assertNotNull(onScreen("草莓蛋糕"));
		assertEquals("1", ((TextView) host.view("blogDetailLikeCountLabel")).getText().toString());
		GridView pics = (GridView) host.view("gridView");
		assertEquals(2, pics.getAdapter().getCount());
		ImageView pic = (ImageView) pics.getChildAt(0).findViewById(ResourcesUtils.id("pic"));
		assertTrue("a picture from the server arrives",
				host.runUntil(() -> loaded(pic), 8000));
		host.shot("feeds-12-detail");
		host.back();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));

		// the post is deleted meanwhile: the app says so and the screen closes
		Map<?, ?> feeds = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "feeds");
		feeds.remove("202");
		host.clickItem(list(0).getRefreshableView(), rowOf(0, "202"));
		assertTrue(host.runUntil(() -> "没有相关的蜜语,或已被删除".equals(AppHost.lastToast()), 5000));
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));
	}

	// ---- job 13 ----
	@Test
	public void commentWithAMentionAndAnEmojiThenDeleteIt() throws Exception {
		// a guest who taps the input is asked to log in first
		openHome();
		openDetail("201");
		// Focus alone, with no typing, is enough to bring up the log-in dialog for a guest.
		host.view("emojIconEdit").requestFocus();
		host.run(100);
		assertNotNull(AppHost.dialog());
		dismissDialog();
		host.back();

		host.loginAs("13900000001", "user123");
		openDetail("201");
		ListView comments = detailList();
		// tapping the admin's comment puts the |id@name) mention in the input, shown as "@管理员"
		host.clickItem(comments, comments.getHeaderViewsCount());
		EditText input = (EditText) host.view("emojIconEdit");
		assertEquals("|1@管理员) ", input.getText().toString());
		// The whole mention is drawn as one image span, not as its raw characters.
		ClickAbleImageSpan[] spans = ((Spanned) input.getText()).getSpans(0, input.length(), ClickAbleImageSpan.class);
		assertEquals(1, spans.length);
		// the emoji keyboard adds an emoji
		host.click("emojiShowBtn");
		assertEquals(View.VISIBLE, host.view("emojicons").getVisibility());
		GridView emoji = find(host.view("emojicons"), GridView.class);
		host.clickItem(emoji, 0);
		// The text is the mention, one space, then the emoji's bracketed code.
		assertTrue(input.getText().toString().matches("\\|1@管理员\\) \\[.+\\]"));
		input.append("同意");
		host.shot("feeds-13-input");
		// Read before sending, because the server must store the raw text with the mention and
		// emoji code in it.
		String sent = input.getText().toString();
		host.click("sendBtn");
		assertTrue(host.runUntil(() -> "评论成功！".equals(AppHost.lastToast()), 5000));
		assertEquals(sent, lastComment("201").getString("content"));
		// Gives the list time to redraw with the new comment.
		host.run(300);
		TextView shown = findText(comments, "同意");
		assertNotNull(shown);
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ClickAbleImageSpan.class).length);
		host.shot("feeds-13-commented");

		// a long press on one's own comment deletes it after the confirm
		assertTrue(host.longClickItem(comments, comments.getHeaderViewsCount() + 1));
		// In this confirm the delete is on the negative button; the neutral button cancels.
		host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.runUntil(() -> "删除成功".equals(AppHost.lastToast()), 5000));
		assertEquals("看起来好好吃", lastComment("201").getString("content"));
		// Header and footer rows are taken off the adapter's count, leaving only comment rows.
		assertEquals(1, comments.getAdapter().getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount());
	}

	/**
	 * Two comments deleted in a row, the second long-pressed while the first deletion is on its
	 * way: each confirm takes the comment it was asked for.
	 */
	@Test
	public void twoCommentsDeletedInARowTakeTheOnesPressed() throws Exception {
		// With the seed comment, these make three comments on post 201.
		fromOtherPhone("13900000001", "user123", "PUT", "/comments/", "feed_id=201&content=第二条");
		fromOtherPhone("13900000001", "user123", "PUT", "/comments/", "feed_id=201&content=第三条");
		openHome();
		host.loginAs("13800000000", "admin123");
		openDetail("201");
		ListView comments = detailList();
		int first = comments.getHeaderViewsCount();
		// Rows that are not comments: subtracted from every adapter count below.
		int extra = first + comments.getFooterViewsCount();
		assertTrue(host.longClickItem(comments, first));
		((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The list still holds three rows here, so first + 2 is 第三条.
		assertTrue(host.longClickItem(comments, first + 2));
		// The first deletion must land before the second confirm is pressed.
		assertTrue(host.runUntil(() -> comments.getAdapter().getCount() - extra == 2, 5000));
		host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.runUntil(() -> comments.getAdapter().getCount() - extra == 1, 5000));
		assertEquals(1, feed("201").getJSONArray("commentList").size());
		assertEquals("第二条", lastComment("201").getString("content"));
		host.run(300);
		assertNotNull(findText(comments, "第二条"));
	}

	/** The mention in the comment input is a link: a tap on it opens that user's profile. */
	@Test
	public void aTapOnTheMentionInTheInputOpensTheUsersProfile() throws Exception {
		openHome();
		host.loginAs("13900000001", "user123");
		openDetail("201");
		ListView comments = detailList();
		host.clickItem(comments, comments.getHeaderViewsCount());
		EditText input = (EditText) host.view("emojIconEdit");
		host.run(200);
		// A few pixels in from the left of the text, just above the first line's baseline: inside
		// the mention, which starts the input.
		float x = input.getTotalPaddingLeft() + 5;
		float y = input.getTotalPaddingTop() + input.getLayout().getLineBaseline(0) - 5;
		// A down then an up at the same point, 10 ms apart, make a tap.
		input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		input.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(host.runUntil(() -> host.top() instanceof UserInfoActivity, 3000));
		// The id comes from the mention text |1@管理员).
		assertEquals("1", host.top().getIntent().getStringExtra("user_id"));
	}

	// ---- job 14 ----
	@Test
	public void likeAPostOnceThenAgainIsAlreadyLiked() throws Exception {
		openHome();
		host.loginAs("13900000001", "user123");
		openDetail("201");
		host.click("ll_like");
		assertTrue(host.runUntil(() -> "赞+1！".equals(AppHost.lastToast()), 5000));
		// The seed like count of 1 goes up to 2.
		assertEquals("2", ((TextView) host.view("blogDetailLikeCountLabel")).getText().toString());
		assertEquals(2, feed("201").getIntValue("likeCount"));
		host.back();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));
		// the list still shows the old state: a second like is refused
		View row = row(0, "201");
		row.findViewById(ResourcesUtils.id("like")).performClick();
		assertTrue(host.runUntil(() -> "已点赞".equals(AppHost.lastToast()), 5000));
		assertEquals(2, feed("201").getIntValue("likeCount"));
	}

	/** A post that came with no liker list (none liked it yet) takes the like all the same. */
	@Test
	public void likeAPostThatCameWithNoLikerList() throws Exception {
		openHome();
		host.loginAs("13900000001", "user123");
		openDetail("202");
		BlogDetailHolder header = ReflectionHelpers.getField(host.top(), "blogDetailHolder");
		// Makes the post look as if it came with no liker list at all.
		header.getData().setLikeUserList(null);
		host.click("ll_like");
		assertTrue(host.runUntil(() -> "赞+1！".equals(AppHost.lastToast()), 5000));
		assertEquals("1", ((TextView) host.view("blogDetailLikeCountLabel")).getText().toString());
		assertTrue(header.getData().isIsliked());
	}

	/**
	 * A link row that the list reuses for another post while a like is on its way or the delete
	 * confirm is open: the like and the delete go to the post tapped, and no picture of the
	 * earlier post stays in a row whose post has none.
	 */
	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void aReusedLinkRowKeepsItsLikeDeleteAndPictureToItsOwnPost() throws Exception {
		// Five plain links push the list past one screen; the link with a picture is posted last.
		for (int i = 1; i <= 5; i++) {
			postLink("链接" + i, null);
		}
		String top = postLink("带图的链接", "seed-feed-201-a");
		toMain();
		// 3 seeded posts + 6 links = 9.
		assertTrue(host.runUntil(() -> data(0).size() == 9, 8000));
		host.loginAs("13800000000", "admin123");
		int before = server.log().size();
		// A pull reloads the list for the admin, as the rows were first loaded for a guest.
		host.drag(list(0), 600);
		assertTrue(host.runUntil(() -> server.log().size() > before && !list(0).isRefreshing(), 5000));
		ListView lv = list(0).getRefreshableView();
		FeedWithUrlHolder row = (FeedWithUrlHolder) row(0, top).getTag();
		ImageView picture = (ImageView) row.getView().findViewById(ResourcesUtils.id("feedImageView"));
		assertTrue(host.runUntil(() -> loaded(picture), 8000));

		// a like, then a scroll before the answer: the row now shows a post with no picture
		row.getView().findViewById(ResourcesUtils.id("like")).performClick();
		// Scrolling by the row's bottom + 1 takes the row off screen, so the list binds its view
		// to another post.
		lv.scrollListBy(row.getView().getBottom() + 1);
		BlogsListProtocol.FeedInList shown = row.getData();
		assertFalse(top.equals(shown.getId()));
		assertFalse(loaded(picture));
		// The list's like toast has no "！", unlike the detail screen's.
		assertTrue(host.runUntil(() -> "赞+1".equals(AppHost.lastToast()), 5000));
		// The row position less the header count is the index in the page's data.
		assertTrue(data(0).get(rowOf(0, top) - lv.getHeaderViewsCount()).isIsliked());
		assertFalse(shown.isIsliked());
		assertEquals(0, shown.getLikeCount());

		// the delete confirm open on a row that a scroll hands to another post
		FeedWithUrlHolder first = (FeedWithUrlHolder) lv.getChildAt(0).getTag();
		String tapped = first.getData().getId();
		first.getView().findViewById(ResourcesUtils.id("feedPicCardBlogDelBtn")).performClick();
		// The scroll hands the open confirm's row to another post before the confirm is pressed.
		lv.scrollListBy(first.getView().getBottom() + 1);
		String other = first.getData().getId();
		assertFalse(tapped.equals(other));
		host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.runUntil(() -> "删除成功".equals(AppHost.lastToast()), 5000));
		// The post tapped is gone and the post the row shows now is kept.
		assertNull(feed(tapped));
		assertNotNull(feed(other));
	}

	// ---- job 15 ----
	@Test
	public void seeWhoLikedAPostAndOpenOne() throws Exception {
		openHome();
		openDetail("201");
		host.click("tv_like_count");
		assertTrue(host.runUntil(() -> host.top() instanceof LikedUsersActivity
				&& onScreen("管理员") != null, 5000));
		host.shot("feeds-15-liked");
		ListView users = find(host.top().getWindow().getDecorView(), ListView.class);
		// The first row after the headers is the admin.
		host.clickItem(users, users.getHeaderViewsCount());
		assertTrue(host.runUntil(() -> host.top() instanceof UserInfoActivity, 3000));
		assertEquals("1", host.top().getIntent().getStringExtra("user_id"));
	}

	// ---- job 16 ----
	@Test
	public void viewAPostsPicturesFullScreenAndSwipe() throws Exception {
		openHome();
		View row = row(0, "201");
		GridView thumbs = (GridView) row.findViewById(ResourcesUtils.id("gridView"));
		// The second thumbnail is tapped, so the pager opens on index 1.
		host.clickItem(thumbs, 1);
		assertTrue(host.runUntil(() -> host.top() instanceof ShowPicActivity, 3000));
		ViewPager pager = (ViewPager) host.view("vp_showPic");
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(0, true);
		// Gives the smooth scroll time to finish.
		host.run(500);
		assertEquals(0, pager.getCurrentItem());
		ImageView shown = find((ViewGroup) pager.getChildAt(0), ImageView.class);
		assertTrue(host.runUntil(() -> loaded(shown), 8000));
		host.shot("feeds-16-pictures");
		pager.getChildAt(0).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));
	}

	// ---- job 17 ----
	@Test
	public void deleteOnesOwnPostAfterTheConfirm() throws Exception {
		openHome();
		host.loginAs("13900000001", "user123");
		int before = server.log().size();
		host.drag(list(0), 600);
		assertTrue(host.runUntil(() -> server.log().size() > before && !list(0).isRefreshing(), 5000));
		// For this user post 202 is their own; its card uses a different delete button id from
		// post 203's.
		View del = row(0, "202").findViewById(ResourcesUtils.id("updatesPicCardBlogDelBtn"));
		assertEquals(View.VISIBLE, del.getVisibility());
		assertEquals(View.INVISIBLE, row(0, "203").findViewById(ResourcesUtils.id("feedPicCardBlogDelBtn")).getVisibility());
		// cancel first: nothing goes
		del.performClick();
		// Neutral cancels the confirm, and the post stays on the server.
		host.dialogButton(DialogInterface.BUTTON_NEUTRAL);
		assertNotNull(feed("202"));
		// Looked up again, since row() scrolls and the earlier view may be bound to another post
		// by now.
		row(0, "202").findViewById(ResourcesUtils.id("updatesPicCardBlogDelBtn")).performClick();
		host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.runUntil(() -> "删除成功".equals(AppHost.lastToast()), 5000));
		assertNull(feed("202"));
		// 3 posts less the one deleted.
		assertEquals(2, data(0).size());
	}

	// ---- job 18 ----
	@Test
	public void shareAPostToWeChatSmsAndWeibo() throws Exception {
		openHome();
		openDetail("201");
		host.click("ibt_share");
		assertTrue(host.runUntil(() -> host.top() instanceof ShareActivity, 3000));
		host.shot("feeds-18-share");
		GridView grid = (GridView) host.view("girdView_share");
		assertEquals(6, grid.getAdapter().getCount());
		host.clickItem(grid, 0);
		// Checked at once, without waiting: the toast comes within the tap.
		assertEquals("分享成功", AppHost.lastToast());
		assertTrue(host.runUntil(() -> host.top() instanceof FeedDetailActivity, 3000));

		host.click("ibt_share");
		assertTrue(host.runUntil(() -> host.top() instanceof ShareActivity, 3000));
		host.clickItem((GridView) host.view("girdView_share"), 2);
		// The SMS intent is the last one sent out.
		Intent sms = host.sentOut.get(host.sentOut.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The intent carries no recipient, only the scheme.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("周末自己做的草莓蛋糕"));
		assertTrue(host.runUntil(() -> host.top() instanceof FeedDetailActivity, 3000));

		// Counted before, so the new status is the one at this index.
		int posted = WeiboStandIn.statuses().size();
		host.click("ibt_share");
		assertTrue(host.runUntil(() -> host.top() instanceof ShareActivity, 3000));
		host.clickItem((GridView) host.view("girdView_share"), 3);
		assertTrue(host.runUntil(() -> "分享成功".equals(AppHost.lastToast())
				&& host.top() instanceof FeedDetailActivity, 5000));
		assertEquals(posted + 1, WeiboStandIn.statuses().size());
		assertTrue(WeiboStandIn.statuses().get(posted).toString().contains("草莓蛋糕"));
	}

	// ---- job 19 ----
	@Test
	public void openALinkPostAndGoBackThroughThePageHistory() throws Exception {
		openHome();
		host.clickItem(list(0).getRefreshableView(), rowOf(0, "203"));
		assertTrue(host.runUntil(() -> host.top() instanceof WebViewActivity, 3000));
		WebView web = (WebView) host.view("zmgm_webView");
		ShadowWebView shadow = shadowOf(web);
		// The post's relative url is loaded against the API base.
		assertTrue(shadow.getLastLoadedUrl().endsWith("/protocol.html"));
		assertTrue(shadow.getLastLoadedUrl().startsWith(Constants.Urls.API.getURL()));
		assertNotNull(onScreen("用户协议"));
		host.shot("feeds-19-web");
		// a link tapped in the page opens in the same view (the host's web engine keeps the history);
		// back returns to the first page, then closes
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		// Stands for a tap on a link in the page: the client is asked to load it.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, Constants.Urls.API.getURL() + "/protocol.html#more");
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		assertTrue(web.getUrl().endsWith("#more"));
		// Back first steps back in the page history instead of closing.
		host.back();
		assertTrue(web.getUrl().endsWith("/protocol.html"));
		assertTrue(host.top() instanceof WebViewActivity);
		host.back();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));
	}

	/** A pager set straight to a later page asks its adapter for that page first. */
	@Test
	@SuppressWarnings("unchecked")
	public void aPagerAdapterGivesALaterPageFirst() {
		// No fragment manager is needed just to build the pages.
		FragmentViewPagerAdapter pages = new FragmentViewPagerAdapter(null,
				new Class[] {Fragment.class, Fragment.class, Fragment.class});
		Fragment third = pages.getItem(2);
		assertNotNull(third);
		assertNotNull(pages.getItem(0));
		// A second call for the same index gives the fragment already made.
		assertSame(third, pages.getItem(2));
	}

	/** The action bar that hide slides away comes back on show. */
	@Test
	public void theActionBarHiddenBySlidingComesBackOnShow() throws Exception {
		openHome();
		openDetail("201");
		ActionBarHelper.ActionBar bar = ((ActionBarActivity) host.top()).getSupportActionBar();
		View view = host.view("actionBar");
		bar.hide();
		// Gives the hide animation time to run.
		host.run(500);
		assertTrue(view.getTranslationY() < 0);
		bar.show();
		// Checked at once, without waiting: show puts the bar straight back at 0.
		assertEquals(0f, view.getTranslationY(), 0f);
	}

	// ---- helpers ----

	/** The admin posts a link in the link coterie from another phone, with a picture or none: its id. */
	private String postLink(String title, String picture) throws Exception {
		JSONObject f = new JSONObject();
		f.put("channelId", "103");
		f.put("title", title);
		f.put("url", "/protocol.html");
		// A post with no picture sends an empty array, not null.
		f.put("imageUrls", picture == null ? new String[0] : new String[] {picture});
		String answer = fromOtherPhone("13800000000", "admin123", "PUT", "/feeds/",
				"feed=" + URLEncoder.encode(f.toJSONString(), "UTF-8"));
		return JSON.parseObject(answer).getJSONObject("data").getString("id");
	}

	private void openHome() throws Exception {
		toMain();
		// The three seeded posts must be on page 0 before any step reads its rows.
		assertTrue(host.runUntil(() -> data(0).size() == 3, 8000));
		host.run(300);
	}

	private void openDetail(String id) throws Exception {
		host.clickItem(list(0).getRefreshableView(), rowOf(0, id));
		// Waits for the content to be filled in too, not only for the screen to open.
		assertTrue(host.runUntil(() -> host.top() instanceof FeedDetailActivity
				&& ((TextView) host.view("blogDetailContentLabel")).length() > 0, 5000));
		host.run(300);
	}

	private ListView detailList() {
		return ((PullToRefreshListView) host.view("listView")).getRefreshableView();
	}

	private void dismissDialog() throws Exception {
		// Dismissing one dialog can show another, so it loops until none is left; run(50) lets
		// each dismissal go through.
		while (AppHost.dialog() != null) {
			AppHost.dialog().dismiss();
			host.run(50);
		}
	}

	private Fragment page(int i) {
		for (Fragment f : ((MainActivity) host.top()).getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				FragmentViewPagerAdapter pages = ReflectionHelpers.getField(f, "homeViewPagerAdapter");
				// getItem returns the same fragment for an index each time, so this reaches the
				// page on screen, not a new one.
				return pages.getItem(i);
			}
		}
		throw new AssertionError("no home page");
	}

	private List<BlogsListProtocol.FeedInList> data(int page) {
		return ReflectionHelpers.getField(page(page), "data");
	}

	private PullToRefreshListView list(int page) {
		return ReflectionHelpers.getField(page(page), "pullListSwipeReflush");
	}

	/** The list position (headers counted) of the post with this id on a home page. */
	private int rowOf(int page, String id) {
		List<BlogsListProtocol.FeedInList> data = data(page);
		for (int i = 0; i < data.size(); i++) {
			if (id.equals(data.get(i).getId())) {
				// The header rows are added to the data index.
				return i + list(page).getRefreshableView().getHeaderViewsCount();
			}
		}
		throw new AssertionError("no post " + id);
	}

	/** The row view of the post with this id, scrolled into view. */
	private View row(int page, String id) throws Exception {
		ListView lv = list(page).getRefreshableView();
		int pos = rowOf(page, id);
		lv.setSelection(pos);
		host.run(300);
		// The child index counts from the first visible row.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	/** A picture from the network (not a placeholder) is in the view. */
	private static boolean loaded(ImageView v) {
		return v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
	}

	/** The post as the server now holds it (null when gone). */
	private JSONObject feed(String id) throws Exception {
		return JSON.parseObject(api("/feeds?feed_id=" + id)).getJSONObject("data");
	}

	private JSONObject lastComment(String feedId) throws Exception {
		List<JSONObject> list = feed(feedId).getJSONArray("commentList").toJavaList(JSONObject.class);
		// An empty comment list makes get(-1) throw.
		return list.get(list.size() - 1);
	}
}
