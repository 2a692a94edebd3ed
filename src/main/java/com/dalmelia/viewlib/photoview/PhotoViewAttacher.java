package com.dalmelia.viewlib.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import com.dalmelia.viewlib.photoview.gestures.OnGestureListener;

/**
 * Makes an ImageView zoomable. The view shows mBaseMatrix (the picture placed by the scale type)
 * followed by mSuppMatrix (the user's zoom and move). Pinch and double tap zoom between mMinScale
 * and mMaxScale, a drag moves the picture within the view, a fling lets it glide on, and a single
 * tap goes to the OnPhotoTapListener.
 */
public class PhotoViewAttacher implements OnGestureListener, View.OnTouchListener {

	/**
	 * Scales are the user's zoom over the base placement, where 1 means as placed. Double tap
	 * steps through these three, so keep min < mid < max.
	 */
	protected float mMinScale = 1.0f;
	protected float mMidScale = 1.75f;
	protected float mMaxScale = 3.0f;

	/**
	 * Applied after mBaseMatrix. mDrawMatrix, mDisplayRect and mMatrixValues are scratch objects
	 * that each call overwrites.
	 */
	protected final Matrix mSuppMatrix = new Matrix();
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	// Which sides of the view the picture reaches, so a drag past them goes to the parent pager.
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;
	/**
	 * EDGE_LEFT means the picture's left edge is on screen, EDGE_RIGHT its right edge, EDGE_BOTH
	 * that it fits the width, and EDGE_NONE that neither edge is shown.
	 */
	private int mScrollEdge = EDGE_BOTH;

	private final ImageView mImageView;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private OnPhotoTapListener mPhotoTapListener;
	private FlingRunnable mFling;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// Replaces any touch listener already set on the view.
		imageView.setOnTouchListener(this);

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				PhotoViewAttacher.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		// double tap is ours, not the detector's quick scale
		mScaleDetector.setQuickScaleEnabled(false);

		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags are ignored while a pinch is in progress, so the picture does not jump
				// under the fingers.
				if (!mScaleDetector.isInProgress()) {
					onDrag(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!mScaleDetector.isInProgress()) {
					PhotoViewAttacher.this.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mPhotoTapListener != null) {
					RectF rect = getDisplayRect(getDrawMatrix());
					// where the tap fell on the picture, 0..1 across its shown width and height
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// each double tap steps the zoom: min -> mid -> max -> min
				float scale = getScale();
				// E.g. a double tap at 1 goes to 1.75, at 2 goes to 3, and at 3 or more goes back
				// to 1.
				if (scale < mMidScale) {
					setScale(mMidScale, e.getX(), e.getY());
				} else if (scale < mMaxScale) {
					setScale(mMaxScale, e.getX(), e.getY());
				} else {
					setScale(mMinScale, e.getX(), e.getY());
				}
				return true;
			}
		});

		update();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// without a picture the touch is left to the view and its parents
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// a parent pager waits until the picture has reached an edge (see onDrag)
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// A new touch stops a running fling so the picture stays under the finger.
			cancelFling();
		}
		// The scale detector sees the event first, so isInProgress is current when the gesture
		// detector reports a scroll or fling.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();

		// dragging on past an edge hands the gesture to the parent, so a pager turns the page
		if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f) || (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
			ViewParent parent = mImageView.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect(getDrawMatrix());
		int viewWidth = getImageViewWidth();
		int viewHeight = getImageViewHeight();

		// scroll positions are the view's offset into the picture; a side that fits does not move
		int scrollX = Math.round(-rect.left);
		int scrollY = Math.round(-rect.top);
		int minX = scrollX, maxX = scrollX, minY = scrollY, maxY = scrollY;
		if (viewWidth < rect.width()) {
			minX = 0;
			maxX = Math.round(rect.width() - viewWidth);
		}
		if (viewHeight < rect.height()) {
			minY = 0;
			maxY = Math.round(rect.height() - viewHeight);
		}

		cancelFling();
		mFling = new FlingRunnable(scrollX, scrollY);
		// Velocities are negated because the scroller moves the view's offset, which runs opposite
		// to the picture.
		mFling.mScroller.fling(scrollX, scrollY, Math.round(-velocityX), Math.round(-velocityY), minX, maxX, minY, maxY);
		mImageView.postOnAnimation(mFling);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		// zooms in only below mMaxScale and out only above mMinScale
		if ((getScale() < mMaxScale || scaleFactor < 1f) && (getScale() > mMinScale || scaleFactor > 1f)) {
			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	/**
	 * The user's zoom, 1 when the picture is shown as its scale type places it.
	 */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Zoom is always uniform because every postScale uses one factor for both axes, so the x
		// scale stands for both.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to scale keeping the point focusX, focusY of the view in place.
	 */
	public void setScale(float scale, float focusX, float focusY) {
		// E.g. going from 1.75 to 3 applies a factor of about 1.71 around the focus.
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplayMatrix();
	}

	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/**
	 * Places the current picture anew by the scale type and drops the user's zoom. Called when
	 * the picture or the view's size changes.
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return;
		}
		float viewWidth = getImageViewWidth();
		float viewHeight = getImageViewHeight();
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();
		float widthScale = viewWidth / drawableWidth;
		float heightScale = viewHeight / drawableHeight;

		mBaseMatrix.reset();
		if (mScaleType == ScaleType.CENTER) {
			mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
		} else if (mScaleType == ScaleType.CENTER_CROP || mScaleType == ScaleType.CENTER_INSIDE) {
			// CENTER_INSIDE never enlarges: 400×200 in a 1000×800 view keeps scale 1, while
			// CENTER_CROP takes the larger ratio and fills the view.
			float scale = mScaleType == ScaleType.CENTER_CROP ? Math.max(widthScale, heightScale)
					: Math.min(1f, Math.min(widthScale, heightScale));
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
		} else {
			Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
			if (mScaleType == ScaleType.FIT_START) {
				fit = Matrix.ScaleToFit.START;
			} else if (mScaleType == ScaleType.FIT_END) {
				fit = Matrix.ScaleToFit.END;
			} else if (mScaleType == ScaleType.FIT_XY) {
				fit = Matrix.ScaleToFit.FILL;
			}
			mBaseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight), new RectF(0, 0, viewWidth, viewHeight), fit);
		}

		// Drops the user's zoom and position.
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	/**
	 * Keeps the picture in the view, then shows it.
	 */
	protected void checkAndDisplayMatrix() {
		checkMatrixBounds();
		setImageViewMatrix(getDrawMatrix());
	}

	/**
	 * A side of the picture smaller than the view is centred; a larger side may not leave a gap
	 * at either end.
	 */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect(getDrawMatrix());
		if (rect == null) {
			return;
		}
		float deltaX = 0, deltaY = 0;

		int viewHeight = getImageViewHeight();
		if (rect.height() <= viewHeight) {
			// E.g. a picture 600 high in an 800 view with top at 50 gives deltaY = 100 - 50 = 50,
			// so it sits 100 from the top.
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		int viewWidth = getImageViewWidth();
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			mScrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			deltaX = -rect.left;
			mScrollEdge = EDGE_LEFT;
		} else if (rect.right <= viewWidth) {
			deltaX = viewWidth - rect.right;
			mScrollEdge = EDGE_RIGHT;
		} else {
			mScrollEdge = EDGE_NONE;
		}

		// Only mSuppMatrix is corrected; the caller then shows the result.
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Where the picture lies in the view under matrix, or null without a picture.
	 */
	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(mDisplayRect);
		// Returns the shared mDisplayRect, which the next call overwrites; copy it to keep it.
		return mDisplayRect;
	}

	protected Matrix getDrawMatrix() {
		// Base placement first, then the user's zoom and move.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	protected void setImageViewMatrix(Matrix matrix) {
		mImageView.setImageMatrix(matrix);
	}

	private int getImageViewWidth() {
		// Sizes exclude padding, so the picture is placed inside the padded area.
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	private void cancelFling() {
		if (mFling != null) {
			// Once forced to finish, the posted FlingRunnable returns on its next run and stops
			// reposting itself.
			mFling.mScroller.forceFinished(true);
			mFling = null;
		}
	}

	/**
	 * Moves the picture a step each frame while the scroller runs.
	 */
	private class FlingRunnable implements Runnable {

		private final OverScroller mScroller = new OverScroller(mImageView.getContext());
		private int mCurrentX;
		private int mCurrentY;

		FlingRunnable(int startX, int startY) {
			mCurrentX = startX;
			mCurrentY = startY;
		}

		@Override
		public void run() {
			if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
				return;
			}
			int newX = mScroller.getCurrX();
			int newY = mScroller.getCurrY();
			// The scroller offset grows as the picture moves left, so the picture moves by old
			// offset minus new.
			mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
			// The bounds check on each frame keeps the fling from carrying the picture out of the
			// view.
			checkAndDisplayMatrix();
			mCurrentX = newX;
			mCurrentY = newY;
			mImageView.postOnAnimation(this);
		}
	}

	/**
	 * A callback to be invoked when the photo is tapped with a single tap.
	 */
	public interface OnPhotoTapListener {

		/**
		 * @param view the ImageView tapped
		 * @param x where the tap fell across the picture's shown width, 0 at its left and 1 at its right
		 * @param y the same down its height
		 */
		void onPhotoTap(View view, float x, float y);
	}

}
