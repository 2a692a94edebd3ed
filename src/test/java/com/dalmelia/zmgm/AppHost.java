package com.dalmelia.zmgm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

	/**
	 * Opens an intent the way the system does for a tapped link or notification: an activity of
	 * the resolved class already in the stack comes to the front (those above it close) and gets
	 * the intent through onNewIntent; otherwise the activity starts.
	 */
	public Activity open(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			throw new AssertionError("no activity for " + intent);
		}
		String cls = info.activityInfo.name;
		boolean inStack = false;
		for (Entry e : stack) {
			inStack |= e.controller.get().getClass().getName().equals(cls);
		}
		if (!inStack) {
			intent.setClassName(RuntimeEnvironment.getApplication(), cls);
			return start(intent, -1);
		}
		while (!top().getClass().getName().equals(cls)) {
			stack.pop().controller.pause().stop().destroy();
			stack.peek().controller.restart().resume();
		}
		stack.peek().controller.pause().newIntent(intent).resume();
		run(100);
		return top();
	}

	/** Runs an IntentService on an intent, as the system does when a push SDK starts it. */
	public <T extends IntentService> void startService(Class<T> service, Intent intent) throws Exception {
		Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
		run(100);
	}

	/**
	 * Taps the list row holding view, as a finger does: the row's own click listener if it has one,
	 * else the list's item click.
	 */
	public void tapRow(View view) throws Exception {
		while (!(view.getParent() instanceof AbsListView)) {
			view = (View) view.getParent();
		}
		AbsListView list = (AbsListView) view.getParent();
		if (view.hasOnClickListeners()) {
			view.performClick();
		} else {
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		run(100);
	}

	/** Taps the item at position in the list of the popup window shown last (a popup menu). */
	public void popupItem(int position) throws Exception {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) {
			throw new AssertionError("no popup window showing");
		}
		ListView list = firstList(popup.getContentView());
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		run(100);
	}

	private static ListView firstList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = firstList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
