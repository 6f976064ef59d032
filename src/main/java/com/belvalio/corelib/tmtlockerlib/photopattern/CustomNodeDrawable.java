/*
 * Draws one node of a pattern grid as an image cut to a mask bitmap and centred on a point, with
 * an optional small circle and a triangular arrow toward the pattern's exit side. The constructor
 * renders the mask alone, and setImage or setImage2 later replace that picture with a decoded
 * file, with or without the mask. setNodeState picks one colour for the circle and arrow and
 * clears the arrow when unselected. setExitAngle builds the arrow path, and draw() paints the
 * picture, then the circle, then the arrow.
 */
package com.belvalio.corelib.tmtlockerlib.photopattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.belvalio.corelib.tmtlockerlib.Point;

import java.io.File;

public class CustomNodeDrawable extends Drawable {
	public static final int STATE_UNSELECTED = 0;
	public static final int STATE_SELECTED = 1;
	public static final int STATE_HIGHLIGHTED = 2;
	public static final int STATE_CORRECT = 3;
	public static final int STATE_INCORRECT = 4;
	public static final int STATE_CUSTOM = 5;

	/**
	 * Indexed by the STATE_ constants, as ARGB values, so a state must lie in 0 to 5.
	 */
	public static final int[] DEFAULT_STATE_COLORS = {
			0x22999999, 0xFF00CC00,
			0xFF00CCCC, 0xFF1111FF,
			0xFFDD1111, 0xFF999999 };
	/**
	 * Only the STATE_HIGHLIGHTED entry is read here, as the circle's starting colour.
	 */
	public static final int[] DEFAULT_CIRCLE_COLORS = { DEFAULT_STATE_COLORS[0],
			0, 0x22FFFFFF };

	ShapeDrawable mCircle;
	Context context;
	Drawable heart;
	protected Paint mExitPaint;
	protected Path mExitIndicator;
	protected Point mCenter;
	protected int mState, mCustomColor;
	protected float mExitAngle;
	protected float mArrowTipRad, mArrowBaseRad, mArrowHalfBase;
	float diameter;
	Bitmap mask, border;

	public CustomNodeDrawable(Context _context, float _diameter,
			Point _center, boolean _showCircle, Bitmap _mask, Bitmap _border) {
		mCenter = _center;
		mState = STATE_UNSELECTED;
		// NaN marks "no exit arrow"; draw() tests it before touching mExitIndicator.
		mExitAngle = Float.NaN;

		mExitPaint = new Paint();
		mExitPaint.setStyle(Paint.Style.FILL);
		mExitPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		context = _context;
		diameter = _diameter;
		mask=_mask;
		border = _border;

		// Half of 20% of the diameter, so the circle is a fifth of the node wide: diameter 100
		// gives offset 10 and a 20 px circle.
		int offset = (int) ((_diameter * 0.2f) / 2.0f);

		if (_showCircle) {
			mCircle = new ShapeDrawable(new OvalShape());
			mCircle.setBounds(_center.x - offset, _center.y - offset,
					_center.x + offset, _center.y + offset);
			Paint circlePaint = mCircle.getPaint();
			circlePaint.setColor(DEFAULT_CIRCLE_COLORS[STATE_HIGHLIGHTED]);
			circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}
		// A quarter of the diameter: with 100, the tip sits at 22.5, the base at 15 and each
		// half-base is 7.5.
		float arrowRadius = (_diameter * 0.5f) / 2.0f;

		mArrowTipRad = arrowRadius * 0.9f;
		mArrowBaseRad = arrowRadius * 0.6f;
		mArrowHalfBase = arrowRadius * 0.3f;

		// The cast applies before the doubling, so a diameter of 100.7 gives 200.
		int size = (int) _diameter * 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas mCanvas = new Canvas(output);

		mCanvas.save();

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setFilterBitmap(true);

		paint.setAntiAlias(true);
		
		// The mask is drawn unscaled at the origin, so any part beyond the square is cut off.
		mCanvas.drawBitmap(mask, 0, 0, paint);
		

		heart = new BitmapDrawable(context.getResources(), output);
		float halfDiameter = diameter / 2.0f;
		// The bitmap is twice the diameter wide but the bounds are one diameter, so the drawable
		// draws it at half size around mCenter.
		heart.setBounds(new Rect((int) (mCenter.x - halfDiameter),
				(int) (mCenter.y - halfDiameter), (int) (mCenter.x + halfDiameter),
				(int) (mCenter.y + halfDiameter)));

		mCanvas.restore();

	}

	public void setImage(String path) {
		File imgFile = new File(path);
		// A missing file leaves the current picture in place.
		if (imgFile.exists()) {
			Bitmap input;
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());

			// Stretched to a square with no aspect-ratio kept and no filtering.
			input = Bitmap.createScaledBitmap(myBitmap, (int) diameter * 2,
					(int) diameter * 2, false);
			
			Bitmap output = Bitmap.createBitmap((int) diameter * 2,
					(int) diameter * 2, Bitmap.Config.ARGB_8888);

			Canvas mCanvas = new Canvas(output);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			paint.setFilterBitmap(true);

			paint.setAntiAlias(true);
			
			// The image is drawn only where the mask is opaque.
			mCanvas.drawBitmap(mask, 0, 0, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			mCanvas.drawBitmap(input, 0, 0, paint);

			heart = new BitmapDrawable(context.getResources(), output);

			
			float halfDiameter = diameter / 2.0f;
			heart.setBounds(new Rect((int) (mCenter.x - halfDiameter),
					(int) (mCenter.y - halfDiameter), (int) (mCenter.x + halfDiameter),
					(int) (mCenter.y + halfDiameter)));

			input.recycle();

		}
	}
	
/**
 * Like setImage, but draws the whole decoded file, without the mask.
 */
public void setImage2(String path) {
		File imgFile = new File(path);
		if (imgFile.exists()) {
			Bitmap input;
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());
			
			input = Bitmap.createScaledBitmap(myBitmap, (int) diameter * 2,
					(int) diameter * 2, false);
			
			Bitmap output = Bitmap.createBitmap((int) diameter * 2,
					(int) diameter * 2, Bitmap.Config.ARGB_8888);

			Canvas mCanvas = new Canvas(output);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			paint.setFilterBitmap(true);

			paint.setAntiAlias(true);
			
			
			 mCanvas.drawBitmap(input, 0, 0, paint);

			heart = new BitmapDrawable(context.getResources(), output);

			
			float halfDiameter = diameter / 2.0f;
			heart.setBounds(new Rect((int) (mCenter.x - halfDiameter),
					(int) (mCenter.y - halfDiameter), (int) (mCenter.x + halfDiameter),
					(int) (mCenter.y + halfDiameter)));

			input.recycle();

		}
	}

	public void setExitAngle(float rad) {
		// With NaN the old path stays, but draw() skips it because mExitAngle becomes NaN.
		if (!Float.isNaN(rad)) {
			// Points are measured opposite to rad from the centre. For centre (50,50), diameter
			// 100 and rad 0, the tip is (27.5,50) and the base corners are (35,42.5) and
			// (35,57.5).
			float arrowTipX = mCenter.x - (float) Math.cos(rad) * mArrowTipRad;
			float arrowTipY = mCenter.y - (float) Math.sin(rad) * mArrowTipRad;
			float arrowBaseX = mCenter.x - (float) Math.cos(rad) * mArrowBaseRad;
			float arrowBaseY = mCenter.y - (float) Math.sin(rad) * mArrowBaseRad;
			float arrowBaseAX = arrowBaseX
					- mArrowHalfBase * (float) Math.cos(rad + Math.PI / 2);
			float arrowBaseAY = arrowBaseY
					- mArrowHalfBase * (float) Math.sin(rad + Math.PI / 2);
			float arrowBaseBX = arrowBaseX
					- mArrowHalfBase * (float) Math.cos(rad - Math.PI / 2);
			float arrowBaseBY = arrowBaseY
					- mArrowHalfBase * (float) Math.sin(rad - Math.PI / 2);

			Path p = new Path();
			p.moveTo(arrowTipX, arrowTipY);
			p.lineTo(arrowBaseAX, arrowBaseAY);
			p.lineTo(arrowBaseBX, arrowBaseBY);
			p.lineTo(arrowTipX, arrowTipY);

			mExitIndicator = p;
		}

		// The exit angle is always kept so that draw() knows whether
		// there should be an exit arrow.
		mExitAngle = rad;
	}

	@Override
	public void draw(Canvas canvas) {
		 // Order matters: the circle covers the picture and the arrow covers both.
		 if (heart != null) {
		 heart.draw(canvas);
		 }

		if (mCircle != null) {
			mCircle.draw(canvas);
		}

		if (!Float.isNaN(mExitAngle)) {
			canvas.drawPath(mExitIndicator, mExitPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		// The constructor always sets heart, so this reports the bitmap drawable's opacity.
		return heart.getOpacity();
	}

	/**
	 * Read only by setNodeState(STATE_CUSTOM), so it must be set before that call to take effect.
	 */
	public void setCustomColor(int color) {
		mCustomColor = color;
	}

	/**
	 * Returns the stored Point itself, so changes to it move where setExitAngle places the arrow.
	 */
	public Point getCenter() {
		return mCenter;
	}

	public float getDiameter() {
		return diameter;
	}

	/**
	 * Any state other than STATE_CUSTOM indexes DEFAULT_STATE_COLORS directly, so a value outside
	 * 0 to 5 throws ArrayIndexOutOfBoundsException. The colour is applied before mState changes,
	 * and unselecting also drops the arrow.
	 */
	public void setNodeState(int state) {
		int use_color = mCustomColor;

		if (state != STATE_CUSTOM) {
			use_color = DEFAULT_STATE_COLORS[state];
		}

		if (mCircle != null) {
			mCircle.getPaint().setColor(use_color);
		}
		mExitPaint.setColor(use_color);

		if (state == STATE_UNSELECTED) {
			setExitAngle(Float.NaN);
		}

		mState = state;
	}

	public int getNodeState() {
		return mState;
	}
}
