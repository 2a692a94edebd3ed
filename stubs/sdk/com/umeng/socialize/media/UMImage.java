/* Stand-in for the Umeng social SDK (not served by any registry): the picture of a share, by URL or drawable id. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private String url;
	private int resId;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
