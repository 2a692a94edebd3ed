/*
 * Response type whose data is a list of LikedCoterieUserInfo entries.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.dto.LikedCoterieUserInfo;

import java.util.List;

public class LikedCoterieUserProtocol extends
		ResponseProtocol<List<LikedCoterieUserInfo>> {
}
