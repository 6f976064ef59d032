package com.belvalio.corelib.tmtlockerlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.belvalio.corelib.tmtlockerlib.photopattern.CustomNodeDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 pattern drawn by touch. The grid is the largest square that fits inside the padding,
 * centred, and a touch inside a node's circle selects its cell. Cells are reported as Points with
 * x = row and y = column, in drawing order. Nodes and the line take the colours of
 * CustomNodeDrawable's states.
 */
public class LockPatternView extends View {

	/**
	 * Hears a pattern being drawn. The lists are copies, so they may be kept.
	 */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Point> pattern);

		void onPatternDetected(List<Point> pattern);
	}

	/** Node diameter as a fraction of the cell size. */
	private static final float NODE_SCALE = 0.7f;

	/** The CustomNodeDrawable state of the selected nodes and the line. */
	protected int mPatternState = CustomNodeDrawable.STATE_SELECTED;
	/** The node diameter in pixels; 0 while the view is too small to draw. */
	protected float mNodeDiameter;

	private final List<Point> mPattern = new ArrayList<Point>();
	private final boolean[][] mSelected = new boolean[3][3];
	/** Node centres in pixels, by [row][column]; null while the view is too small to draw. */
	private Point[][] mCenters;
	private OnPatternListener mListener;
	private boolean mPracticeMode, mTactileFeedback, mInProgress, mDisplayPracticeResult;
	private float mTouchX, mTouchY;
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mNodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
		mLinePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * In practice mode a finished pattern stays on screen, ignoring touches, until
	 * resetPractice(); otherwise it is cleared as soon as it has been reported.
	 */
	public void setPracticeMode(boolean practiceMode) {
		mPracticeMode = practiceMode;
	}

	/** Enables a haptic tick on each cell added. */
	public void setTactileFeedbackEnabled(boolean enabled) {
		mTactileFeedback = enabled;
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/** Whether a finished pattern is still shown as the practice result. */
	public boolean IsDisplayPracticeResult() {
		return mDisplayPracticeResult;
	}

	/**
	 * Clears the pattern and its marks, ends the display of a practice result and tells the
	 * listener.
	 */
	public void resetPractice() {
		mPattern.clear();
		for (boolean[] row : mSelected) {
			Arrays.fill(row, false);
		}
		mPatternState = CustomNodeDrawable.STATE_SELECTED;
		mInProgress = false;
		mDisplayPracticeResult = false;
		invalidate();
		if (mListener != null) {
			mListener.onPatternCleared();
		}
	}

	/**
	 * Selects a cell without telling the listener.
	 */
	protected void addCell(int row, int column) {
		mSelected[row][column] = true;
		mPattern.add(new Point(row, column));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = w - getPaddingLeft() - getPaddingRight();
		int height = h - getPaddingTop() - getPaddingBottom();
		float cell = Math.min(width, height) / 3f;

		mNodeDiameter = cell * NODE_SCALE;
		if (mNodeDiameter < 1) {
			mNodeDiameter = 0;
			mCenters = null;
			return;
		}

		float left = getPaddingLeft() + (width - cell * 3) / 2;
		float top = getPaddingTop() + (height - cell * 3) / 2;
		mCenters = new Point[3][3];
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				mCenters[row][column] = new Point((int) (left + cell * (column + 0.5f)),
						(int) (top + cell * (row + 0.5f)));
			}
		}
		mLinePaint.setStrokeWidth(mNodeDiameter / 8);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mCenters == null || mDisplayPracticeResult) {
			return false;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			handleMove(event.getX(), event.getY());
			return true;

		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			handleMove(event.getX(), event.getY());
			return true;

		case MotionEvent.ACTION_UP:
			if (mInProgress) {
				mInProgress = false;
				mDisplayPracticeResult = mPracticeMode;
				invalidate();
				if (mListener != null) {
					mListener.onPatternDetected(new ArrayList<Point>(mPattern));
				}
				if (!mPracticeMode) {
					resetPractice();
				}
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			if (mInProgress) {
				resetPractice();
			}
			return true;

		default:
			return false;
		}
	}

	/**
	 * Follows the finger, starting the pattern at the first cell hit and adding each new cell hit.
	 */
	private void handleMove(float x, float y) {
		mTouchX = x;
		mTouchY = y;

		Point cell = hitCell(x, y);
		if (cell != null && !mSelected[cell.x][cell.y]) {
			if (!mInProgress) {
				mInProgress = true;
				// Keeps an enclosing pager from taking the drag over.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mListener != null) {
					mListener.onPatternStart();
				}
			}
			addCell(cell.x, cell.y);
			if (mTactileFeedback) {
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
						HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
								| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			}
			if (mListener != null) {
				mListener.onPatternCellAdded(new ArrayList<Point>(mPattern));
			}
		}

		if (mInProgress) {
			invalidate();
		}
	}

	/**
	 * The cell (row, column) whose node contains the point, or null.
	 */
	private Point hitCell(float x, float y) {
		float radius = mNodeDiameter / 2;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - mCenters[row][column].x;
				float dy = y - mCenters[row][column].y;
				if (dx * dx + dy * dy <= radius * radius) {
					return new Point(row, column);
				}
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCenters == null) {
			return;
		}

		// The line goes under the nodes, and on to the finger while drawing.
		if (!mPattern.isEmpty()) {
			mPath.rewind();
			for (int i = 0; i < mPattern.size(); i++) {
				Point center = mCenters[mPattern.get(i).x][mPattern.get(i).y];
				if (i == 0) {
					mPath.moveTo(center.x, center.y);
				} else {
					mPath.lineTo(center.x, center.y);
				}
			}
			if (mInProgress) {
				mPath.lineTo(mTouchX, mTouchY);
			}
			mLinePaint.setColor(CustomNodeDrawable.DEFAULT_STATE_COLORS[mPatternState]);
			canvas.drawPath(mPath, mLinePaint);
		}

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				drawNode(canvas, mCenters[row][column], mSelected[row][column] ? mPatternState
						: CustomNodeDrawable.STATE_UNSELECTED);
			}
		}
	}

	/**
	 * Draws one node centred on center (in pixels), in a CustomNodeDrawable state.
	 */
	protected void drawNode(Canvas canvas, Point center, int state) {
		mNodePaint.setColor(CustomNodeDrawable.DEFAULT_STATE_COLORS[state]);
		canvas.drawCircle(center.x, center.y, mNodeDiameter / 2, mNodePaint);
	}
}
