package com.dalmelia.zmgm.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that folds away as the content below it is
 * pushed up, and unfolds when the content is pulled down while it is at its top. The second
 * child is the content; give it the rest of the height (layout_weight 1) so it grows as the
 * header shrinks. Whether the content is at its top is asked of the OnGiveUpTouchEventListener;
 * with no listener the header only folds.
 */
public class StickyLayout extends LinearLayout {

	/**
	 * Child 0, taken at the first layout and never looked up again. Until then it is null, and
	 * touches go to LinearLayout.
	 */
	private View mHeader;
	/**
	 * Height of the header as first laid out, the most it unfolds to.
	 */
	private int mOriginalHeaderHeight = 0;
	/**
	 * The current height, kept between 0 and mOriginalHeaderHeight by setHeaderHeight.
	 */
	private int mHeaderHeight = 0;

	private int mTouchSlop;
	private float mLastXIntercept;
	private float mLastYIntercept;
	private float mLastY;

	private OnGiveUpTouchEventListener mGiveUpTouchEventListener;

	public StickyLayout(Context context) {
		super(context);
		init();
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
		mGiveUpTouchEventListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 第一次布局时记下header的高度
		if (mHeader == null && getChildCount() > 0) {
			mHeader = getChildAt(0);
			// This is the measured height, so the header must be fully open at the first layout.
			// Otherwise that smaller height becomes the most it can ever unfold to.
			mOriginalHeaderHeight = mHeader.getMeasuredHeight();
			mHeaderHeight = mOriginalHeaderHeight;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastXIntercept = x;
				mLastYIntercept = y;
				mLastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = x - mLastXIntercept;
				float deltaY = y - mLastYIntercept;
				// Moves within the touch slop and mostly sideways drags are left alone, so taps
				// and horizontal scrolls still reach the children.
				if (mHeader == null || Math.abs(deltaY) <= mTouchSlop || Math.abs(deltaY) <= Math.abs(deltaX)) {
					break;
				}
				if (deltaY < 0 && mHeaderHeight > 0) {
					// 上推: header还在, 先收起header
					intercepted = true;
				} else if (deltaY > 0 && mHeaderHeight < mOriginalHeaderHeight
						&& mGiveUpTouchEventListener != null
						&& mGiveUpTouchEventListener.giveUpTouchEvent(event)) {
					// 下拉: 内容已到顶, 展开header
					intercepted = true;
				}
				break;
			default:
				break;
		}
		if (intercepted) {
			// The rest of the gesture now goes to onTouchEvent. Starting mLastY here keeps the
			// header from jumping by the slop distance.
			mLastY = y;
		}
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHeader == null) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// y grows as the finger moves down, so dragging down opens the header and dragging
				// up folds it.
				setHeaderHeight(mHeaderHeight + (int) (y - mLastY));
				mLastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 松手后header停在全开或全收, 看它过没过一半
				if (mHeaderHeight > mOriginalHeaderHeight / 2) {
					smoothSetHeaderHeight(mOriginalHeaderHeight);
				} else {
					smoothSetHeaderHeight(0);
				}
				break;
			default:
				break;
		}
		// true even on DOWN, so the rest of the gesture keeps coming here when no child takes it.
		return true;
	}

	private void smoothSetHeaderHeight(int to) {
		ValueAnimator animator = ValueAnimator.ofInt(mHeaderHeight, to);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Every animation frame goes through setHeaderHeight and its clamping.
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		} else if (height > mOriginalHeaderHeight) {
			height = mOriginalHeaderHeight;
		}
		// Layout params that are still WRAP_CONTENT or MATCH_PARENT (negative values) fail this
		// check, so the first call always writes a real height.
		if (height == mHeaderHeight && mHeader.getLayoutParams().height == height) {
			return;
		}
		mHeaderHeight = height;
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}

	public interface OnGiveUpTouchEventListener {
		/**
		 * @return true 内容已经滚到顶部, 这次下拉交给StickyLayout展开header
		 */
		public boolean giveUpTouchEvent(MotionEvent event);
	}
}
