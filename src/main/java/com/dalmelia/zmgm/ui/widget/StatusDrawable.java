/*
 * Holds two drawable resource IDs and a current status code of 1 or 2, and tracks which ID is
 * current. setStatusCode changes the code and reports the matching resource ID to an optional
 * listener, while statusChange toggles without notifying anyone.
 */
package com.dalmelia.zmgm.ui.widget;

public class StatusDrawable {
    
    public static final int STATUS_CODE_1 = 1;
    public static final int STATUS_CODE_2 = 2;
    
    private int status1ResId = 0;
    private int status2ResId = 0;
    private int statusCode = STATUS_CODE_1;
    /**
     * This takes status1ResId while that field is still 0, so the current drawable is 0 until the
     * status changes.
     */
    private int statusDrawable = status1ResId;

    public interface StatusChangeListener {
        public void onStatusChange(int status);
    }
    
    private StatusChangeListener changeListner;
    
    public StatusDrawable() {
    }
    
    public StatusDrawable(StatusChangeListener listener) {
        changeListner = listener;
    }
    
    public void setStatus1DrawableResId(int resId) {
        status1ResId = resId;
    }
    
    public int getStatus1DrawableResId() {
        return status1ResId;
    }
    
    public void setStatus2DrawableResId(int resId) {
        status2ResId = resId;
    }
    
    public int getStatus2DrawableResId() {
        return status2ResId;
    }
    
    /**
     * 只能在status1ResId和status2ResId都设置过的前提下使用
     */
    public void statusChange() {
        if (statusCode == STATUS_CODE_1) {
            statusCode = STATUS_CODE_2;
            statusDrawable = status2ResId;
        }else {
            statusCode = STATUS_CODE_1;
            statusDrawable = status1ResId;
        }
    }
    
    public void setChangeListner(StatusChangeListener listner) {
        this.changeListner = listner;
    }
    
    /**
     * Does nothing when the code is unchanged. A code other than 1 or 2 is still stored, but the
     * drawable keeps its old value and the listener receives that old ID.
     */
    public void setStatusCode(int code) {
        if (statusCode != code) {
            statusCode = code;
            if (code == STATUS_CODE_1) {
                statusDrawable = status1ResId;
            } else if (code == STATUS_CODE_2) {
                statusDrawable = status2ResId; 
            }
            if (changeListner != null) {
                // The listener receives the drawable resource ID, not the status code.
                changeListner.onStatusChange(statusDrawable);
            }
        }
    }
    
    public int getStatusCode() {
        return statusCode;
    }
}
