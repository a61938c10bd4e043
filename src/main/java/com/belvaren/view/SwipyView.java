/*
 * A horizontally swipeable row. Children are laid out starting at two thirds of the view's width,
 * and a drag scrolls them left. On release, a Scroller animates the content back to zero or to
 * where the child crossing the right edge lines up with that edge. onTouchEvent handles the drag
 * and starts the animation; computeScroll steps it each frame. When an animation started on
 * release ends, completeScroll runs the action Runnable if the last child sits at the right edge,
 * then snaps back.
 */
package com.belvaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.belvaren.candyapps.lib.R;

public class SwipyView extends LinearLayout {
	/**
	 * Set only by ACTION_UP when it starts a settle animation; while it is false, completeScroll
	 * neither snaps nor checks the action.
	 */
	private boolean mScrolling;
	private float mBaseLineFlingVelocity;
	private float mFlingVelocityInfluence;
	private SwipingListener listener;
	private Runnable actionRunnable;
	private int viewHeight;
	private int itemWidth;

	public void setListener(SwipingListener listener) {
		this.listener = listener;
	}

	public SwipyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SwipyView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		Context ctx = getContext();
		mScroller = new Scroller(ctx, sInterpolator);
		final ViewConfiguration configuration = ViewConfiguration.get(ctx);
		mTouchSlop = configuration.getScaledPagingTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		float density = ctx.getResources().getDisplayMetrics().density;
		// Reference fling speed of 2500 dp/s in pixels. A release at exactly this speed adds 40%
		// of the base duration, and faster releases add less.
		mBaseLineFlingVelocity = 2500.0f * density;
		mFlingVelocityInfluence = 0.4f;
		viewHeight = ctx.getResources().getDimensionPixelOffset(
				R.dimen.review_height);
		itemWidth = ctx.getResources().getDimensionPixelOffset(
				R.dimen.review_item_width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		final int childCount = getChildCount();
		// The first child takes a third of the width, middle children exactly itemWidth, and the
		// last child at most itemWidth. All children get the fixed viewHeight.
		int firstChildWidthSpec = MeasureSpec.makeMeasureSpec(width / 3,
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(viewHeight,
				MeasureSpec.EXACTLY);
		int middleChildWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth,
				MeasureSpec.EXACTLY);
		int lastChildWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth,
				MeasureSpec.AT_MOST);
		if (childCount > 0) {
			View child = getChildAt(0);
			child.measure(firstChildWidthSpec, heightSpec);

			for (int i = 1; i < childCount - 1; i++) {
				child = getChildAt(i);
				child.measure(middleChildWidthSpec, heightSpec);
			}
			child = getChildAt(childCount - 1);
			child.measure(lastChildWidthSpec, heightSpec);
		}
		setMeasuredDimension(width, viewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int childCount = getChildCount();
		// With width 900 the first child spans 600..900 at scroll 0, and later children continue
		// off-screen to the right.
		int leftPos = 2 * width / 3;
		if (childCount > 0) {
			View child = getChildAt(0);
			int side = child.getMeasuredWidth();
			child.layout(leftPos, 0, leftPos + side, child.getMeasuredHeight());
			leftPos += side;
			for (int i = 1; i < childCount; i++) {
				child = getChildAt(i);
				side = child.getMeasuredWidth();
				child.layout(leftPos, 0, leftPos + side,
						child.getMeasuredHeight());
				leftPos += side;
			}
		}
	}

	private int mTouchSlop;

	private Scroller mScroller;

	private VelocityTracker mVelocityTracker;
	private int mMaximumVelocity;
	private boolean mIsBeingDragged;

	private float mLastMotionX;
	private float mLastMotionY;
	private static final int MAX_SETTLE_DURATION = 600; // ms

	/**
	 * Resets the scroll position immediately, without animation.
	 */
	public void close() {
		scrollTo(0, 0);
	}

	/**
	 * Animates to where the first child's right edge meets the view's right edge. mScrolling stays
	 * false, so finishing this animation never triggers the action.
	 */
	public void closeWithAnimation() {
		if (getScrollX() != 0) {
			mScroller.abortAnimation();
			View firstView = getChildAt(0);
			int finalPosition = firstView.getRight() - getWidth();
			int dx = finalPosition - getScrollX();
			mScroller.startScroll(getScrollX(), getScrollY(), dx, 0,
					MAX_SETTLE_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {

		// Each frame moves to the Scroller's current offset and redraws until it finishes; only
		// then is the scroll completed.
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();

			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}

			// Keep on drawing until the animation has finished.
			invalidate();
			return;
		}

		// Done with scroll, clean up state.
		completeScroll();
	}

	private void completeScroll() {
		if (mScrolling) {
			// Jumps to the Scroller's final position before the action check, so the check sees
			// the settled layout.
			mScroller.abortAnimation();
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();

			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
			checkActionRun();
		}
		mScrolling = false;
	}

	private void checkActionRun() {
		int currentChildIndex = getRightmostChildIndex();
		// Uses the first child whose right edge is at or past the view's right edge; an exact
		// alignment after settling counts.
		if (currentChildIndex == getChildCount() - 1 && actionRunnable != null) {
			actionRunnable.run();
			close();
			onSwipeStart();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down event touching a screen edge is refused, so the rest of that gesture is not
		// delivered here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final float x = ev.getX();
			final float y = ev.getY();

			if (!mIsBeingDragged) {
				final float xDiff = Math.abs(x - mLastMotionX);
				final float yDiff = Math.abs(y - mLastMotionY);
				// A drag starts only when horizontal travel exceeds the paging slop and also
				// exceeds vertical travel. The parent is then kept from taking the gesture.
				if (xDiff > mTouchSlop && xDiff > yDiff) {
					requestDisallowInterceptTouchEvent(true);
					mIsBeingDragged = true;

					mLastMotionX = x;
					mLastMotionY = y;
				}
			}
			if (mIsBeingDragged) {
				// Scroll to follow the motion event
				final float deltaX = mLastMotionX - x;
				mLastMotionX = x;
				float oldScrollX = getScrollX();
				float scrollX = oldScrollX + deltaX;
				final int width = getWidth();
				View lastView = getChildAt(getChildCount() - 1);
				// Scroll is clamped to 0..(last child's right - width); if the children don't
				// overflow the view, the scroll does not change.
				int showingSize = lastView.getRight() - width;
				if (showingSize <= 0) {
					scrollX = oldScrollX;
				} else if (scrollX < 0f) {
					scrollX = 0f;
				} else if (scrollX > showingSize) {
					scrollX = showingSize;
				}
				// Carries the dropped fraction into the next delta. For scrollX 10.6 the view
				// scrolls to 10 and the next move adds the 0.6 back.
				mLastMotionX += scrollX - (int) (scrollX);
				onSwipeStart(scrollX);
				prevScrollX = scrollX;
				scrollTo((int) (scrollX), getScrollY());
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity is in px per second, like the system maximum fling speed that caps it
				// and the baseline it is compared with.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) velocityTracker.getXVelocity();
				int sx = getScrollX();
				int sy = getScrollY();
				int dx;
				int yDest = sy;

				int xDest = 0;// destination x coordinate
				// Negative velocity means the finger moved left, so the content settles forward
				// onto the child crossing the right edge; any other release settles back to 0.
				if (velocity < 0) {
					int currentChildIndex = getCurrentRightChildIndex();
					if (currentChildIndex == -1) {
						currentChildIndex = getRightmostChildIndex();
					}
					View targetView = getChildAt(currentChildIndex);
					xDest = targetView.getRight() - getWidth();
				}
				dx = xDest - sx;
				int dy = yDest - sy;
				// Already at the target: no animation, so the action check runs at once.
				if (dx == 0 && dy == 0) {
					completeScroll();
					checkActionRun();
				} else {
					mScrolling = true;
					// Base duration is 100 ms per view width travelled. With dx 300, width 900,
					// speed equal to the baseline: 33 + 33 × 0.4 = 46 ms, capped at 600.
					float pageDelta = (float) Math.abs(dx) / getWidth();
					int duration = (int) (100 * pageDelta);

					velocity = Math.abs(velocity);

					if (velocity > 0) {
						duration += (duration / (velocity / mBaseLineFlingVelocity))
								* mFlingVelocityInfluence;
					} else {
						duration += 100;
					}

					duration = Math.min(duration, MAX_SETTLE_DURATION);
					mScroller.startScroll(sx, sy, dx, dy, duration);
					invalidate();
				}

				endDrag();
			} else {
				// Release without a drag counts as a tap: notify, click, and reset the scroll.
				onSwipeStart();
				performClick();
				close();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				endDrag();
			}
			break;
		}
		return true;
	}

	private float prevScrollX;

	void onSwipeStart() {
		if (listener != null) {
			listener.onSwipingStart();
		}
	}

	void onSwipeStart(float scrollX) {
		// Fires only on the first move from scroll 0 to a positive scroll; prevScrollX is updated
		// after this call.
		if (prevScrollX == 0 && scrollX > 0 && listener != null) {
			listener.onSwipingStart();
		}
	}

	/**
	 * Get the child that crosses the right edge of the view
	 * 
	 * @return Child number, or -1 if none
	 */
	private int getCurrentRightChildIndex() {
		// Unlike getRightmostChildIndex, a child whose edge exactly touches the right edge does
		// not count here.
		int pos = getWidth() + getScrollX();
		int ret = -1;
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			int lDist = child.getLeft() - pos;
			int rDist = child.getRight() - pos;
			if (lDist < 0 && rDist > 0) {
				// Negative left distance means the left side of the child is to
				// the left of
				// the screen. A positive right distance means the right side of
				// the child
				// is to the right of the screen. If both are true then the
				// child is
				// currently on the screen
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Get the first child that reaches the right edge of the view
	 * 
	 * @return Child number, or -1 if none
	 */
	private int getRightmostChildIndex() {
		int pos = getWidth() + getScrollX();
		int ret = -1;
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			int rDist = child.getRight() - pos;
			if (rDist >= 0) {
				// Return the first child in the list that is showing on the
				// screen or to the
				// right of the screen
				ret = i;
				break;
			}
		}
		return ret;
	}

	private void endDrag() {
		mIsBeingDragged = false;

		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Cubic ease-out: f(t) = (t−1)³ + 1, so f(0) = 0, f(0.5) = 0.875 and f(1) = 1; the motion is
	 * fast at the start and slows near the end.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
	};

	public void setActionRunnable(Runnable actionRunnable) {
		this.actionRunnable = actionRunnable;
	}
}
