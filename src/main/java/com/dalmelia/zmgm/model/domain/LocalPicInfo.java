/*
 * Describes one album picture by its path and the time it was added, with a mutable selection
 * flag.
 */
package com.dalmelia.zmgm.model.domain;

/**
 * 相册里的一张图片
 */
public class LocalPicInfo {

	/** file:// 开头的路径 */
	private String path;
	/** 加入相册的时间，毫秒 */
	private Long date;
	/**
	 * Starts false, while path and date are fixed by the constructor.
	 */
	private boolean selected;

	public LocalPicInfo(String path, Long date) {
		this.path = path;
		this.date = date;
	}

	public String getPath() {
		return path;
	}

	public Long getDate() {
		return date;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
