package com.dalmelia.zmgm;

import static org.junit.Assert.assertTrue;

import com.dalmelia.zmgm.ui.activity.MainActivity;

import org.junit.Test;

/**
 * The start: the launcher activity (SplashActivity) opens MainActivity, whose first tab shows the
 * posts of the backend replacement. The README's start command runs this class alone; with
 * -Dgms.backend=off the server is stopped and the app's own network-error path shows.
 */
public class StartTest extends AppTestCase {

	@Test
	public void launcherShowsTheServersPostsOnTheFirstTab() throws Exception {
		boolean serverOn = !"off".equals(System.getProperty("gms.backend"));
		if (!serverOn) {
			// Stopped after fresh started it and before launch, so the app's first request finds
			// no server.
			AppHost.stopBackend();
		}
		host.launch();
		host.shot("start-1-splash");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		// Not asserted: with the server off the text never shows and the wait runs its 8 s before
		// the screenshot.
		host.runUntil(() -> onScreen("读一读") != null, 8000);
		host.shot("start-2-main");
		if (serverOn) {
			assertTrue(onScreen("读一读") != null);
		}
	}
}
