package com.dalmelia.zmgm.module;

import java.util.Observer;

/**
 * 消息观察者：新消息（私信）到达时 update(Observable, Object) 被调用
 */
public interface IMessageObserver extends Observer {
}
