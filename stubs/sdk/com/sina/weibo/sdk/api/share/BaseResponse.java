/* Stand-in for the Sina Weibo SDK (not served by any registry): answer of a share request. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	/** 0 done, 1 cancelled, 2 failed. */
	public int errCode;
}
