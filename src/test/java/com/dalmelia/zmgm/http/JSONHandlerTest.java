package com.dalmelia.zmgm.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalmelia.zmgm.AppTestCase;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;
import com.dalmelia.zmgm.model.protocol.LoginProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.service.FeedsService;
import com.dalmelia.zmgm.model.service.FollowService;
import com.dalmelia.zmgm.model.service.LoginService;
import com.dalmelia.zmgm.model.service.ServiceFactory;
import com.dalmelia.zmgm.ui.activity.MainActivity;
import com.dalmelia.zmgm.ui.dialog.NeedLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** JSONHandler: a reply becomes the callback's model, a failure its status, and "relogin" the sign-in dialog. */
public class JSONHandlerTest extends AppTestCase {

	@Test
	public void repliesBecomeModelsFailuresAndRelogin() throws Exception {
		host.launch();
		// The start only has to reach MainActivity; the calls below go to the backend directly.
		host.runUntil(() -> host.top() instanceof MainActivity, 5000);

		// 2xx: the list parses into the handler's generic type, nested owner and pictures included
		final AtomicReference<BlogsListProtocol> feeds = new AtomicReference<BlogsListProtocol>();
		ServiceFactory.create(FeedsService.class).getAllFeeds(new CallBack<BlogsListProtocol>() {
			@Override
			public void onSuccess(BlogsListProtocol object) {
				feeds.set(object);
			}

			@Override
			public void onFailture(ResponseProtocol object) {
			}
		});
		assertTrue(host.runUntil(() -> feeds.get() != null, 5000));
		// The seed must hold at least one post, or get(0) throws.
		BlogsListProtocol.FeedInList first = feeds.get().getData().get(0);
		assertEquals("ok", feeds.get().getStatus());
		assertNotNull(first.getOwner().getName());
		assertTrue(first.getCreateTime() > 0);

		// non-2xx with a body: onFailture gets the server's status and message
		final AtomicReference<ResponseProtocol> failure = new AtomicReference<ResponseProtocol>();
		LoginService.getInstance().login("13800000000", "wrong-password", new CallBack<LoginProtocol>() {
			@Override
			public void onSuccess(LoginProtocol object) {
			}

			@Override
			public void onFailture(ResponseProtocol object) {
				failure.set(object);
			}
		});
		assertTrue(host.runUntil(() -> failure.get() != null, 5000));
		assertEquals("failed", failure.get().getStatus());
		assertNotNull(failure.get().getMsg());

		// "relogin" from a call that needs a login: the sign-in dialog opens over the screen
		ServiceFactory.create(FollowService.class).followTarget("1", new CallBack<UserProtocol>() {
			@Override
			public void onSuccess(UserProtocol object) {
			}

			@Override
			public void onFailture(ResponseProtocol object) {
			}
		});
		// The dialog's type is checked, not whether it is showing.
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof NeedLoginDialog, 5000));
	}
}
