/*
 * Models one post both as parsed server JSON and as a row of the local feed table that FeedDao
 * manages. Only fields marked @DatabaseField are stored in that table. Image urls, owner, coterie
 * and the list of likers live only in memory and in Java serialization, and are absent from a post
 * read back from the cache. fastjson also fills imageUrls from image_urls and createTime from
 * created.
 */
package com.dalmelia.zmgm.model.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalmelia.zmgm.dao.FeedDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子（蜜语）；本地缓存用 FeedDao，以 id 为主键
 */
@DatabaseTable(tableName = "feed", daoClass = FeedDao.class)
public class FeedInfo implements Serializable {

	/**
	 * The server id is also the table's primary key, so saving a post with an existing id
	 * addresses the same row rather than a new one.
	 */
	@DatabaseField(id = true)
	private String id;
	/** 链接帖（feedType 3）的标题 */
	@DatabaseField
	private String title;
	/** 链接帖（feedType 3）的地址 */
	@DatabaseField
	private String url;
	@DatabaseField
	private String content;
	/** 0、1、2 图文卡片，3 链接卡片 */
	@DatabaseField
	private int feedType;
	/** 发布到的圈子id，只在发布时用 */
	@DatabaseField
	private String channelId;
	@DatabaseField
	private String localCity;
	/**
	 * This is not a database column, so a post read from the cache comes back with this list null.
	 */
	@JSONField(alternateNames = {"image_urls"})
	private ArrayList<String> imageUrls;
	/**
	 * Owner and coterie are nested objects without database columns, so both are null after a
	 * cache read.
	 */
	private UserInfo owner;
	private Coterie coterie;
	/** 毫秒 */
	@JSONField(alternateNames = {"created"})
	@DatabaseField
	private long createTime;
	/** 毫秒，翻页用 */
	@DatabaseField
	private long updated;
	/** 热门排序 */
	@DatabaseField
	private String orderNum;
	/**
	 * Like and comment counts are stored as received and change only through their setters.
	 */
	@DatabaseField
	private int likeCount;
	@DatabaseField
	private int commentCount;
	/** 我是否赞过 */
	@DatabaseField
	private boolean isliked;
	/**
	 * Not persisted either, so only an in-memory or serialized copy carries the likers.
	 */
	private List<UserInfo> likeUserList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFeedType() {
		return feedType;
	}

	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getLocalCity() {
		return localCity;
	}

	public void setLocalCity(String localCity) {
		this.localCity = localCity;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public UserInfo getOwner() {
		return owner;
	}

	public void setOwner(UserInfo owner) {
		this.owner = owner;
	}

	public Coterie getCoterie() {
		return coterie;
	}

	public void setCoterie(Coterie coterie) {
		this.coterie = coterie;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdated() {
		return updated;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * The getter is named isIsliked because the field itself is called isliked.
	 */
	public boolean isIsliked() {
		return isliked;
	}

	public void setIsliked(boolean isliked) {
		this.isliked = isliked;
	}

	public List<UserInfo> getLikeUserList() {
		return likeUserList;
	}

	public void setLikeUserList(List<UserInfo> likeUserList) {
		this.likeUserList = likeUserList;
	}
}
