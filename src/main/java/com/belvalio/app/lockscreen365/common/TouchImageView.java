package com.belvalio.app.lockscreen365.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the cropped wallpaper preview. It adds nothing to ImageView; the constructors let
 * layouts inflate it.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
