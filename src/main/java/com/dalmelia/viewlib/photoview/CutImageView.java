/*
 * Lays a dimmed mask with a clear circular or square window over a zoomable RectAblePhotoView
 * child that fills the layout. Every dispatchDraw rebuilds the mask bitmap at the current size,
 * draws the child, then composites the mask and a white outline on top. The frame's half-size is
 * one third of the screen width, the same value the child crops with, and getCutedBitmap returns
 * the child's crop.
 */
package com.dalmelia.viewlib.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalmelia.viewlib.Constants;

public class CutImageView extends RelativeLayout{

	private Point mCenterPoint;
	private int mRadius;
	private RectAblePhotoView rectAblePhotoView;
	private  Bitmap mFgBitmap;
	private Canvas mFgCanvas;
	
	private Paint mRoundPaint;
	private Paint mFgroundPaint;
	private Paint paint;
	private int type = Constants.CUT_CIRCLE;
	private RectF mRect;
	
	
	public CutImageView(Context context) {
		super(context);
		init();
	}
	public CutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Bitmap.createBitmap throws on a zero width or height, so this needs the view to be laid out
	 * first; each call allocates a new mask.
	 */
	public void initV() {
		
		mCenterPoint = new Point();
		mCenterPoint.set(getWidth()/2, getHeight()/2);
		mRect = new RectF(0, 0, getWidth(), getHeight());
		mFgBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		 mFgCanvas = new Canvas(mFgBitmap);
	}
	
	public CutImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		rectAblePhotoView = new RectAblePhotoView(getContext());
		rectAblePhotoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(rectAblePhotoView);
		 
		
		// On a 1080-pixel-wide screen this is 360, giving a 720-pixel circle or square.
		mRadius = getScreenWidth() * 1 / 3;
		
		
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);
		paint.setStrokeWidth(4);
		 
		mRoundPaint = new Paint();
		mRoundPaint.setStrokeWidth(mRadius);
		mRoundPaint.setAntiAlias(true);
		mRoundPaint.setARGB(255, 255, 255, 255);
		mRoundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		// XOR with the opaque cut shape leaves it transparent inside the dimmed overlay
		mFgroundPaint = new Paint();
		mFgroundPaint.setAntiAlias(true);
		mFgroundPaint.setARGB(185, 0, 0, 0);
		mFgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
			
		
		
	}

	
	 /**
	  * The child is drawn before the overlay so the mask and outline end up above the photo.
	  */
	 protected void dispatchDraw(Canvas canvas) {
		 
		 initV();
		 super.dispatchDraw(canvas);
		 if(type== Constants.CUT_CIRCLE){
			 // The shape must already be on the mask when the full-size rectangle is XORed in.
			 mFgCanvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mRadius, mRoundPaint);
				mFgCanvas.drawRect(mRect, mFgroundPaint);
				canvas.drawBitmap(mFgBitmap,null,mRect,paint);
				canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mRadius, paint);	 
		 }else{
			 // Square of side 2*mRadius around the center, the area RectAblePhotoView crops.
			 mFgCanvas.drawRect(mCenterPoint.x-mRadius, mCenterPoint.y-mRadius, mCenterPoint.x+mRadius, mCenterPoint.y+mRadius, mRoundPaint);
				mFgCanvas.drawRect(mRect, mFgroundPaint);
				canvas.drawBitmap(mFgBitmap,null,mRect,paint);
				canvas.drawRect(mCenterPoint.x-mRadius, mCenterPoint.y-mRadius, mCenterPoint.x+mRadius, mCenterPoint.y+mRadius,paint);	
		 }
			 
		}
	
	
	
	 
	public String getCutedImagePath(){
		rectAblePhotoView.getRectedBitmap();
		return null;
	}
	
	public Bitmap getCutedBitmap(){
		return  rectAblePhotoView.getRectedBitmap();
	}
	public void setImageResource(int id){
		rectAblePhotoView.setImageResource(id);
	}
	public void setImageBitmap(Bitmap bitmap){
		rectAblePhotoView.setImageBitmap(bitmap);
	}


	private int getScreenWidth(){
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		 DisplayMetrics m = new DisplayMetrics();
		 wm.getDefaultDisplay().getMetrics(m);
		 return m.widthPixels;
	}
    /**
     * Any value other than CUT_CIRCLE draws a square; invalidate triggers a redraw with the new
     * shape.
     */
    public void setType(int type){
    	this.type = type;
    	invalidate();
    }
}
