package com.dalmelia.zmgm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.app.IntentService;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.controller.ModuleController;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.LoginService;
import com.dalmelia.zmgm.model.service.MineFollowStore;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Server;

/**
 * The host's part of a phone under Robolectric: starts the backend replacement, launches the
 * manifest's launcher activity, runs the main looper in real time, starts the activities the app
 * asks for (delivering results back), finishes the ones the app finishes, and writes screenshots.
 */
public class AppHost {

	/**
	 * One backend per JVM; startBackend stops the previous one before it binds the ports again.
	 */
	private static Server backend;

	/**
	 * Newest entry on top: peek is the screen in front, and pop order is the order screens close.
	 */
	private final Deque<Entry> stack = new ArrayDeque<Entry>();

	/** Every activity class the host started, in order (a screen may come and go between looks). */
	public final List<Class<?>> started = new ArrayList<Class<?>>();

	/** Intents the app sent to other apps (no component of its own), oldest first. */
	public final List<Intent> sentOut = new ArrayList<Intent>();

	/**
	 * A requestCode below 0 means the finishing activity hands no result to the one below it.
	 */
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
		// Frees the ports a previous test may still hold.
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
		// Cookies left from an earlier test's login would otherwise keep the new app signed in.
		GMClient.cookieStore.clear();
		forgetInMemory();
		// modules register their receivers on the application, which is new in each test
		((Map<?, ?>) ReflectionHelpers.getStaticField(ModuleController.class, "modules")).clear();
		return server;
	}

	/** The app's in-memory state that a new process starts without: the user, follows, the start flag. */
	private static void forgetInMemory() {
		// Dropping the singleton makes the store be made again on its next use.
		ReflectionHelpers.setStaticField(MineInfoStore.class, "instance", null);
		MineFollowStore.getInstance().clear();
		BaseApplication.flag = -1;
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
		// Login runs over HTTP off the main thread, so the looper is run in real time for up to 15
		// s until the store holds a logged-in user.
		if (!runUntil(() -> MineInfoStore.getInstance().getMineInfo() != null
				&& MineInfoStore.getInstance().isLogined(), 15000)) {
			throw new AssertionError("login failed for " + phone);
		}
	}

	/** Finishes and destroys every activity the host started, newest first. */
	public void close() {
		// Newest first, so no screen is destroyed while one above it still runs.
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> controller = stack.pop().controller;
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// an activity that already went away
			}
		}
	}

	/**
	 * The process dies and the launcher starts the app again: the activities and the in-memory
	 * state go, what the app wrote to its preferences (cookies, stored user) stays.
	 */
	public Activity restart() throws Exception {
		close();
		// The old store's preferences survive, as files on disk would survive a process death; the
		// new store reads the cookies the old one wrote.
		final SharedPreferences cookiePrefs = ReflectionHelpers.getField(GMClient.cookieStore, "cookiePrefs");
		// Every name maps to the same preferences object, whatever name the store asks for.
		GMClient.cookieStore = new PersistentCookieStore(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public SharedPreferences getSharedPreferences(String name, int mode) {
				return cookiePrefs;
			}
		});
		// The HTTP client keeps its own reference to the cookie store; without this it would go on
		// sending through the old one.
		ReflectionHelpers.<AsyncHttpClient>getStaticField(GMClient.class, "client").setCookieStore(GMClient.cookieStore);
		forgetInMemory();
		return launch();
	}

	/**
	 * The system destroys the top screen and makes it again from the state it saved, its fragments
	 * restored from it, as when the phone turns or another app is in front.
	 */
	public Activity recreate() throws Exception {
		// Needs a screen on the stack; an empty stack throws here.
		stack.peek().controller.recreate();
		run(100);
		return top();
	}

	/** The back key on the top screen. */
	public void back() throws Exception {
		// Both down and up are sent, since an activity handles the back key on its up event.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(100);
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
		// -1: a started launcher activity returns no result.
		return start(intent, -1);
	}

	public Activity start(Intent intent, int requestCode) throws Exception {
		// Same order as on a phone: the old screen pauses, the new one comes up, then the old one
		// stops.
		Entry top = stack.peek();
		if (top != null) {
			top.controller.pause();
		}
		// Only intents naming a component of this app get here; step routes the others elsewhere.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		started.add(cls);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.push(new Entry(controller, requestCode));
		// as on a phone, an activity that finishes in onCreate gets no onStart or onResume
		controller.create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		// The screen below stops only once the new one is visible, or has finished in onCreate.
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
		// The looper's clock is advanced by the real time since the last round, at least 1 ms, so
		// delayed posts run on time while HTTP threads answer in real time.
		long end = System.currentTimeMillis() + timeoutMs;
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			step();
			// The condition is checked after each step and before the deadline, so it is tried at
			// least once even with a zero timeout; run passes a condition that is never true and
			// so always waits out the time.
			if (condition.getAsBoolean()) {
				return true;
			}
			if (now > end) {
				return false;
			}
			// Gives the backend and the app's network threads time between rounds.
			Thread.sleep(20);
		}
	}

	private void step() throws Exception {
		Activity top = top();
		if (top == null) {
			return;
		}
		ShadowActivity shadow = shadowOf(top);
		// A plain startActivity shows up here too, with requestCode -1; taking the same start from
		// the plain queue keeps the two queues in step.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		if (started != null) {
			shadow.getNextStartedActivity();
			if (started.intent.getComponent() != null) {
				start(started.intent, started.requestCode);
			} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
				camera(top, started.intent, started.requestCode);
			} else {
				sentOut.add(started.intent);
			}
			// One action per round; a finishing screen is looked at in the next round.
			return;
		}
		if (top.isFinishing()) {
			Entry done = stack.pop();
			ShadowActivity doneShadow = shadowOf(done.controller.get());
			done.controller.pause();
			Entry back = stack.peek();
			if (back != null) {
				if (done.requestCode >= 0) {
					// onActivityResult is protected, so it is called by reflection; the result
					// arrives before the screen below restarts and resumes, as on a phone.
					ReflectionHelpers.callInstanceMethod(Activity.class, back.controller.get(),
							"onActivityResult", ClassParameter.from(int.class, done.requestCode),
							ClassParameter.from(int.class, doneShadow.getResultCode()),
							ClassParameter.from(Intent.class, doneShadow.getResultIntent()));
				}
				back.controller.restart();
				back.controller.resume();
			}
			// The finished screen is stopped and destroyed only after the one below is back in
			// front.
			done.controller.stop().destroy();
		}
	}

	/**
	 * The camera app's part: writes a picture to the file the app asked for (EXTRA_OUTPUT) and
	 * hands back RESULT_OK.
	 */
	private void camera(Activity top, Intent intent, int requestCode) throws Exception {
		// EXTRA_OUTPUT must be a file Uri: its path is written to as a file, and a missing extra
		// throws here.
		Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(out.getPath()), 640, 480, Color.BLUE);
		// The requesting screen is still on top, since no activity was pushed for the camera.
		ReflectionHelpers.callInstanceMethod(Activity.class, top, "onActivityResult",
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, new Intent()));
	}

	/** Puts a picture on the phone the way a camera app does: a JPEG in the media store. */
	public static Uri addPicture(String name, int color) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		writeJpeg(new File(dataOf(uri)), 800, 600, color);
		return uri;
	}

	/** The file at the path the media store gave a picture (_data). */
	public static String dataOf(Uri picture) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(picture,
				new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	private static void writeJpeg(File file, int width, int height, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Taps the row at position (header rows counted) of a list or grid (its item click listener). */
	public void clickItem(AdapterView<?> list, int position) throws Exception {
		list.performItemClick(item(list, position), position, list.getItemIdAtPosition(position));
		run(100);
	}

	/** Long-presses the row at position (header rows counted) of a list; true if it was taken. */
	public boolean longClickItem(AdapterView<?> list, int position) throws Exception {
		// Precondition: the list has an item long click listener; the row is null when it is not
		// on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		boolean taken = list.getOnItemLongClickListener().onItemLongClick(list, row, position,
				list.getAdapter().getItemId(position));
		run(100);
		return taken;
	}

	/** The dialog shown last, if it is still showing. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps a button (DialogInterface.BUTTON_POSITIVE/NEGATIVE/NEUTRAL) of the alert on screen. */
	public void dialogButton(int which) throws Exception {
		((AlertDialog) dialog()).getButton(which).performClick();
		run(100);
	}

	/** Drags a finger straight down (dy > 0) or up (dy < 0) across a view and lifts it. */
	public void drag(View v, int dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		// Starts 20 px in from the edge the finger moves away from, so the whole drag stays inside
		// the view when dy is at most its height minus 20.
		float y = dy > 0 ? 20 : v.getHeight() - 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 30; i++) {
			// 30 moves 16 ms apart spread dy evenly: dy = 300 moves 10 px each step, with the lift
			// at 500 ms.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 30f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
		run(100);
	}

	/** Puts a contact with a phone number into the phone's contacts. */
	public static void addContact(String name, String number) {
		ContentValues row = new ContentValues();
		row.put(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, name);
		row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
		row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		// The same name always gives the same contact id.
		row.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, name.hashCode());
		provider(ContactsContract.AUTHORITY).insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
	}

	private static ContentProvider provider(String authority) {
		ContentProvider p = ShadowContentResolver.getProvider(Uri.parse("content://" + authority));
		// One PhoneTable per authority, made on first use and reused by later calls.
		return p != null ? p : Robolectric.setupContentProvider(PhoneTable.class, authority);
	}

	/** A phone's provider (media store, contacts): rows per URI as inserted; selection and order ignored. */
	public static class PhoneTable extends ContentProvider {
		private final Map<String, List<ContentValues>> rows = new HashMap<String, List<ContentValues>>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows are kept per URI path; a path never inserted to gives an empty cursor, and
			// selection, arguments and order are not applied.
			List<ContentValues> list = rows.getOrDefault(uri.getPath(), new ArrayList<ContentValues>());
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : list) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Columns a row was inserted without come back null.
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			List<ContentValues> list = rows.computeIfAbsent(uri.getPath(), k -> new ArrayList<ContentValues>());
			ContentValues row = new ContentValues(values);
			// Ids start at 1 in insertion order, and the returned URI ends in the same number: the
			// first insert gives ".../1".
			row.put("_id", (long) list.size() + 1);
			list.add(row);
			return Uri.withAppendedPath(uri, String.valueOf(list.size()));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Row position of the list (or pull-to-refresh list) idName on the top screen, as shown. */
	public View item(String idName, int position) {
		return item(adapterView(view(idName)), position);
	}

	private static View item(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// An off-screen row is made fresh by the adapter and is not attached to the list.
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** Taps row position of the list or grid idName (its item click listener). */
	public void clickItem(String idName, int position) throws Exception {
		clickItem(adapterView(view(idName)), position);
	}

	private static AdapterView<?> adapterView(View v) {
		// A pull-to-refresh view wraps the actual list, which holds the rows and listeners.
		return (AdapterView<?>) (v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : v);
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
			// Matches the class name anywhere in the stack, not only on top.
			inStack |= e.controller.get().getClass().getName().equals(cls);
		}
		if (!inStack) {
			intent.setClassName(RuntimeEnvironment.getApplication(), cls);
			return start(intent, -1);
		}
		// Each screen above the target is destroyed and the one under it restarted and resumed,
		// until the target is in front.
		while (!top().getClass().getName().equals(cls)) {
			stack.pop().controller.pause().stop().destroy();
			stack.peek().controller.restart().resume();
		}
		// Pause, new intent, resume: the order the system delivers onNewIntent to a running
		// activity.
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
		// Climbs to the list's direct child; precondition: the view sits inside an AbsListView,
		// otherwise the climb runs off the root and throws.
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
		ListView list = (ListView) AppTestCase.find(popup.getContentView(), v -> v instanceof ListView);
		// The row passed is a fresh view from the adapter, not the one in the popup.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		run(100);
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

	/** Taps the shown list row holding text, as tapRow does. */
	public void clickRow(String text) throws Exception {
		tapRow(row(text));
	}

	/** Long-presses the shown list row holding text (the list's item long click). */
	public void longClickRow(String text) throws Exception {
		View row = row(text);
		AbsListView list = (AbsListView) row.getParent();
		longClickItem(list, list.getPositionForView(row));
	}

	/** The row of a shown list on the top screen that holds text. */
	private View row(String text) {
		// Only direct children of a list count as rows, and only shown ones, so rows of hidden
		// tabs are skipped.
		View found = AppTestCase.find(top().getWindow().getDecorView(), v -> v.isShown()
				&& v.getParent() instanceof AbsListView && AppTestCase.findText(v, text) != null);
		if (found == null) {
			throw new AssertionError("no list row with " + text + " in " + top());
		}
		return found;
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
		// At least 1 × 1, since a bitmap cannot have a zero side, as on a screen not yet laid out.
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
