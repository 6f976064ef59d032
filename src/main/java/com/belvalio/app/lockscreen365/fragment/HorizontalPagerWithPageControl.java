package com.belvalio.app.lockscreen365.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager whose children are its screens, each as large as the pager and laid out side
 * by side. A horizontal drag or fling moves to the next screen and always settles on a whole
 * screen. Optionally draws a row of page dots at the bottom of the visible screen.
 */
public class HorizontalPagerWithPageControl extends ViewGroup {
	private static final int INVALID_SCREEN = -1;
	/** Fling speed, in dp per second, above which a release moves on to the next screen. */
	private static final int SNAP_VELOCITY_DIP = 500;
	/** Duration of a settle across a whole screen, in ms; shorter settles take less. */
	private static final int MAX_SETTLE_DURATION = 400;

	private static final float DOT_RADIUS_DIP = 4;
	private static final float DOT_SPACING_DIP = 16;
	private static final float DOT_BOTTOM_MARGIN_DIP = 24;
	private static final int DOT_COLOR_SELECTED = 0xFFFFFFFF;
	private static final int DOT_COLOR_NORMAL = 0x80FFFFFF;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMaximumVelocity;
	private final int mSnapVelocity;

	private int mCurrentScreen = 0;
	/** Screen the running settle will end on, or INVALID_SCREEN. */
	private int mNextScreen = INVALID_SCREEN;

	private boolean mIsDragging = false;
	private float mDownX;
	private float mDownY;
	private float mLastMotionX;

	private boolean mShowPageControl = false;
	private final Paint mDotPaint;
	private final float mDotRadius;
	private final float mDotSpacing;
	private final float mDotBottomMargin;

	private OnScreenSwitchListener mOnScreenSwitchListener;

	/**
	 * Called when the pager has settled on a different screen.
	 */
	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	public HorizontalPagerWithPageControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		mScroller = new Scroller(context);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mSnapVelocity = (int) (SNAP_VELOCITY_DIP * density);

		mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotRadius = DOT_RADIUS_DIP * density;
		mDotSpacing = DOT_SPACING_DIP * density;
		mDotBottomMargin = DOT_BOTTOM_MARGIN_DIP * density;
	}

	/**
	 * Shows a row of dots, one per screen, at the bottom of the visible screen.
	 */
	public void addPagerControl() {
		mShowPageControl = true;
		invalidate();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		mOnScreenSwitchListener = listener;
	}

	/**
	 * Moves to the given screen, settling there with an animation or jumping straight to it. A
	 * jump to a different screen tells the listener at once; an animated move when it settles.
	 */
	public void setCurrentScreen(int screen, boolean animate) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));

		// Without a width yet there is nothing to animate.
		if (animate && getWidth() > 0) {
			snapToScreen(screen);
			return;
		}

		mScroller.abortAnimation();
		mNextScreen = INVALID_SCREEN;
		scrollTo(screen * getWidth(), 0);
		invalidate();
		switchTo(screen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A screen chosen before the first layout (or a resize) is brought into view here.
		int screen = mNextScreen != INVALID_SCREEN ? mNextScreen : mCurrentScreen;
		mScroller.abortAnimation();
		scrollTo(screen * w, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			int screen = mNextScreen;
			mNextScreen = INVALID_SCREEN;
			switchTo(screen);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int count = getChildCount();
		int width = getWidth();
		if (!mShowPageControl || count < 2 || width == 0) {
			return;
		}

		// The canvas is scrolled with the content, so the dots are offset by getScrollX() to stay
		// on the visible screen. The dot nearest to the scroll position is highlighted.
		int selected = Math.max(0, Math.min((getScrollX() + width / 2) / width, count - 1));
		float x = getScrollX() + (width - (count - 1) * mDotSpacing) / 2;
		float y = getHeight() - mDotBottomMargin;

		for (int i = 0; i < count; i++) {
			mDotPaint.setColor(i == selected ? DOT_COLOR_SELECTED : DOT_COLOR_NORMAL);
			canvas.drawCircle(x + i * mDotSpacing, y, mDotRadius, mDotPaint);
		}
	}

	/**
	 * Touches go to the children (the pattern view on screen 0 is drawn by dragging) until the
	 * finger has moved past the touch slop clearly more sideways than up or down.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackMovement(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastMotionX = ev.getX();
				mDownY = ev.getY();
				// A touch during a settle catches the screens where they are.
				mIsDragging = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsDragging) {
					startDragIfHorizontal(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
		}

		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackMovement(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
					mNextScreen = INVALID_SCREEN;
				}
				mDownX = mLastMotionX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsDragging) {
					startDragIfHorizontal(ev);
				}
				if (mIsDragging) {
					// Only whole pixels are scrolled; the remainder stays in mLastMotionX.
					int deltaX = (int) (mLastMotionX - ev.getX());
					mLastMotionX -= deltaX;

					int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
					scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX)), 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsDragging && getWidth() > 0) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					int velocityX = (int) mVelocityTracker.getXVelocity();
					int width = getWidth();
					int scrollX = getScrollX();

					// A fling goes on to the next screen in its direction; a slow release settles
					// on the nearest screen.
					if (velocityX > mSnapVelocity) {
						snapToScreen(scrollX / width);
					} else if (velocityX < -mSnapVelocity) {
						snapToScreen((scrollX + width - 1) / width);
					} else {
						snapToScreen((scrollX + width / 2) / width);
					}
				}
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mIsDragging && getWidth() > 0) {
					snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
				}
				endDrag();
				break;
		}

		return true;
	}

	private void trackMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void startDragIfHorizontal(MotionEvent ev) {
		float xDiff = Math.abs(ev.getX() - mDownX);
		float yDiff = Math.abs(ev.getY() - mDownY);

		if (xDiff > mTouchSlop && xDiff * 0.5f > yDiff) {
			mIsDragging = true;
			mLastMotionX = ev.getX();

			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void endDrag() {
		mIsDragging = false;

		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Starts the settle animation to the given screen; computeScroll reports it when it ends.
	 */
	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		mNextScreen = screen;

		int width = Math.max(getWidth(), 1);
		int deltaX = screen * getWidth() - getScrollX();
		int duration = Math.min(Math.abs(deltaX) * MAX_SETTLE_DURATION / width, MAX_SETTLE_DURATION);

		mScroller.startScroll(getScrollX(), 0, deltaX, 0, duration);
		invalidate();
	}

	private void switchTo(int screen) {
		if (screen == mCurrentScreen) {
			return;
		}

		mCurrentScreen = screen;
		if (mOnScreenSwitchListener != null) {
			mOnScreenSwitchListener.onScreenSwitched(screen);
		}
	}
}
