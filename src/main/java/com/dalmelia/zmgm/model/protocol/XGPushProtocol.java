package com.dalmelia.zmgm.model.protocol;

/**
 * Class: 信鸽返回协议
 */
public class XGPushProtocol extends PushProtocol {
}
