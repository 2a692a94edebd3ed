package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.UserInfo;

/**
 * 注册 返回协议
 */
public class RegisterProtocal extends ResponseProtocol<UserInfo> {
}
