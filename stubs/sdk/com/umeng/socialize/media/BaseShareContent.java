/* Stand-in for the Umeng social SDK (not served by any registry): what a share sends to a platform. */
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	protected String shareContent;
	protected String title;
	protected String targetUrl;
	protected UMImage shareImage;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}
}
