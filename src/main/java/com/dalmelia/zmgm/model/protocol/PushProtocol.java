/*
 * Holds a push message's title, ticker text, body, target location and pop flag as plain data.
 */
package com.dalmelia.zmgm.model.protocol;

/**
 * 推送消息内容；点击通知打开 zmgm://location
 */
public class PushProtocol {

	private String title;
	/**
	 * The ticker text is a separate field from title and content, so each can be set on its own.
	 */
	private String tickerText;
	private String content;
	/**
	 * The location value the notification opens; nothing here checks its form.
	 */
	private String location;
	/** 是否弹出 */
	private boolean pop;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTickerText() {
		return tickerText;
	}

	public void setTickerText(String tickerText) {
		this.tickerText = tickerText;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPop(boolean pop) {
		this.pop = pop;
	}
}
