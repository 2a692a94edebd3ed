/*
 * Serves fixed share, invite and banner texts and links from an eager singleton, building each
 * link from the API base url at call time.
 */
package com.dalmelia.zmgm.module;

import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.utils.UIUtils;

/**
 * 在线参数：分享、邀请的文案和链接，发现页的轮播图。
 * 在线参数服务（友盟）不在此处，这里给出默认值；链接都指向 API 服务器。
 */
public class OnLineParams {

	private static OnLineParams instance = new OnLineParams();

	private OnLineParams() {
	}

	public static OnLineParams getInstance() {
		return instance;
	}

	/** @好友 时附带的文字 */
	public String getAt_friends_content() {
		return "快来看看我发的蜜语吧~";
	}

	public String getAt_friends_url() {
		// Same target as getInvite_friends_url: the API root with a trailing slash.
		return Constants.Urls.API.getURL() + "/";
	}

	/**
	 * 轮播图，JSON 数组（Banner: img_url, link_url, title, share_content, icon_image_url），默认一张：服务器的用户协议页，图片为应用图标
	 */
	public String getBanners() {
		String logo = "android.resource://" + UIUtils.getContext().getPackageName() + "/drawable/icon_logo";
		return "[{\"title\":\"用户协议\",\"img_url\":\"" + logo + "\",\"link_url\":\"" + Constants.Urls.API.getURL()
				+ "/protocol.html\",\"share_content\":\"发帖之前请先读一读社区的用户协议\"}]";
	}

	public String getBlog_share_title() {
		return "分享一条蜜语";
	}

	/**
	 * 分享动态的链接，[blog] 替换为动态 id
	 */
	public String getBlog_share_url() {
		// Callers must replace the [blog] marker themselves; for example, post id 42 gives
		// .../feeds?feed_id=42.
		return Constants.Urls.API.getURL() + "/feeds?feed_id=[blog]";
	}

	public String getInvite_friends_content() {
		return "快来和我一起分享蜜语吧~";
	}

	public String getInvite_friends_title() {
		return "邀请好友";
	}

	public String getInvite_friends_url() {
		return Constants.Urls.API.getURL() + "/";
	}
}
