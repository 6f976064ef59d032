/*
 * Stand-in for the StartApp ad SDK's banner, which is not rebuilt here: an empty view.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
	public Banner(Context context) {
		super(context);
	}
}
