/*
 * An image button that switches between two images through a StatusDrawable it listens to, and
 * wraps any click listener so clicks can be swallowed on demand. Callers set the two IDs with
 * initStatusResIds, then call changeStatus to toggle or to set a code. The StatusDrawable calls
 * back onStatusChange with the new ID, which becomes the image. The intercept flag is read at
 * click time, so it can be switched before or after a listener is set.
 */
package com.dalmelia.zmgm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class StatusImageButton extends ImageButton implements StatusDrawable.StatusChangeListener {

    private StatusDrawable status = new StatusDrawable(this);

    public StatusImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StatusImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusImageButton(Context context) {
        super(context);
    }

    @Override
    public void onStatusChange(int status) {
        // The argument is a drawable resource ID, as StatusDrawable passes it, not a status code.
        setImageResource(status);
    }

    public void changeStatus() {
        if (getStatusCode() == StatusDrawable.STATUS_CODE_1) {
            changeStatus(StatusDrawable.STATUS_CODE_2);
        }else if(getStatusCode() == StatusDrawable.STATUS_CODE_2){
            changeStatus(StatusDrawable.STATUS_CODE_1);
        }
    }
    
    public void changeStatus(int statusCode) {
        status.setStatusCode(statusCode);
    }
    
    public int getStatusCode() {
        return status.getStatusCode();
    }

    /**
     * Setting the IDs does not change the shown image; the image changes only on the next actual
     * status change.
     */
    public void initStatusResIds(int status1ResId, int status2ResId){
        status.setStatus1DrawableResId(status1ResId);
        status.setStatus2DrawableResId(status2ResId);
    }
    
    private boolean isProxyInterceptClickEvent = false;
    
    public void proxyInterceptClickEvent() {
        this.isProxyInterceptClickEvent = true;
    }
    
    public void proxyUninterceptClickEvent() {
        this.isProxyInterceptClickEvent = false;
    }
    
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Every listener is wrapped, so the intercept flag also covers listeners that were set
        // before interception was turned on.
        OnClickListenerProxy proxyClickListener = new OnClickListenerProxy(l);
        super.setOnClickListener(proxyClickListener);
    }

    public class OnClickListenerProxy implements OnClickListener {
        
        private OnClickListener proxyer;
        
        public OnClickListenerProxy(OnClickListener proxyer) {
            this.proxyer = proxyer;
        }
        
        @Override
        public void onClick(View v) {
            if (onClickProxy(v)) {
                proxyer.onClick(v);
            }
        }
        
        public boolean onClickProxy(View v) {
            return !isProxyInterceptClickEvent;
        }
    }
}
