package com.dalmelia.viewlib.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, drag and double-tap zoom, done by a PhotoViewAttacher through the
 * image matrix. The scale type set on it tells the attacher how to place the picture; the view
 * itself always draws with ScaleType.MATRIX.
 */
public class PhotoView extends ImageView implements IPhotoView {

	private PhotoViewAttacher mAttacher;
	// scale type set by the ImageView constructor before the attacher exists
	private ScaleType mPendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// The view always draws through the image matrix; setScaleType below only reaches the
		// attacher.
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
		// ImageView's constructor may call setScaleType, e.g. from XML, before mAttacher exists.
		// mPendingScaleType must keep no initializer, since one would run after super() and wipe
		// that value.
		if (mPendingScaleType != null) {
			mAttacher.setScaleType(mPendingScaleType);
			mPendingScaleType = null;
		}
	}

	/**
	 * Replaces the attacher, e.g. with one that zooms differently.
	 */
	protected void setmAttacher(PhotoViewAttacher attacher) {
		mAttacher = attacher;
		// The new attacher takes over the touch listener and places the current picture afresh.
		mAttacher.update();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (mAttacher != null) {
			mAttacher.setScaleType(scaleType);
		} else {
			mPendingScaleType = scaleType;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can set a drawable before the attacher exists.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change re-places the picture and drops the user's zoom.
		mAttacher.update();
	}

	@Override
	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	/**
	 * What the view shows now, drawn into a new bitmap of the view's size.
	 */
	@Override
	public Bitmap getVisibleRectangleBitmap() {
		// Needs a laid-out view, because createBitmap rejects a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

}
