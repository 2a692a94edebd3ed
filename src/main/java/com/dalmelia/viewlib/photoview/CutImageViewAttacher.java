/*
 * Gesture handling for the cut view: lowers the minimum zoom to 0.5, ignores flings, and shows
 * every matrix change without the usual bounds correction.
 */
package com.dalmelia.viewlib.photoview;

import android.widget.ImageView;

import com.dalmelia.viewlib.photoview.gestures.OnGestureListener;

public class CutImageViewAttacher extends PhotoViewAttacher implements OnGestureListener{

	public CutImageViewAttacher(ImageView imageView) {
		super(imageView);
		mMinScale = 0.5f;
	}

	@Override
	protected void checkAndDisplayMatrix() {
		// no bounds check, so the image may be moved freely under the cut frame
		 setImageViewMatrix(getDrawMatrix());
	}
	public void onFling(float startX, float startY, float velocityX, float velocityY) {}
	

	public void onScale(float scaleFactor, float focusX, float focusY) {
		 // Zooming in stops once the current scale reaches mMaxScale, but a factor below 1 is
		 // always applied.
		 if (getScale() < mMaxScale || scaleFactor < 1f) {
	            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
	            checkAndDisplayMatrix();
	        }
	}
	 
	 
	
}
