/*
 * TextView that applies FontCache's cached typeface in every constructor, covering creation from
 * code and inflation from XML with or without a default style.
 */
package com.belvalio.app.lockscreen365.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomText extends TextView {

    public CustomText(Context context) {
        super(context);
        // A null from FontCache, when the asset fails to load, is passed to setTypeface unchanged.
        Typeface tf=FontCache.get(context);
        this.setTypeface(tf);
    }

    public CustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf=FontCache.get(context);
        this.setTypeface(tf);
    }

    public CustomText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface tf=FontCache.get(context);
        this.setTypeface(tf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
