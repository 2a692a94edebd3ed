package com.dalmelia.zmgm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dalmelia.zmgm.AppHost;
import com.dalmelia.zmgm.AppTestCase;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.activity.AuthorizeActivity;
import com.dalmelia.zmgm.ui.activity.LoginActivity;
import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.utils.UIUtils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Session and account jobs (jobs.md A 1, 3-10), each from the launcher against the backend replacement. */
public class AccountJobsTest extends AppTestCase {

	// ---- helpers: the backend replacement's data (package-private there) ----

	private Object store() {
		return ReflectionHelpers.getField(server, "store");
	}

	private Object serverUser(String phone) {
		Map<String, Object> users = ReflectionHelpers.getField(store(), "users");
		for (Object u : users.values()) {
			if (phone.equals(ReflectionHelpers.getField(u, "phone"))) {
				return u;
			}
		}
		return null;
	}

	private static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/** The code the server's SMS stand-in last wrote to its log for phone. */
	private String captchaFor(String phone) throws Exception {
		String prefix = "captcha for " + phone + ": ";
		assertTrue(host.runUntil(() -> server.log().stream().anyMatch(l -> l.contains(prefix)), 5000));
		String code = null;
		for (String line : server.log()) {
			if (line.contains(prefix)) {
				code = line.substring(line.indexOf(prefix) + prefix.length()).trim();
			}
		}
		return code;
	}

	private void tapTab(int index) throws Exception {
		((ViewGroup) host.view("myTabs")).getChildAt(index).performClick();
		host.run(200);
	}

	private void assertToast(String text) throws Exception {
		host.runUntil(() -> text.equals(AppHost.lastToast()), 5000);
		assertEquals(text, AppHost.lastToast());
	}

	private void toMain() throws Exception {
		host.launch();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5000));
	}

	// ---- job 1 ----

	@Test
	public void storedLoginIsRefreshedAtLaunchAndAnExpiredOneGoesOnAsGuest() throws Exception {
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
		assertEquals("", UIUtils.getContext().getSharedPreferences("user_info", 0).getString("user", null));
	}

	// ---- job 3 ----

	@Test
	public void meTabOpensTheSignInHubWhichClosesOnLoginSuccess() throws Exception {
		Object user = serverUser("13900000001");
		((Map<String, String>) field(user, "openIds")).put("sina", com.sina.weibo.sdk.WeiboStandIn.UID);
		toMain();
		tapTab(3);
		assertTrue(host.runUntil(() -> host.top() instanceof AuthorizeActivity, 3000));
		host.shot("account-hub");
		host.click("authorizeCloseIB");
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 3000));

		tapTab(3);
		assertTrue(host.runUntil(() -> host.top() instanceof AuthorizeActivity, 3000));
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
}
