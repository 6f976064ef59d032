package com.belvalio.corelib.tmtlockerlib.photopattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.belvalio.corelib.tmtlockerlib.Point;
import com.belvalio.corelib.tmtlockerlib.R;

import java.io.File;

/**
 * The pattern view with image nodes: unselected cells show the normal image and selected cells the
 * highlighted one, under CustomNodeDrawable's small state circle. Until setImageURI is called the
 * images are the saved style, files/pattern/cropped-img0 and cropped-img-h-0; a missing file leaves
 * the plain heart.
 */
public class LockPatternView extends com.belvalio.corelib.tmtlockerlib.LockPatternView {
	public static final int EDGE_CORRECT = 101;
	public static final int EDGE_INCORRECT = 103;

	private String mNormalPath, mHighlightedPath;
	/**
	 * One node per image, centred on (0, 0) and drawn translated to each cell; null while the view
	 * is too small to draw.
	 */
	private CustomNodeDrawable mNormalNode, mHighlightedNode;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		File dir = new File(context.getFilesDir(), "pattern");
		mNormalPath = new File(dir, "cropped-img0").getPath();
		mHighlightedPath = new File(dir, "cropped-img-h-0").getPath();
	}

	/**
	 * EDGE_CORRECT marks the drawn pattern correct and EDGE_INCORRECT wrong, until it is reset.
	 * Other values are ignored.
	 */
	public void setEdgeColor(int color) {
		if (color == EDGE_CORRECT) {
			mPatternState = CustomNodeDrawable.STATE_CORRECT;
		} else if (color == EDGE_INCORRECT) {
			mPatternState = CustomNodeDrawable.STATE_INCORRECT;
		}
		invalidate();
	}

	/**
	 * Sets the image files of unselected and selected nodes. A missing file keeps the node's
	 * current image.
	 */
	public void setImageURI(String normalPath, String highlightedPath) {
		mNormalPath = normalPath;
		mHighlightedPath = highlightedPath;
		if (mNormalNode != null) {
			mNormalNode.setImage2(normalPath);
			mHighlightedNode.setImage2(highlightedPath);
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mNodeDiameter == 0) {
			mNormalNode = null;
			mHighlightedNode = null;
			return;
		}

		// CustomNodeDrawable draws the mask at (0, 0) into a square of twice the (int) diameter.
		int size = (int) mNodeDiameter * 2;
		Bitmap mask = decodeScaled(R.drawable.heart, size);
		Bitmap border = decodeScaled(R.drawable.heart_border, size);

		mNormalNode = new CustomNodeDrawable(getContext(), mNodeDiameter, new Point(0, 0), true,
				mask, border);
		mNormalNode.setImage2(mNormalPath);
		mHighlightedNode = new CustomNodeDrawable(getContext(), mNodeDiameter, new Point(0, 0),
				true, mask, border);
		mHighlightedNode.setImage2(mHighlightedPath);
	}

	private Bitmap decodeScaled(int resId, int size) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	@Override
	protected void drawNode(Canvas canvas, Point center, int state) {
		CustomNodeDrawable node = state == CustomNodeDrawable.STATE_UNSELECTED ? mNormalNode
				: mHighlightedNode;
		node.setNodeState(state);
		canvas.save();
		canvas.translate(center.x, center.y);
		node.draw(canvas);
		canvas.restore();
	}
}
