/*
 * An image span that carries an optional string payload and an optional listener. ImageSpan has no
 * touch handling of its own, so a touch handler must find the span and call onClick, which hands
 * the payload to the listener.
 */
package com.dalmelia.zmgm.ui.spanable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;
import android.view.View;

public class ClickAbleImageSpan extends ImageSpan {

	private onSpanClickListener listener = null;
	/**
	 * Only the (Bitmap, String) constructor or setData fills this, so spans made with any other
	 * constructor pass null to the listener.
	 */
	private String data = null;
	
	private void init(){
		
		
		
	}
	

	public ClickAbleImageSpan(Bitmap b, String s) {
		super(b);
		data = s;
		init();
	}

	/**
	 * Does nothing when no listener is set, and the widget argument is not used.
	 */
	public void onClick(View widget) {
		 
		if(listener != null){
			listener.onClick(data);
			
		}
		
	}

	public ClickAbleImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	public ClickAbleImageSpan(Context context, Bitmap b, int verticalAlignment) {
		super(context, b, verticalAlignment);
	}

	public ClickAbleImageSpan(Context context, Uri uri) {
		super(context, uri);
	}

	public ClickAbleImageSpan(Context context, Uri uri, int verticalAlignment) {
		super(context, uri, verticalAlignment);
	}

	public ClickAbleImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public ClickAbleImageSpan(Context context, int resourceId,
			int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	public ClickAbleImageSpan(Bitmap b, int verticalAlignment) {
		super(b, verticalAlignment);
	}

	public ClickAbleImageSpan(Drawable d, String source) {
		super(d, source);
	}

	public ClickAbleImageSpan(Drawable d, String source, int verticalAlignment) {
		super(d, source, verticalAlignment);
	}

	public ClickAbleImageSpan(Drawable d) {
		super(d);
	}

	public ClickAbleImageSpan(Drawable d, int verticalAlignment) {
		super(d, verticalAlignment);
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}

	
	public onSpanClickListener getListener() {
		return listener;
	}
	
	public void setListener(onSpanClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Receives the span's payload on click, which may be null as noted on the data field.
	 */
	public interface onSpanClickListener{
	
		public void onClick(String data);
	}
	
	
}
