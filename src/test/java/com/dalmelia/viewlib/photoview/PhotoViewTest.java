/*
 * Drives a PhotoView inside a Robolectric activity with synthetic double taps and checks the image
 * matrix's scale after each one. doubleTap sends two down/up pairs through touch, then advances
 * the main looper so the zoom settles before scaleOf reads the matrix.
 */
package com.dalmelia.viewlib.photoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo view of the full-screen pictures: double taps step the zoom min, mid, max and back. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

	@Test
	public void doubleTapStepsTheZoomWithinItsBounds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PhotoView view = new PhotoView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(400, 400));
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		view.measure(400, 400);
		view.layout(0, 0, 400, 400);
		shadowOf(Looper.getMainLooper()).idle();

		// The 200x100 bitmap is first fitted into the 400x400 view, so later scales are divided by
		// this fitted scale.
		float fit = scaleOf(view);
		// Four taps from the fit step to 1.75, then 3, back to 1, and to 1.75 again.
		float[] expected = { 1.75f, 3f, 1f, 1.75f };
		for (float zoom : expected) {
			doubleTap(view, 200, 200);
			assertEquals(zoom, scaleOf(view) / fit, 0.01f);
		}
	}

	private static float scaleOf(PhotoView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// Only the X scale is read; the zoom is compared on that axis alone.
		return values[Matrix.MSCALE_X];
	}

	private static void doubleTap(PhotoView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
		touch(view, t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
		touch(view, t + 100, t + 150, MotionEvent.ACTION_UP, x, y);
		// 400 ms of looper time lets the zoom finish before the next read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
	}

	private static void touch(PhotoView view, long down, long at, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
