/*
 * Event payload holding a Class value that names the class meant to receive a refresh notice, set
 * at construction and replaceable by the setter.
 */
package com.dalmelia.zmgm.eventmessages;

public class NeedRefreshMessage {

    // 需要接受通知的class
    private Class needRefreshMessage;

    public NeedRefreshMessage(Class needRefreshMessage){
        this.needRefreshMessage = needRefreshMessage;
    }

    public Class getNeedRefreshMessage() {
        return needRefreshMessage;
    }

    public void setNeedRefreshMessage(Class needRefreshMessage) {
        this.needRefreshMessage = needRefreshMessage;
    }
}
