/* Stand-in for the Xiaomi push SDK (not served by any registry): a pushed message. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private String content;
	private String extra;

	/** content and extra are JSON texts. */
	public MiPushMessage(String content, String extra) {
		this.content = content;
		this.extra = extra;
	}

	public String getContent() {
		return content;
	}

	public String getExtra() {
		return extra;
	}
}
