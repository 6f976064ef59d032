package com.belvalio.corelib.tmtlockerlib.photopattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A still preview of the photo pattern that ignores touches. A fixed L-shaped sample pattern
 * shows the highlighted image on its cells and the normal image on the others.
 */
public class SetPatternView extends LockPatternView {

	public SetPatternView(Context context) {
		this(context, null);
	}

	public SetPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addCell(0, 0);
		addCell(1, 0);
		addCell(2, 0);
		addCell(2, 1);
		addCell(2, 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
