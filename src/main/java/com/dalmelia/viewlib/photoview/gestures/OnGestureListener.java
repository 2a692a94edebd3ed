package com.dalmelia.viewlib.photoview.gestures;

/**
 * Drag, fling and pinch gestures read off the touch events of a photo view.
 */
public interface OnGestureListener {

	/**
	 * The finger moved by dx, dy pixels.
	 */
	void onDrag(float dx, float dy);

	/**
	 * The finger left the screen at startX, startY moving at velocityX, velocityY pixels per
	 * second.
	 */
	void onFling(float startX, float startY, float velocityX, float velocityY);

	/**
	 * Pinch by scaleFactor around focusX, focusY.
	 */
	void onScale(float scaleFactor, float focusX, float focusY);

}
