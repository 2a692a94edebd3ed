/* Stand-in for the Sina Weibo SDK (not served by any registry): text part of a share message. */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
