package com.dalmelia.zmgm;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmelia.zmgm.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher activity (SplashActivity) opens MainActivity, whose first tab shows the
 * posts of the backend replacement. The README's start command runs this class alone; with
 * -Dgms.backend=off the server is not started and the app's own network-error path shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		AppHost.stopBackend();
	}

	@Test
	public void launcherShowsTheServersPostsOnTheFirstTab() throws Exception {
		boolean serverOn = !"off".equals(System.getProperty("gms.backend"));
		if (serverOn) {
			AppHost.startBackend();
		}
		host.launch();
		host.shot("start-1-splash");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		host.runUntil(() -> findText(host.top().getWindow().getDecorView(), "读一读") != null, 8000);
		host.shot("start-2-main");
		if (serverOn) {
			assertTrue(findText(host.top().getWindow().getDecorView(), "读一读") != null);
		}
	}

	static TextView findText(View view, String part) {
		if (view instanceof TextView && view.isShown()
				&& ((TextView) view).getText().toString().contains(part)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), part);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
