package com.dalmelia.zmgm.model.dto;

/**
 * A coterie follower: the LikedUserInfo fields plus the follow time (created, ms), which pages the
 * follower list.
 */
public class LikedCoterieUserInfo extends LikedUserInfo {

	/**
	 * Boxed, so it stays null when the server omits created.
	 */
	private Long created;

	public Long getCreated() {
		return created;
	}

	public void setCreated(Long created) {
		this.created = created;
	}
}
