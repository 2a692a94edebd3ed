package com.dalmelia.zmgm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.Predicate;

import com.dalmelia.zmgm.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Server;

import static org.junit.Assert.assertTrue;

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

	/**
	 * A call to the backend replacement from another phone, logged in there as phone/password
	 * (form parameters go in the body of a POST or PUT, in the query otherwise): the response body.
	 */
	protected String fromOtherPhone(String phone, String password, String method, String path, String form)
			throws Exception {
		String base = Constants.Urls.API.getURL();
		String cookie = "";
		if (phone != null) {
			HttpURLConnection login = http("POST", base + "/users/login/",
					"phonenum=" + phone + "&password=" + password + "&platform=0", null);
			// Closing the body ends the login exchange before its headers are read.
			login.getInputStream().close();
			// Precondition: the login succeeds; only the session's name=value is kept:
			// "name=value; Path=/" gives "name=value".
			cookie = login.getHeaderField("Set-Cookie").split(";")[0];
		}
		boolean body = method.equals("POST") || method.equals("PUT");
		// For GET and other methods without a body, a form goes into the query instead.
		HttpURLConnection c = http(method, base + path + (body || form == null ? "" : "?" + form),
				body ? form : null, cookie);
		// Statuses of 400 and above are read from the error stream, since getInputStream throws
		// for them.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// "\\A" makes the whole stream one token; an empty body gives "".
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	private static HttpURLConnection http(String method, String url, String form, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return c;
	}

	/** What the server now holds: its answer to a GET of pathAndQuery, asked as a guest. */
	protected String api(String pathAndQuery) {
		try {
			return fromOtherPhone(null, null, "GET", pathAndQuery, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The app from its launcher, on to the main screen. */
	protected void toMain() throws Exception {
		host.launch();
		// Waits up to 5 s of real time for the launcher to hand over to MainActivity.
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
	}

	/** The main screen's tab at index i. */
	protected View tab(int i) {
		return ((ViewGroup) host.view("myTabs")).getChildAt(i);
	}

	/** The first view under view that p accepts, depth first, or null. */
	public static View find(View view, Predicate<View> p) {
		// The view itself is tested before its children.
		if (p.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first shown view of class cls under view, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, Class<T> cls) {
		return (T) find(view, v -> cls.isInstance(v) && v.isShown());
	}

	/** The shown TextView under view whose text contains part, or null. */
	public static TextView findText(View view, String part) {
		return (TextView) find(view, v -> v instanceof TextView && v.isShown()
				&& ((TextView) v).getText().toString().contains(part));
	}

	/** The shown TextView on the top screen whose text contains part, or null. */
	protected TextView onScreen(String part) {
		return findText(host.top().getWindow().getDecorView(), part);
	}
}
