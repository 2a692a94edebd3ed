package com.dalmelia.zmgm.eventmessages;

/**
 * 打开“新”，并且刷新
 *
 */
public class JumpNewAndRefreshMessage {
}
