/*
 * Drives the app from its launcher through the account flows: sign-in, restart with a stored or
 * expired session, registration, password reset, logout and profile editing. It uses the host and
 * server objects inherited from AppTestCase. Each test checks what the app shows and also the
 * server's in-memory data, which it reaches by reflection through store(), serverUser() and
 * field(), so these tests depend on those field and method names in the server. SMS codes are read
 * back from the server's log by captchaFor(). Waits go through host.runUntil with millisecond
 * timeouts, and the assertions come after waitFor or assertToast so the UI has settled first.
 */
package com.dalmelia.zmgm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.WeiboStandIn;
import com.dalmelia.zmgm.AppHost;
import com.dalmelia.zmgm.AppTestCase;
import com.dalmelia.viewlib.photoview.PhotoView;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.activity.AuthorizeActivity;
import com.dalmelia.zmgm.ui.activity.BaseActivity;
import com.dalmelia.zmgm.http.GMClient;
import com.dalmelia.zmgm.ui.activity.CoterieManageActivity;
import com.dalmelia.zmgm.ui.activity.CutActivity;
import com.dalmelia.zmgm.ui.activity.DynamicActivity;
import com.dalmelia.zmgm.ui.activity.FollowersActivity;
import com.dalmelia.zmgm.ui.activity.FollowingActivity;
import com.dalmelia.zmgm.ui.activity.MyCoterieActivity;
import com.dalmelia.zmgm.ui.activity.PhotosActivity;
import com.dalmelia.zmgm.ui.activity.SettingActivity;
import com.dalmelia.zmgm.ui.activity.UserInfoSettingActivity;
import com.dalmelia.zmgm.ui.widget.picker.DatePicker;
import com.dalmelia.zmgm.ui.activity.FoundPassWordActivity;
import com.dalmelia.zmgm.ui.activity.LoginActivity;
import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.ui.activity.Register2Activity;
import com.dalmelia.zmgm.ui.activity.RegisterActivity;
import com.dalmelia.zmgm.ui.activity.SelectImageAcitivity;
import com.dalmelia.zmgm.ui.activity.WebViewActivity;
import com.dalmelia.zmgm.utils.UIUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Session and account jobs (jobs.md A 1, 3-10), each from the launcher against the backend replacement. */
public class AccountJobsTest extends AppTestCase {

	// ---- helpers: the backend replacement's data (package-private there) ----

	private Object store() {
		// ReflectionHelpers reads the field whatever its access, so renaming "store" on the server
		// breaks every helper built on this one.
		return ReflectionHelpers.getField(server, "store");
	}

	/**
	 * Returns the live object, not a copy, so a test that changes its maps or fields changes the
	 * server's data directly; tests do this before starting the app, so the app sees the change
	 * from its first request.
	 */
	private Object serverUser(String phone) {
		return ReflectionHelpers.callInstanceMethod(store(), "userByPhone", ClassParameter.from(String.class, phone));
	}

	/**
	 * The generic result is an unchecked cast made where the caller assigns it, so a wrong
	 * expected type fails with ClassCastException at the call site, not here.
	 */
	private static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/** The code the server's SMS stand-in last wrote to its log for phone. */
	private String captchaFor(String phone) throws Exception {
		String prefix = "captcha for " + phone + ": ";
		// Fails the test if no line for this phone appears within 5000 ms.
		assertTrue(host.runUntil(() -> server.log().stream().anyMatch(l -> l.contains(prefix)), 5000));
		String code = null;
		// Scans the whole log and keeps overwriting code, so the last matching line wins: if two
		// codes were sent to one phone, the second one is returned.
		for (String line : server.log()) {
			if (line.contains(prefix)) {
				code = line.substring(line.indexOf(prefix) + prefix.length()).trim();
			}
		}
		return code;
	}

	private void tapTab(int index) throws Exception {
		// The 200 ms run lets the work posted by the tab click finish before the caller checks the
		// screen.
		tab(index).performClick();
		host.run(200);
	}

	private void assertToast(String text) throws Exception {
		// The result of runUntil is ignored on purpose: on a timeout, the assertEquals below fails
		// and shows the toast that actually came last.
		host.runUntil(() -> text.equals(AppHost.lastToast()), 5000);
		assertEquals(text, AppHost.lastToast());
	}

	/** Taps the shown view whose text contains part (views the layout gives no id). */
	private void tap(String part) throws Exception {
		// onScreen comes from AppTestCase; when no view matches it gives null, which the message
		// below names.
		View v = onScreen(part);
		assertNotNull("no view with text " + part, v);
		v.performClick();
		host.run(100);
	}

	private void waitFor(Class<?> screen) throws Exception {
		// The wait accepts any subclass of screen, but the check below requires the exact class.
		host.runUntil(() -> screen.isInstance(host.top()), 5000);
		assertEquals(screen, host.top().getClass());
	}

	/** The EditTexts under idName on the top screen, in layout order. */
	private List<EditText> edits(String idName) {
		List<EditText> out = new ArrayList<EditText>();
		// collect walks depth first and visits children in index order, so get(0) is the first
		// EditText the layout holds.
		collect(host.view(idName), out);
		return out;
	}

	private static void collect(View v, List<EditText> out) {
		// Views that are neither EditText nor ViewGroup are skipped; nothing is searched inside an
		// EditText.
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Me tab as a guest → the sign-in hub. */
	private void toHub() throws Exception {
		// This works only while no user is logged in: tests that log in first get the profile page
		// from the same tab.
		toMain();
		tapTab(3);
		waitFor(AuthorizeActivity.class);
	}

	/** On RegisterActivity: phone, the SMS code from the server's log, Next. */
	private void enterPhoneAndCode(String phone) throws Exception {
		// The phone must be typed before btn_getCode, because captchaFor looks for the code under
		// that phone, and the code must be typed before Next.
		host.type("accountEdit", phone);
		host.click("btn_getCode");
		host.type("ed_foundPassword_code", captchaFor(phone));
		host.click("registerNextBtn");
		waitFor(Register2Activity.class);
	}

	// ---- job 1 ----

	@Test
	public void storedLoginIsRefreshedAtLaunchAndAnExpiredOneGoesOnAsGuest() throws Exception {
		// With a session the server still knows, the launch refreshes the stored login; id "2" is
		// the server's user for phone 13900000001.
		toMain();
		host.loginAs("13900000001", "user123");
		host.restart();
		assertToast("亲爱哒，欢迎回来~");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		assertTrue(MineInfoStore.getInstance().isLogined());
		assertEquals("2", MineInfoStore.getInstance().getMineInfo().getId());

		((Map<?, ?>) field(store(), "sessions")).clear();
		host.restart();
		assertToast("登录信息超时啦");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		assertFalse(MineInfoStore.getInstance().isLogined());
		// The stored "user" is reset to an empty string rather than removed; a null default would
		// tell an absent key apart from a cleared one.
		assertEquals("", UIUtils.getContext().getSharedPreferences("user_info", 0).getString("user", null));
	}

	/**
	 * A screen the system brings back after the process died goes through the start to the main
	 * screen; the app's list of its screens then has the main screen on top, and closes them all.
	 */
	@Test
	public void aScreenRecreatedAfterTheProcessDiedGoesThroughTheStart() throws Exception {
		// Starts SettingActivity straight away, with no launcher start before it, as the system
		// does when it brings back a screen after the process died.
		host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class), -1);
		// The longer 15000 ms timeout covers the detour through the start screen; the wait also
		// needs BaseApplication.flag to be 1.
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity && BaseApplicationFlag() == 1, 15000));
		assertTrue(BaseActivity.hasActivity());
		assertSame(host.top(), BaseActivity.getCurrentActivity());
		// After finishAll, the screen on top must be finishing.
		BaseActivity.finishAll();
		assertTrue(host.top().isFinishing());
	}

	/** An intent that asks the running main screen to close closes it. */
	@Test
	public void theRunningMainScreenClosesWhenAnIntentAsksIt() throws Exception {
		toMain();
		Activity main = host.top();
		// The intent targets the MainActivity that is already running, with KEY_CLOSE_APP set to
		// true.
		host.open(new Intent(main, MainActivity.class).putExtra("KEY_CLOSE_APP", true));
		assertTrue(main.isFinishing());
	}

	// ---- job 3 ----

	@Test
	public void meTabOpensTheSignInHubWhichClosesOnLoginSuccess() throws Exception {
		// Links WeiboStandIn.UID to user 2's "sina" open id before launch, so the Weibo sign-in
		// finds an existing account instead of going to registration.
		Object user = serverUser("13900000001");
		((Map<String, String>) field(user, "openIds")).put("sina", com.sina.weibo.sdk.WeiboStandIn.UID);
		toMain();
		tapTab(3);
		assertTrue(host.runUntil(() -> host.top() instanceof AuthorizeActivity, 3000));
		host.shot("account-hub");
		// Closing the hub returns to the main screen without logging in.
		host.click("authorizeCloseIB");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));

		tapTab(3);
		assertTrue(host.runUntil(() -> host.top() instanceof AuthorizeActivity, 3000));
		// The Weibo login must resolve to user "2" through the open id linked above.
		host.click("loginSinaBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		assertEquals("登录成功", AppHost.lastToast());
		assertEquals("2", MineInfoStore.getInstance().getMineInfo().getId());
	}

	// ---- job 4 ----

	@Test
	public void phoneLoginShowsTheServersMessageForAWrongPasswordThenLogsIn() throws Exception {
		toMain();
		tapTab(3);
		assertTrue(host.runUntil(() -> host.top() instanceof AuthorizeActivity, 3000));
		host.click("loginBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 3000));
		host.type("accountEdit", "13900000001");
		host.type("passwordEdit", "wrong1");
		host.shot("account-login");
		host.click("loginSubmitBtn");
		assertToast("手机号或密码错误");
		assertTrue(host.top() instanceof LoginActivity);

		host.type("passwordEdit", "user123");
		host.click("loginSubmitBtn");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
		assertEquals("登录成功", AppHost.lastToast());
		assertTrue(MineInfoStore.getInstance().isLogined());
		assertTrue(UIUtils.getContext().getSharedPreferences("user_info", 0).getString("user", "").contains("13900000001")
				|| UIUtils.getContext().getSharedPreferences("user_info", 0).getString("user", "").contains("\"2\""));
	}

	// ---- job 5 ----

	@Test
	public void qqLoginOfAnUnknownAccountLinksAPhoneAndLogsIn() throws Exception {
		// QQ's open id is linked to no server account, so login leads to RegisterActivity in
		// linking mode, with the password row GONE.
		toHub();
		host.click("loginBtn");
		waitFor(LoginActivity.class);
		host.click("loginQQBtn");
		waitFor(RegisterActivity.class);
		assertNotNull(onScreen("关联手机号"));
		assertEquals(View.GONE, host.view("passwordEditRoot").getVisibility());
		host.shot("account-link-phone");
		enterPhoneAndCode("13700000005");
		// After phone and code, the first field on the second page is filled with the QQ open id,
		// and the second field gets the age "24".
		assertEquals(com.tencent.tauth.Tencent.OPEN_ID, edits("container").get(0).getText().toString());
		edits("container").get(1).setText("24");
		host.click("register_btn");
		waitFor(MainActivity.class);
		assertEquals("注册成功", AppHost.lastToast());
		// The new server account must carry the QQ open id under "qq", and its id must be the one
		// the app now holds.
		Object user = serverUser("13700000005");
		assertNotNull(user);
		assertEquals(com.tencent.tauth.Tencent.OPEN_ID, ((Map<?, ?>) field(user, "openIds")).get("qq"));
		assertEquals(field(user, "id"), MineInfoStore.getInstance().getMineInfo().getId());
		assertTrue(MineInfoStore.getInstance().isLogined());
	}

	/**
	 * Both attempts expect the same toast text, so each waits for the shown-toast count to grow
	 * rather than for the text alone, which the first attempt would already satisfy.
	 */
	@Test
	public void aWeiboSignInThatFailsIsToldOnTheHub() throws Exception {
		toHub();
		try {
			// first the SSO itself fails, then the profile call after it meets no network
			for (int attempt = 0; attempt < 2; attempt++) {
				WeiboStandIn.failAuth = attempt == 0;
				WeiboStandIn.offline = attempt == 1;
				int shown = ShadowToast.shownToastCount();
				host.click("loginSinaBtn");
				assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() > shown, 3000));
				assertEquals("微博平台授权失败", AppHost.lastToast());
				assertTrue(host.top() instanceof AuthorizeActivity);
			}
		} finally {
			// The flags are static, so they are reset in finally; otherwise later tests in the
			// same run would inherit a failing Weibo.
			WeiboStandIn.failAuth = false;
			WeiboStandIn.offline = false;
		}
		assertFalse(MineInfoStore.getInstance().isLogined());
	}

	// ---- job 6 ----

	@Test
	public void registerWithPhoneCaptchaAndAvatarLogsInAtOnce() throws Exception {
		// Puts one magenta picture in the gallery so the image picker has something to select.
		AppHost.addPicture("me.jpg", Color.MAGENTA);
		toHub();
		host.click("registerBtn");
		waitFor(RegisterActivity.class);
		host.click("registerUserProtocolBtn");
		waitFor(WebViewActivity.class);
		host.run(1000);
		host.shot("account-agreement");
		// The agreement screen must load exactly Constants.Urls.USER_PROTOCOL.
		assertEquals(com.dalmelia.zmgm.Constants.Urls.USER_PROTOCOL, org.robolectric.Shadows.shadowOf(
				(android.webkit.WebView) host.view("zmgm_webView")).getLastLoadedUrl());
		host.back();
		waitFor(RegisterActivity.class);

		host.type("accountEdit", "13700000006");
		host.click("btn_getCode");
		String code = captchaFor("13700000006");
		// Picks a code that is always different from the real one: "11111" if the real code is
		// "00000", otherwise "00000".
		host.type("ed_foundPassword_code", code.equals("00000") ? "11111" : "00000");
		host.type("passwordEdit", "secret6");
		host.click("registerNextBtn");
		assertToast("验证码错误");
		host.type("ed_foundPassword_code", code);
		host.shot("account-register");
		host.click("registerNextBtn");
		waitFor(Register2Activity.class);

		// Grid child 0 is the camera cell, so child 1 is the first gallery picture, whose checkbox
		// selects it.
		host.click("iv_head_icon");
		waitFor(SelectImageAcitivity.class);
		host.run(300);
		host.shot("account-select-image");
		GridView grid = (GridView) host.view("gridView_select_pic");
		grid.getChildAt(1).findViewById(com.dalmelia.zmgm.utils.ResourcesUtils.id("checkbox_select_pic")).performClick();
		host.click("actionBarRightBtn");
		waitFor(CutActivity.class);
		host.run(300);
		host.shot("account-cut");
		host.click("btn_cut");
		waitFor(Register2Activity.class);
		edits("container").get(0).setText("小六");
		edits("container").get(1).setText("26");
		host.shot("account-register2");
		host.click("register_btn");
		waitFor(MainActivity.class);
		assertEquals("注册成功", AppHost.lastToast());
		Object user = serverUser("13700000006");
		// The password set on the first page and the nickname set on the second both reach the
		// server account.
		assertEquals("小六", field(user, "nickName"));
		assertEquals("secret6", field(user, "password"));
		String header = field(user, "headerUrl");
		assertNotNull(header);
		// The server logs each upload as "upload " followed by its URL; the match shows the avatar
		// file was sent to the URL stored as headerUrl.
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("upload " + header)));
		assertEquals("小六", MineInfoStore.getInstance().getMineInfo().getName());
	}

	/**
	 * Two taps before any reply: the server sends two codes, but only one countdown thread may run
	 * for this screen.
	 */
	@Test
	public void getCodeTappedTwiceBeforeTheReplyCountsDownOnce() throws Exception {
		toHub();
		host.click("registerBtn");
		waitFor(RegisterActivity.class);
		host.type("accountEdit", "13700000007");
		// tapped again before the first reply: two codes sent, one countdown
		host.view("btn_getCode").performClick();
		host.view("btn_getCode").performClick();
		assertTrue(host.runUntil(() -> server.log().stream().filter(l -> l.contains("captcha for 13700000007")).count() == 2, 5000));
		host.run(500);
		// Counts the live RegisterActivity$SecondThread threads whose enclosing-instance field
		// this$0 is this screen; exactly 1 means the second tap started no second countdown.
		Object screen = host.top();
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive()
				&& t.getClass().getName().endsWith("RegisterActivity$SecondThread")
				&& ReflectionHelpers.getField(t, "this$0") == screen).count());
	}

	// ---- job 7 ----

	@Test
	public void resetPasswordByCaptchaThenLogInWithIt() throws Exception {
		toHub();
		host.click("loginBtn");
		waitFor(LoginActivity.class);
		tap("忘记密码");
		waitFor(FoundPassWordActivity.class);
		host.type("accountEdit", "13900000001");
		host.click("btn_getCode");
		host.type("ed_foundPassword_code", captchaFor("13900000001"));
		// A five-character password is refused with a length toast, while "newpass1" is accepted.
		host.type("ed_foundPassword_password_1", "12345");
		host.shot("account-reset");
		tap("确定");
		assertToast("新密码长度不正确");
		host.type("ed_foundPassword_password_1", "newpass1");
		tap("确定");
		waitFor(LoginActivity.class);
		assertEquals("重置成功，请登录", AppHost.lastToast());
		// The server must hold the new password before the app logs in with it.
		assertEquals("newpass1", field(serverUser("13900000001"), "password"));

		// The app returns to LoginActivity, where both fields are typed again for a normal login.
		host.type("accountEdit", "13900000001");
		host.type("passwordEdit", "newpass1");
		host.click("loginSubmitBtn");
		waitFor(MainActivity.class);
		assertTrue(MineInfoStore.getInstance().isLogined());
	}

	// ---- job 8 ----

	@Test
	public void logoutFromSettingsRestartsTheAppAsAGuest() throws Exception {
		toMain();
		host.loginAs("13900000001", "user123");
		tapTab(3);
		host.click("userCenterSetting");
		waitFor(SettingActivity.class);
		host.shot("account-settings");
		// The logout toast is checked right after the click, before the app restarts.
		host.click("settingLogoutBtn");
		assertEquals("退出成功！", AppHost.lastToast());
		// Waits for a non-finishing MainActivity together with flag 1, so the old main screen,
		// still finishing, does not satisfy it.
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity && !host.top().isFinishing()
				&& host.top() != null && BaseApplicationFlag() == 1, 5000));
		assertFalse(MineInfoStore.getInstance().isLogined());
		// Logout must also empty GMClient's cookie store, so no session cookie outlives it.
		assertTrue(GMClient.cookieStore.getCookies().isEmpty());
		assertEquals("", UIUtils.getContext().getSharedPreferences("user_info", 0).getString("user", null));
		tapTab(3);
		waitFor(AuthorizeActivity.class);
	}

	/**
	 * Reads the static BaseApplication.flag; used by the process-death and logout tests.
	 */
	private static int BaseApplicationFlag() {
		return com.dalmelia.zmgm.BaseApplication.flag;
	}

	// ---- job 9 ----

	@Test
	public void editOwnProfileSendsNicknameBirthDateAndAvatar() throws Exception {
		ReflectionHelpers.setField(serverUser("13900000001"), "headerUrl", null); // signed up without an avatar
		toMain();
		host.loginAs("13900000001", "user123");
		tapTab(3);
		host.click("userCenterUserInfoSettingBtn");
		waitFor(UserInfoSettingActivity.class);
		host.shot("account-profile");
		edits("container").get(0).setText("新名字");

		// Clicking the age row opens a dialog, found as the latest dialog the Robolectric shadow
		// tracked.
		host.click("rawUserSettingContentLabelLabel");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((DatePicker) dialog.findViewById(com.dalmelia.zmgm.utils.ResourcesUtils.id("datePicker"))).JumpTo("1995:3:8");
		host.run(300);
		host.shot("account-date-picker");
		dialog.findViewById(com.dalmelia.zmgm.utils.ResourcesUtils.id("button_ok")).performClick();
		host.run(100);
		// the row shows the age on that birth date
		assertEquals(String.valueOf(Period.between(LocalDate.of(1995, 3, 8), LocalDate.now()).getYears()),
				((TextView) host.view("rawUserSettingContentLabelLabel")).getText().toString());

		host.click("iv_head_icon");
		waitFor(SelectImageAcitivity.class);
		host.run(300);
		GridView grid = (GridView) host.view("gridView_select_pic");
		// Position 0 is the camera cell, so this avatar comes from a camera shot rather than from
		// a gallery picture.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor(CutActivity.class);
		host.run(300);
		host.click("btn_cut");
		waitFor(UserInfoSettingActivity.class);
		// Saving sends the name, the birth date and the avatar, then returns to the main screen,
		// where the profile shows the new nickname.
		host.click("actionBarRightBtn");
		waitFor(MainActivity.class);
		assertEquals("修改成功！", AppHost.lastToast());
		Object user = serverUser("13900000001");
		assertEquals("新名字", field(user, "nickName"));
		// field returns a boxed Integer here; the cast unboxes it for assertEquals(long, long).
		assertEquals(1995, (int) field(user, "birthYear"));
		assertEquals(3, (int) field(user, "birthMonth"));
		assertEquals(8, (int) field(user, "birthDay"));
		String header = field(user, "headerUrl");
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("upload " + header)));
		assertEquals("新名字", ((TextView) host.view("userCenterNickname")).getText().toString());
	}

	@Test
	public void avatarFromAWidePictureKeepsItsShapeAndACameraShotSurvivesThePickerBeingRecreated() throws Exception {
		// a picture 2000 by 300: only its height is under the cutter's 500
		Uri wide = AppHost.addPicture("wide.jpg", Color.CYAN);
		// Overwrites the added picture's file with a 2000 by 300 JPEG, so the picker lists a very
		// wide image.
		Bitmap picture = Bitmap.createBitmap(2000, 300, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(AppHost.dataOf(wide))) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		toMain();
		host.loginAs("13900000001", "user123");
		tapTab(3);
		host.click("userCenterUserInfoSettingBtn");
		waitFor(UserInfoSettingActivity.class);
		host.click("iv_head_icon");
		waitFor(SelectImageAcitivity.class);
		host.run(300);
		GridView grid = (GridView) host.view("gridView_select_pic");
		grid.getChildAt(1).findViewById(com.dalmelia.zmgm.utils.ResourcesUtils.id("checkbox_select_pic")).performClick();
		host.click("actionBarRightBtn");
		waitFor(CutActivity.class);
		Bitmap shown = cutterPicture();
		// The cutter must keep the ratio: 2000 / 300 is about 6.67, within 0.01, so the image was
		// neither squared nor stretched.
		assertEquals(2000f / 300, (float) shown.getWidth() / shown.getHeight(), 0.01f);
		// Closing the cutter returns to the picker, so the camera half of the test starts from
		// there.
		host.click("cutCloseIB");
		waitFor(SelectImageAcitivity.class);

		// the camera cell, and the system recreates the picker while the camera is in front
		grid = (GridView) host.view("gridView_select_pic");
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Recreates the picker while the camera result is pending; the shot must still reach
		// CutActivity.
		host.recreate();
		waitFor(CutActivity.class);
		host.run(300);
		assertEquals(CutActivity.class, host.top().getClass());
		shown = cutterPicture();
		// The camera shot is expected as 640 by 480, a ratio of about 1.33.
		assertEquals(640f / 480, (float) shown.getWidth() / shown.getHeight(), 0.01f);
	}

	private Bitmap cutterPicture() {
		// Takes the first PhotoView under the top screen's decor view; its drawable must be a
		// BitmapDrawable, or the cast below throws.
		ImageView view = (ImageView) find(host.top().getWindow().getDecorView(), v -> v instanceof PhotoView);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	// ---- job 10 ----

	@Test
	public void meTabShowsTheProfileAndItsRowsOpenTheirScreens() throws Exception {
		// Before login, admin follows user "2" and user 2 lists "1" as a follower, so both counts
		// are above zero and can be compared with the maps' sizes.
		Object admin = serverUser("13800000000");
		Object user = serverUser("13900000001");
		((Map<String, Long>) field(admin, "following")).put("2", 1L);
		((Map<String, Long>) field(user, "followers")).put("1", 1L);
		toMain();
		host.loginAs("13800000000", "admin123");
		tapTab(3);
		host.run(300);
		host.shot("account-me");
		assertEquals(field(admin, "nickName"), ((TextView) host.view("userCenterNickname")).getText().toString());
		assertEquals(field(admin, "zgmId"), ((TextView) host.view("userCenterAccount")).getText().toString());
		assertEquals(String.valueOf(((Map<?, ?>) field(admin, "following")).size()),
				((TextView) host.view("userCenterFollowingCountLabel")).getText().toString());
		assertEquals(String.valueOf(((Map<?, ?>) field(admin, "followers")).size()),
				((TextView) host.view("userCenterFollowCountLabel")).getText().toString());

		// ids[i] must open screens[i], so the two arrays must keep the same length and order.
		String[] ids = {"userCenterPicGallery", "userCenterJoined", "userCenterJoinedCoterie", "userCenterSetting",
				"userCenterCreateCoterie", "userCenterFollowingBtn", "userCenterFollowBtn", "userCenterUserInfoSettingBtn"};
		Class<?>[] screens = {PhotosActivity.class, DynamicActivity.class, MyCoterieActivity.class, SettingActivity.class,
				CoterieManageActivity.class, FollowingActivity.class, FollowersActivity.class, UserInfoSettingActivity.class};
		for (int i = 0; i < ids.length; i++) {
			host.click(ids[i]);
			waitFor(screens[i]);
			// Each row is checked from the main screen: the test goes back and waits for
			// MainActivity before the next click.
			host.back();
			waitFor(MainActivity.class);
		}
	}
}
