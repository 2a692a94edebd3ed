/*
 * Walks the publish flow through the UI, from home's edit button or a coterie's own button to
 * PublishActivity, through the picture picker, the full-screen views and the @-mention screen.
 * Results are checked in the coterie feed, in the publish activity's paths list, the server log,
 * WeiboStandIn statuses and sent SMS intents. Pictures and contacts are added with AppHost before
 * login so the picker and contact lists see them. In the publish grid the picked pictures come
 * first and the next cell opens the picker; in the picker, cell 0 takes a camera shot and later
 * cells are stored pictures.
 */
package com.dalmelia.zmgm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibo.sdk.WeiboStandIn;
import com.dalmelia.zmgm.AppHost;
import com.dalmelia.zmgm.AppTestCase;
import com.dalmelia.zmgm.model.service.ChannelService;
import com.dalmelia.zmgm.ui.activity.AtFriendsActivity;
import com.dalmelia.zmgm.ui.activity.ChannelSelectActivity;
import com.dalmelia.zmgm.ui.activity.CoterieFeedsActivity;
import com.dalmelia.zmgm.ui.activity.NetLoadingActivity;
import com.dalmelia.zmgm.ui.activity.PicturesDetileActivity;
import com.dalmelia.zmgm.ui.activity.PublishActivity;
import com.dalmelia.zmgm.ui.activity.SelectImageAcitivity;
import com.dalmelia.zmgm.ui.activity.ShowSelectedPicActivity;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** Publishing (jobs 20-22): a post with pictures, picking and cropping pictures, @-mentions. */
public class PublishJobsTest extends AppTestCase {

	/**
	 * Every test but the last publishes as user 2.
	 */
	private void loggedInHome() throws Exception {
		toMain();
		host.loginAs("13900000001", "user123");
	}

	/** Home's edit button, then the coterie at row of the pick list (named name): its publish screen. */
	private PublishActivity openPublish(int row, String name) throws Exception {
		host.click("actionBarEdit");
		assertTrue(host.runUntil(() -> onScreen(name) != null, 5000));
		host.clickItem("listView", row);
		assertTrue(host.runUntil(() -> host.top() instanceof PublishActivity, 5000));
		return (PublishActivity) host.top();
	}

	@Test
	public void postWithTwoPicturesFromHomeEditAppearsAtTheTopOfTheCoterie() throws Exception {
		AppHost.addPicture("a.jpg", Color.RED);
		AppHost.addPicture("b.jpg", Color.GREEN);
		loggedInHome();
		host.click("actionBarEdit");
		assertTrue(host.runUntil(() -> host.top() instanceof ChannelSelectActivity
				&& onScreen("晒美食") != null, 5000));
		host.shot("j20-1-channels");
		host.clickItem("listView", 1);
		assertTrue(host.runUntil(() -> host.top() instanceof PublishActivity, 5000));
		host.shot("j20-2-publish");
		host.click("actionBarRightBtn");
		// An empty post is refused at once with a toast, so no wait is needed.
		assertEquals("至少要有一张图片或文字哟~", AppHost.lastToast());

		host.clickItem("gridView", 0);
		assertTrue(host.runUntil(() -> host.top() instanceof SelectImageAcitivity, 5000));
		host.run(300);
		host.shot("j20-3-select");
		// Cells 1 and 2 are the two stored pictures.
		tick(1);
		tick(2);
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof PublishActivity, 5000));
		// The text ends with a surrogate pair emoji that must survive publishing.
		host.type("emojIconEdit", "今天的早餐 \uD83D\uDE0A");
		host.click("ll_publish_position");
		assertTrue(onScreen("位置保密") != null);
		host.shot("j20-4-filled");
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieFeedsActivity
				&& onScreen("今天的早餐") != null, 15000));
		// host.started keeps each activity class started, so the loading screen can be checked
		// after it has closed.
		assertTrue(host.started.contains(NetLoadingActivity.class));
		host.shot("j20-6-coterie");
		assertEquals("发布成功", AppHost.lastToast());
		// two pictures stored (a connection the upload SDK dropped and retried is logged too, but stores nothing)
		assertEquals(2, server.log().stream().filter(l -> l.matches("upload \\S+ \\(\\d+ bytes\\)"))
				.map(l -> l.split(" ")[1]).distinct().count());

		// the other way in: the coterie's own publish button
		host.click("actionBarRight2Btn");
		assertTrue(host.runUntil(() -> host.top() instanceof PublishActivity, 5000));
		// Text only, so this post needs no upload.
		host.type("emojIconEdit", "午饭也晒一下");
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof CoterieFeedsActivity
				&& onScreen("午饭也晒一下") != null, 15000));
	}

	@Test
	public void picturesPickedFromTheGridThePreviewAndTheCameraAreReviewedBeforePublishing() throws Exception {
		Uri red = AppHost.addPicture("red.jpg", Color.RED);
		AppHost.addPicture("green.jpg", Color.GREEN);
		loggedInHome();
		PublishActivity publish = openPublish(1, "晒美食");

		// the oldest picture (last cell) opened full-screen, ticked, done
		host.clickItem("gridView", 0);
		// Cell 2 is the older picture; its position shows as 2/2.
		host.clickItem("gridView_select_pic", 2);
		assertTrue(host.runUntil(() -> host.top() instanceof ShowSelectedPicActivity, 5000));
		host.shot("j21-1-show");
		assertEquals("2/2", ((TextView) host.view("tv_show_pic_position")).getText().toString());
		host.view("cb_pic_is_selected").performClick();
		onScreen("完成").performClick();
		assertTrue(host.runUntil(() -> host.top() == publish, 5000));
		// Ticking in the full-screen view and tapping 完成 returns straight to publish with just
		// that picture.
		assertEquals(Arrays.asList("file://" + AppHost.dataOf(red)), publish.paths);

		// the newest ticked in the grid, looked at in the preview, done there
		host.clickItem("gridView", 1);
		assertTrue(host.runUntil(() -> host.top() instanceof SelectImageAcitivity, 5000));
		tick(1);
		onScreen("预览").performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof ShowSelectedPicActivity, 5000));
		onScreen("完成").performClick();
		assertTrue(host.runUntil(() -> host.top() == publish, 5000));
		assertEquals(2, publish.paths.size());

		// a shot from the camera cell
		host.clickItem("gridView", 2);
		assertTrue(host.runUntil(() -> host.top() instanceof SelectImageAcitivity, 5000));
		// The camera cell returns to publish right away with a third, non-empty file.
		host.clickItem("gridView_select_pic", 0);
		assertTrue(host.runUntil(() -> host.top() == publish, 5000));
		assertEquals(3, publish.paths.size());
		assertTrue(new File(publish.paths.get(2).replace("file://", "")).length() > 0);
		host.shot("j21-2-three");

		// reviewed full-screen, the first one dropped
		host.clickItem("gridView", 0);
		assertTrue(host.runUntil(() -> host.top() instanceof PicturesDetileActivity, 5000));
		host.shot("j21-3-review");
		// The right button drops the picture under review, the first one; back returns with two
		// left.
		host.click("actionBarRightBtn");
		host.click("actionBarBackBtn");
		assertTrue(host.runUntil(() -> host.top() == publish, 5000));
		assertEquals(2, publish.paths.size());
		assertFalse(publish.paths.contains("file://" + AppHost.dataOf(red)));
	}

	@Test
	public void thePickerCountsThePostsPicturesAfterALookAndAPreviewTickedOffAndOnAgain() throws Exception {
		AppHost.addPicture("a.jpg", Color.RED);
		AppHost.addPicture("b.jpg", Color.GREEN);
		AppHost.addPicture("c.jpg", Color.BLUE);
		loggedInHome();
		PublishActivity publish = openPublish(1, "晒美食");
		host.clickItem("gridView", 0);
		assertTrue(host.runUntil(() -> host.top() instanceof SelectImageAcitivity, 5000));
		tick(1);
		tick(2);
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> host.top() == publish, 5000));

		// the post holds two: a picture looked at full-screen and left
		host.clickItem("gridView", 2);
		assertTrue(host.runUntil(() -> host.top() instanceof SelectImageAcitivity, 5000));
		// The title counts the post's two pictures.
		assertEquals("选择图片(2/9)", title());
		// Only looked at, then left with back: the count must not change.
		host.clickItem("gridView_select_pic", 1);
		assertTrue(host.runUntil(() -> host.top() instanceof ShowSelectedPicActivity, 5000));
		host.back();
		assertTrue(host.runUntil(() -> host.top() instanceof SelectImageAcitivity, 5000));
		assertEquals("选择图片(2/9)", title());

		// one more ticked, in the preview ticked off and on again, and left
		tick(3);
		// The third picture's box is toggled off and on in the preview; leaving with back must
		// keep it, giving 3 in the title and in paths.
		onScreen("预览").performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof ShowSelectedPicActivity, 5000));
		host.view("cb_pic_is_selected").performClick();
		host.view("cb_pic_is_selected").performClick();
		host.back();
		assertTrue(host.runUntil(() -> host.top() instanceof SelectImageAcitivity, 5000));
		assertEquals("选择图片(3/9)", title());
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> host.top() == publish, 5000));
		assertEquals(3, publish.paths.size());
	}

	@Test
	public void typingAtMentionsAFollowingAWeiboFriendAndAContact() throws Exception {
		AppHost.addContact("小美", "13700000009");
		loggedInHome();
		PublishActivity publish = openPublish(2, "树洞");
		host.type("emojIconEdit", "早安");
		((EditText) host.view("emojIconEdit")).getText().append("@");
		// Appending @ to the text opens AtFriendsActivity, which first lists the following.
		assertTrue(host.runUntil(() -> host.top() instanceof AtFriendsActivity
				&& onScreen("管理员") != null, 5000));
		host.shot("j22-1-following");
		rowOf("管理员").performClick();
		host.click("atFriendsTabWeiboBtn");
		assertTrue(host.runUntil(() -> onScreen("wb-standin-2") != null, 5000));
		host.shot("j22-2-weibo");
		rowOf("wb-standin-2").performClick();
		// the ticked row, handed on by the list to the next friend, shows that friend's own box
		View row = rowOf("wb-standin-2");
		// rowOf returns a direct child of the list, so getPositionForView gives the ticked
		// friend's position.
		AdapterView<?> friends = (AdapterView<?>) row.getParent();
		int picked = friends.getPositionForView(row);
		CheckBox box = (CheckBox) row.findViewById(ResourcesUtils.id("isCheckBtn"));
		// Rebinding the same view for the next position must clear the box, and rebinding back
		// must tick it again; box is read once, so the adapter is expected to reuse the view
		// passed in.
		friends.getAdapter().getView(picked + 1, row, friends);
		assertFalse(box.isChecked());
		friends.getAdapter().getView(picked, row, friends);
		assertTrue(box.isChecked());
		host.click("atFriendsTabPhoneBtn");
		assertTrue(host.runUntil(() -> onScreen("小美") != null, 5000));
		host.shot("j22-3-phone");
		rowOf("小美").performClick();
		// Confirming puts all three names into the text, posts a Weibo status mentioning the Weibo
		// friend and starts an SMS to the contact.
		host.click("actionBarRightBtn");
		assertTrue(host.runUntil(() -> host.top() == publish, 5000));
		host.shot("j22-4-text");
		String text = ((EditText) host.view("emojIconEdit")).getText().toString();
		assertTrue(text, text.startsWith("早安") && text.contains("管理员") && text.contains("@小美")
				&& text.contains("@wb-standin-2"));
		assertTrue(WeiboStandIn.statuses().get(WeiboStandIn.statuses().size() - 1).getString("text")
				.contains("@wb-standin-2"));
		assertEquals("smsto:13700000009", host.sentOut.get(host.sentOut.size() - 1).getDataString());
	}

	@Test
	public void aPublishWithoutANetworkEndsAndCanBeTriedAgain() throws Exception {
		AppHost.addPicture("a.jpg", Color.RED);
		loggedInHome();
		PublishActivity publish = openPublish(1, "晒美食");
		host.type("emojIconEdit", "没有网的时候");
		AppHost.stopBackend();
		// text only, then with a picture: each attempt closes its loading screen and ends
		for (int attempt = 0; attempt < 2; attempt++) {
			// The second attempt first adds a picture, so both the text-only and the upload path
			// fail once.
			if (attempt == 1) {
				host.clickItem("gridView", 0);
				assertTrue(host.runUntil(() -> host.top() instanceof SelectImageAcitivity, 5000));
				tick(1);
				host.click("actionBarRightBtn");
				assertTrue(host.runUntil(() -> host.top() == publish, 5000));
			}
			// Counting loading screens so far lets the wait spot the one this attempt starts.
			long loadings = host.started.stream().filter(c -> c == NetLoadingActivity.class).count();
			host.click("actionBarRightBtn");
			assertTrue(host.runUntil(() -> host.started.stream().filter(c -> c == NetLoadingActivity.class).count() > loadings, 5000));
			// An attempt has ended when publish is back on top and ChannelService reports no
			// upload running.
			assertTrue(host.runUntil(() -> host.top() == publish && !ChannelService.getInstance().isUpLoading(), 8000));
		}
		// The picture stays in the post, ready for another attempt.
		assertEquals(1, publish.paths.size());
	}

	@Test
	public void aFollowingMadeOnAnotherPhoneIsOfferedForAnAtMention() throws Exception {
		toMain();
		// the admin follows nobody when she logs in here, then follows 小鹿 on another phone
		host.loginAs("13800000000", "admin123");
		// The follow is made after this login, so the @ list must reflect it.
		fromOtherPhone("13800000000", "admin123", "POST", "/follows/follow", "follow_id=2");
		openPublish(1, "晒美食");
		((EditText) host.view("emojIconEdit")).getText().append("@");
		assertTrue(host.runUntil(() -> host.top() instanceof AtFriendsActivity && onScreen("小鹿") != null, 5000));
	}

	/** The list row showing text. */
	private View rowOf(String text) {
		View v = onScreen(text);
		// The text must sit inside an AdapterView row; otherwise the cast fails once the parent is
		// no longer a View.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private String title() {
		return ((TextView) host.view("actionBarLeftTitleLabel")).getText().toString();
	}

	private void tick(int cell) throws Exception {
		// Taps the cell's checkbox, not the cell, which would open the picture; the 100 ms run
		// lets the tick settle.
		host.item("gridView_select_pic", cell).findViewById(ResourcesUtils.id("checkbox_select_pic")).performClick();
		host.run(100);
	}
}
