package com.dalmelia.viewlib.photoview;

import android.graphics.Bitmap;

/**
 * What a zoomable photo view offers besides being an ImageView.
 */
public interface IPhotoView {

	/**
	 * Called with the tap position when the photo is tapped once.
	 */
	void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

	/**
	 * The view as it is shown now, the size of the view.
	 */
	Bitmap getVisibleRectangleBitmap();

}
