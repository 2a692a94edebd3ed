/* Stand-in for the Sina Weibo SDK (not served by any registry): a share message. */
package com.sina.weibo.sdk.api;

/**
 * Unlike the SDK's message, this one has no image or media part.
 */
public class WeiboMultiMessage {
	public TextObject textObject;
}
