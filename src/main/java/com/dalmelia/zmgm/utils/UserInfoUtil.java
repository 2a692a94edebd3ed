/*
 * Returns MineInfoStore's own user info when its checkUserId gives a non-null result for the id,
 * and otherwise the followed user that MineFollowStore finds for it.
 */
package com.dalmelia.zmgm.utils;

import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.service.MineFollowStore;
import com.dalmelia.zmgm.model.service.MineInfoStore;

public class UserInfoUtil {
	public static UserInfo getFullUserInfo(String userId){
		if(MineInfoStore.getInstance().checkUserId(userId)!=null){
			return MineInfoStore.getInstance().getMineInfo();
		}else{
			return MineFollowStore.getInstance().findFollowing(userId);
		}
	}
}
