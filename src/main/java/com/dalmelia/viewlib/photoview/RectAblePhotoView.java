/*
 * Photo view that crops the square under the cut frame out of what it currently shows. init sizes
 * a reusable output bitmap to twice one third of the screen width and installs
 * CutImageViewAttacher for gestures; getRectedBitmap copies the centered square of the visible
 * bitmap into it. onDraw paints a white background beneath the image.
 */
package com.dalmelia.viewlib.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class RectAblePhotoView extends PhotoView implements IPhotoView{

	private int mRadius;
	private  Paint paint;
	private  Bitmap output;
	private int mAvatorWidth;

	private Point mCenterPoint;
	private Canvas canvas;

	public RectAblePhotoView(Context context) {
		super(context);
		init();
	}
	
	public RectAblePhotoView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	public RectAblePhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr,defStyle);
		init();
	}
	public void init() {
		// Same half-size as CutImageView, so the crop lines up with the drawn frame; a
		// 1080-pixel-wide screen gives 360 and a 720x720 output.
		mRadius = getScreenWidth() * 1 / 3;
		mAvatorWidth = mRadius * 2;
		paint= new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 225, 255);
		paint.setStrokeWidth(4);
		output = Bitmap.createBitmap(mAvatorWidth, mAvatorWidth,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(output);
		setmAttacher(new CutImageViewAttacher(this));
	}
	
	public void initV(){
		// The center is computed only on first use, so a later size change does not move it.
		if(mCenterPoint==null){
			mCenterPoint = new Point();
			mCenterPoint.set(getWidth()/2, getHeight()/2);
		}
	}
	public Bitmap getRectedBitmap(){
		initV();
		Rect src = new Rect(mCenterPoint.x-mRadius, mCenterPoint.y-mRadius, mCenterPoint.x+mRadius, mCenterPoint.y+mRadius);
		// Source and destination are both 2*mRadius squares, so the crop keeps its scale; the same
		// output bitmap is drawn over and returned on each call.
		canvas.drawBitmap(getVisibleRectangleBitmap(),src,new Rect(0,0,mRadius*2,mRadius*2), paint);
		return output;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRGB(255, 255, 255);
		super.onDraw(canvas);
	}
	private int getScreenWidth(){
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		 DisplayMetrics m = new DisplayMetrics();
		 wm.getDefaultDisplay().getMetrics(m);
		 return m.widthPixels;
	}

}
