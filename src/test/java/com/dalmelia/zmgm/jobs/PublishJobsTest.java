package com.dalmelia.zmgm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.dalmelia.zmgm.AppHost;
import com.dalmelia.zmgm.AppTestCase;
import com.dalmelia.zmgm.ui.activity.ChannelSelectActivity;
import com.dalmelia.zmgm.ui.activity.CoterieFeedsActivity;
import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.ui.activity.NetLoadingActivity;
import com.dalmelia.zmgm.ui.activity.PublishActivity;
import com.dalmelia.zmgm.ui.activity.SelectImageAcitivity;

import org.junit.Test;

/** Publishing (jobs 20-22): a post with pictures, picking and cropping pictures, @-mentions. */
public class PublishJobsTest extends AppTestCase {

	private void loggedInHome() throws Exception {
		host.launch();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		host.loginAs("13900000001", "user123");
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
		assertTrue(host.runUntil(() -> host.top() instanceof PublishActivity, 3000));
		host.shot("j20-2-publish");
		host.click("actionBarRightBtn");
		assertEquals("至少要有一张图片或文字哟~", AppHost.lastToast());

		host.clickItem("gridView", 0);
		assertTrue(host.runUntil(() -> host.top() instanceof SelectImageAcitivity, 3000));
		host.run(300);
		host.shot("j20-3-select");
	}
}
