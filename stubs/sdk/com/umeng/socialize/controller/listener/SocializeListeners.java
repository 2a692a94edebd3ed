/* Stand-in for the Umeng social SDK (not served by any registry): the listeners of sign-in, profile and share calls. */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		/** value holds "uid", "access_token" and "expires_in". */
		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface UMDataListener {
		void onStart();

		/** status 200 on success; info holds "openid", "nickname" and "headimgurl". */
		void onComplete(int status, Map<String, Object> info);
	}

	public interface SnsPostListener {
		void onStart();

		/** eCode 200 on success. */
		void onComplete(SHARE_MEDIA platform, int eCode);
	}
}
