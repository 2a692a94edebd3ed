/*
 * Response type whose data is a list of LikedUserInfo entries.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.dto.LikedUserInfo;

import java.util.List;

public class LikedUserProtocol extends
		ResponseProtocol<List<LikedUserInfo>> {
}
