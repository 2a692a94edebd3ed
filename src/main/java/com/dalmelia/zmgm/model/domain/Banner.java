/*
 * Plain bean for one banner: its title, image URL and link URL, plus the text and icon used when
 * the linked page is shared. Being Serializable, it can be put into an Intent or Bundle.
 */
package com.dalmelia.zmgm.model.domain;

import java.io.Serializable;

/**
 * 圈子页顶部的横幅，来自在线参数，点击打开网页
 */
public class Banner implements Serializable {

	private String title;
	private String img_url;
	private String link_url;
	/** 分享网页时的文字 */
	private String share_content;
	/** 分享网页时的图标 */
	private String icon_image_url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public String getIcon_image_url() {
		return icon_image_url;
	}

	public void setIcon_image_url(String icon_image_url) {
		this.icon_image_url = icon_image_url;
	}
}
