/*
 * Event payload carrying the Class for which a pull-to-refresh succeeded, set in the constructor
 * and exposed by a getter and setter.
 */
package com.dalmelia.zmgm.eventmessages;

public class OnPullToRefreshSuccessMessage {
    private Class onSuccessClass;

    public OnPullToRefreshSuccessMessage(Class onSuccessClass){
        this.onSuccessClass = onSuccessClass;
    }

    public Class getOnSuccessClass() {
        return onSuccessClass;
    }

    public void setOnSuccessClass(Class onSuccessClass) {
        this.onSuccessClass = onSuccessClass;
    }

}
