package com.dalmelia.zmgm.http.refrush;

import com.dalmelia.zmgm.model.domain.UserInfo;

/**
 * UserInfo的通知节点
 *
 */
public class RefrushNodeUserInfo extends RefrushNodeData<UserInfo> {

	 
}
