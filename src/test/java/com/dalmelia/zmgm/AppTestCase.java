package com.dalmelia.zmgm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Server;

/** A job test: a fresh backend replacement and app before each test, everything closed after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

	protected final AppHost host = new AppHost();
	protected Server server;

	@Before
	public void freshApp() throws Exception {
		server = AppHost.fresh();
	}

	@After
	public void closeApp() {
		host.close();
		AppHost.stopBackend();
	}

	/** The shown TextView under view whose text contains part, or null. */
	public static TextView findText(View view, String part) {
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

	/** The shown TextView on the top screen whose text contains part, or null. */
	protected TextView onScreen(String part) {
		return findText(host.top().getWindow().getDecorView(), part);
	}
}
