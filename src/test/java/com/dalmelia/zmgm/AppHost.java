package com.dalmelia.zmgm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.LoginService;
import com.dalmelia.zmgm.model.service.MineFollowStore;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import backend.Server;

/**
 * The host's part of a phone under Robolectric: starts the backend replacement, launches the
 * manifest's launcher activity, runs the main looper in real time, starts the activities the app
 * asks for (delivering results back), finishes the ones the app finishes, and writes screenshots.
 */
public class AppHost {

	private static Server backend;

	private final Deque<Entry> stack = new ArrayDeque<Entry>();

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	/** A fresh backend replacement on the port of the app's base URL setting (gms.api). */
	public static Server startBackend() throws Exception {
		stopBackend();
		String url = System.getProperty("gms.api", "http://127.0.0.1:8686");
		Constants.Urls.API.setURL(url);
		String upload = Constants.Urls.UPLOAD_HOST;
		backend = Server.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)),
				"stubs/backend/seed.json", Integer.parseInt(upload.substring(upload.lastIndexOf(':') + 1)));
		return backend;
	}

	/**
	 * A fresh backend and an app with no login, as after a new install. The app's singletons
	 * live on between tests in one Robolectric sandbox, so they are reset here.
	 */
	public static Server fresh() throws Exception {
		Server server = startBackend();
		GMClient.cookieStore.clear();
		ReflectionHelpers.setStaticField(MineInfoStore.class, "instance", null);
		MineFollowStore.getInstance().clear();
		BaseApplication.flag = -1;
		return server;
	}

	/** Logs in through the app's own LoginService (phone and password) and waits for it. */
	public void loginAs(String phone, String password) throws Exception {
		// made first as at the app's start: made between the cookie's arrival and the login
		// callback, it finds no stored user and clears the cookies
		MineInfoStore.getInstance();
		LoginService.getInstance().login(phone, password, new CallBack<LoginProtocol>() {
			@Override
			public void onSuccess(LoginProtocol response) {
			}

			@Override
			public void onFailture(ResponseProtocol response) {
			}
		});
		if (!runUntil(() -> MineInfoStore.getInstance().getMineInfo() != null
				&& MineInfoStore.getInstance().isLogined(), 5000)) {
			throw new AssertionError("login failed for " + phone);
		}
	}

	/** Finishes and destroys every activity the host started, newest first. */
	public void close() {
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> controller = stack.pop().controller;
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// an activity that already went away
			}
		}
	}

	public static void stopBackend() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/** Starts the app the way the launcher does: the manifest's MAIN/LAUNCHER activity. */
	public Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent, -1);
	}

	public Activity start(Intent intent, int requestCode) throws Exception {
		Entry top = stack.peek();
		if (top != null) {
			top.controller.pause();
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.push(new Entry(controller, requestCode));
		controller.setup();
		if (top != null) {
			top.controller.stop();
		}
		return controller.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** Runs the main looper and the host's part for about ms of real time. */
	public void run(long ms) throws Exception {
		runUntil(() -> false, ms);
	}

	/** Runs until the condition holds; false when the time ran out first. */
	public boolean runUntil(BooleanSupplier condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (now > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	private void step() throws Exception {
		Activity top = top();
		if (top == null) {
			return;
		}
		ShadowActivity shadow = shadowOf(top);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		if (started != null) {
			shadow.getNextStartedActivity();
			if (started.intent.getComponent() != null) {
				start(started.intent, started.requestCode);
			}
			return;
		}
		if (top.isFinishing()) {
			Entry done = stack.pop();
			ShadowActivity doneShadow = shadowOf(done.controller.get());
			done.controller.pause();
			Entry back = stack.peek();
			if (back != null) {
				if (done.requestCode >= 0) {
					ReflectionHelpers.callInstanceMethod(Activity.class, back.controller.get(),
							"onActivityResult", ClassParameter.from(int.class, done.requestCode),
							ClassParameter.from(int.class, doneShadow.getResultCode()),
							ClassParameter.from(Intent.class, doneShadow.getResultIntent()));
				}
				back.controller.restart();
				back.controller.resume();
			}
			done.controller.stop().destroy();
		}
	}

	public View view(String idName) {
		return top().findViewById(ResourcesUtils.id(idName));
	}

	public void click(String idName) throws Exception {
		View v = view(idName);
		if (v == null) {
			throw new AssertionError("no view " + idName + " in " + top());
		}
		v.performClick();
		run(100);
	}

	/**
	 * Taps the shown list row holding text, as a finger does: a row with its own click listener
	 * (a header, say) takes the tap itself, any other goes to the list's item click.
	 */
	public void clickRow(String text) throws Exception {
		Object[] row = row(text);
		AbsListView list = (AbsListView) row[0];
		View rowView = (View) row[1];
		int pos = (Integer) row[2];
		if (rowView.hasOnClickListeners()) {
			rowView.performClick();
		} else {
			list.performItemClick(rowView, pos, list.getItemIdAtPosition(pos));
		}
		run(100);
	}

	/** Long-presses the shown list row holding text (the list's item long click). */
	public void longClickRow(String text) throws Exception {
		Object[] row = row(text);
		AbsListView list = (AbsListView) row[0];
		int pos = (Integer) row[2];
		list.getOnItemLongClickListener().onItemLongClick(list, (View) row[1], pos, list.getItemIdAtPosition(pos));
		run(100);
	}

	private Object[] row(String text) {
		Deque<View> views = new ArrayDeque<View>();
		views.add(top().getWindow().getDecorView());
		while (!views.isEmpty()) {
			View v = views.poll();
			if (v instanceof AbsListView && v.isShown()) {
				AbsListView list = (AbsListView) v;
				for (int i = 0; i < list.getChildCount(); i++) {
					if (AppTestCase.findText(list.getChildAt(i), text) != null) {
						return new Object[] {list, list.getChildAt(i), list.getFirstVisiblePosition() + i};
					}
				}
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					views.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		throw new AssertionError("no list row with " + text + " in " + top());
	}

	/** Presses a button (DialogInterface.BUTTON_…) of the dialog shown last. */
	public void dialogButton(int which) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		run(100);
	}

	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Writes a PNG of the top activity's screen to target/screens/name.png. */
	public File shot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
