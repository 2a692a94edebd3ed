package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.UserInfo;

/**
 * 获取用户返回协议
 */
public class UserProtocol extends ResponseProtocol<UserInfo> {
}
